/*
 * Static-only holder: its constructor always throws Error, so creating an instance always fails.
 */
package unnamed;

/**
 * Details of the local player kept apart from its entity.
 */
public class LocalPlayerInfo {
	static String displayName;

	LocalPlayerInfo() {
		throw new Error();
	}
}
