/*
 * Holds only a static serverValue; constructing one always throws an Error.
 */
package unnamed;

/**
 * Login state received from the game server.
 */
public class LoginState {
	static int serverValue;

	LoginState() {
		throw new Error();
	}
}
