/*
 * Holds only a static mode value; constructing one always throws an Error.
 */
package unnamed;

/**
 * Options sent in the game login packet.
 */
public class LoginOptions {
	static int mode;

	LoginOptions() {
		throw new Error();
	}
}
