// Stand-in for jaclib.ping.Ping (jaclib ICMP ping), measured on this machine's network stack
// with InetAddress.isReachable (ICMP echo where permitted, else a TCP probe to port 7).
package jaclib.ping;

import java.io.IOException;
import java.net.InetAddress;

public final class Ping {
	private Ping() {
	}

	/** Nothing native to load; kept for the caller that initialises the library. */
	public static void init() {
	}

	/**
	 * Pings the IPv4 address a.b.c.d and returns the round-trip time in milliseconds, or -1 when
	 * no reply came within timeoutMs.
	 */
	public static int a(byte a, byte b, byte c, byte d, long timeoutMs) throws IOException {
		InetAddress address = InetAddress.getByAddress(new byte[] { a, b, c, d });
		int timeout = (int) Math.max(1L, Math.min(Integer.MAX_VALUE, timeoutMs));
		long start = System.nanoTime();
		if (!address.isReachable(timeout)) {
			return -1;
		}
		return (int) ((System.nanoTime() - start) / 1000000L);
	}
}
