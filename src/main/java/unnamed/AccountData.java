/*
 * Static holder only: the constructor always throws an Error, so no instance ever exists.
 */
package unnamed;

/**
 * Account data from the lobby login reply.
 */
public class AccountData {
	static int value;

	AccountData() {
		throw new Error();
	}
}
