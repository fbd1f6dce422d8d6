/*
 * Describes one login server and picks the port for each connection attempt. port gives
 * currentPort, or the primary port until nextAddress first sets it, so repeated attempts alternate
 * primary, secondary, primary.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * A server the client can log in to: its world id, host and ports. A failed attempt moves on to
 * the next of its ports.
 */
public class ServerAddress {
	int id;
	String host;
	int primaryPort;
	int secondaryPort;
	/**
	 * Zero means no attempt has switched ports yet.
	 */
	int currentPort;

	ServerAddress() {}

	/**
	 * The port of the next attempt: the one chosen by nextAddress, or else the primary port.
	 */
	final int port() {
		return this.currentPort != 0 ? this.currentPort : this.primaryPort;
	}

	/**
	 * Moves from the primary port to the secondary one and back.
	 */
	final void nextAddress(int unused) {
		this.currentPort = this.port() == this.primaryPort ? this.secondaryPort : this.primaryPort;
	}

	/**
	 * Opens a socket to the host on the current port. The flag that callers pass is not
	 * read.
	 */
	final Socket openSocket(boolean unused) throws IOException {
		return new Socket(this.host, this.port());
	}

	/**
	 * True when both have the same id and equal host text, with two null hosts counting as equal;
	 * ports are not compared.
	 */
	final boolean matches(ServerAddress other, int unused) {
		return other != null && this.id == other.id && (this.host == null ? other.host == null : this.host.equals(other.host));
	}
}
