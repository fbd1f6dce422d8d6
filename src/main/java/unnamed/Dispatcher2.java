/*
 * Decides whether it applies by asking the collision map if the stored region (origin, size and
 * regionFlags) is reachable from the given x, y and plane, and rethrows any runtime failure
 * wrapped with a context string.
 */
package unnamed;

public class Dispatcher2 extends ScriptOperations {
	int regionFlags;
	@Override
	public final boolean canApply(int plane, int x, int y, CollisionMap2 bounds, int z) {
		try {
			return bounds.isRegionReachable(x, y, plane, regionY, regionX, this.regionWidth, regionHeight, regionFlags, -86275969);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(9855) + ')');
		}
	}
	Dispatcher2() {
	}
}
