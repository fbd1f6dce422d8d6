/*
 * Holds one static flag, true by default; construction always throws.
 */
package unnamed;

public final class DebugFlags {

	public static boolean enabled = true;

	DebugFlags() {
		throw new Error();
	}

}
