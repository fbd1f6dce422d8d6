/*
 * A key made of x, y and z offsets plus a layer index, whose hash is supplied by the caller
 * instead of computed. It also holds static helpers that build bounds from a renderer, rotate a
 * coordinate inside an 8-wide grid, and set a component's text from the script stack.
 */
package unnamed;

public class TileKey2 {

	int yOffset;
	int xOffset;
	int hashValue;
	int zOffset;
	int layerIndex;
	public static TileCache tileCache;

	@Override
	public final int hashCode() {
		try {
			// Returns the hash given at construction, so two keys with equal offsets hash alike
			// only if their callers passed the same value.
			return this.hashValue;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1305) + ')');
		}
	}

	TileKey2(int hash, int x, int y, int z, int layer) {
		this.hashValue = hash;
		this.xOffset = x;
		this.yOffset = y;
		this.zOffset = z;
		this.layerIndex = layer;
	}

	static final Bounds createTileEntry(int x, int y, int z, Renderer2 renderer, int dummy) {
		try {
			// A null renderer yields null instead of an exception. Otherwise the bounds copy the
			// renderer's radius and its min/max extents on each axis.
			return renderer == null ? null : new Bounds(x, y, z, renderer.getRadius(), renderer.getMinX(), renderer.getMaxX(), renderer.getMinY(), renderer.getMaxY(), renderer.getMinZ(), renderer.getMaxZ());
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14854) + ')');
		}
	}

	public static final int rotateCoordinate(int x, int y, int rotation, byte dummy) {
		try {
			// Only the low two bits count, so a rotation of 5 behaves like 1.
			rotation &= 3;
			if (rotation == 0) {
				return y;
			} else if (1 == rotation) {
				// Coordinates are taken to lie from 0 to 7. For example, x=2 and y=5 at rotation 1
				// returns 7-2 = 5.
				return 7 - x;
			} else {
				return rotation == 2 ? 7 - y : x;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24860) + ')');
		}
	}

	static final void setZoneText(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int dummy) {
		try {
			// Pops one string from the object stack.
			String text = (String) vm.objectStack[--vm.objectSp];
			// When this lookup succeeds, the last character of the text is dropped before
			// formatting.
			if (BoundingBox.readIntArray(text, vm, -71305478) != null) {
				text = text.substring(0, text.length() - 1);
			}

			text = TextFormatter.format(text, vm, -2046058202);
			component.text = text;
			// `dirty` is set even when the text did not change.
			component.dirty = true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12814) + ')');
		}
	}
}
