/*
 * Holds a camera setup decoded from a packet as five unsigned 16-bit values, read after the base
 * fields. update applies them to the screen size and viewport, then flags the viewport as set. A
 * static helper reads one entry from a cached loader's index table.
 */
package unnamed;

public class CameraSetup extends RenderableBase {
	CameraSetup(final PacketBuffer buffer) {
		super(buffer);
		originX = buffer.readUnsignedShort();
		originY = buffer.readUnsignedShort();
		originZ = buffer.readUnsignedShort();
		offsetX = buffer.readUnsignedShort();
		offsetY = buffer.readUnsignedShort();
	}

	@Override public final void update(final int dummy) {
		try {
			ResourceUtil.setScreenSize(this.originX, this.originZ, this.originY, 100, 100, false);
			Engine2.setViewport(this.offsetX, this.offsetY, 0, -1646774896);
			Client2.viewportSet = true;
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18261) + ')');
		}
	}

	/**
	 * Returns 0 both when the cache has no loader for id and when index falls outside
	 * scratchIndexes, so callers cannot tell the two cases apart.
	 */
	public static final int lookupValue(final int id, final int index, final boolean flag, final int dummy) {
		try {
			ModelLoader loader = ResourceLoader2.lookupCache(id, flag, -147362451);
			if (null == loader) {
				return 0;
			} else if (index >= 0 && index < loader.scratchIndexes.length) {
				return loader.scratchIndexes[index];
			} else {
				return 0;
			}
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18261) + ')');
		}
	}

	int originX;
	int originY;
	int originZ;
	int offsetX;
	int offsetY;
	static int lastValue;
}
