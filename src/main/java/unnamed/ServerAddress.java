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
	int basePort;
	int primaryPort;
	int secondaryPort;
	int currentPort;

	ServerAddress() {}

	/**
	 * The port of the next attempt: the one chosen by nextAddress, or else the base port, or the
	 * primary port when no base port was given.
	 */
	final int port() {
		if (this.currentPort != 0) {
			return this.currentPort;
		}

		return this.basePort != 0 ? this.basePort : this.primaryPort;
	}

	/**
	 * Rotates base port, primary port and secondary port, skipping those that are not set.
	 */
	final void nextAddress(int unused) {
		int port = this.port();
		if (port == this.basePort && this.primaryPort != 0 && this.primaryPort != port) {
			this.currentPort = this.primaryPort;
		} else if (port == this.primaryPort && this.secondaryPort != 0) {
			this.currentPort = this.secondaryPort;
		} else {
			this.currentPort = this.basePort != 0 ? this.basePort : this.primaryPort;
		}
	}

	/**
	 * Opens a socket to the host on the current port. The flag that callers pass (false for the
	 * game server, true for the lobby) is not read.
	 */
	final Socket openSocket(boolean unused) throws IOException {
		return new Socket(this.host, this.port());
	}

	final boolean matches(ServerAddress other, int unused) {
		return other != null && this.id == other.id && (this.host == null ? other.host == null : this.host.equals(other.host));
	}
}
