/*
 * Reads a RenderableBase from a packet buffer, followed by an unsigned-short index; update applies
 * the animation stored at that index. drawObject renders a scene location at its world x and z. It
 * uses the centre of a tile region's extent when the location is both a TileRegion and a
 * StreamReader, and the transform position otherwise. popAndInvoke pops a component id and stores
 * an array element on that component.
 */
package unnamed;

public class TaskEntry extends RenderableBase {
	int index;

	TaskEntry(PacketBuffer buffer) {
		super(buffer);
		index = buffer.readUnsignedShort();
	}

	@Override
	public final void update(int i) {
		try {
			AnimationSet2.animations[index].apply((byte) 12);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(-12764) + ')'));
		}
	}

	static final void drawObject(SceneLocation location, int alpha, boolean mirror, int i) {
		try {
			int worldX, worldZ;
			if (location instanceof TileRegion && location instanceof StreamReader) {
				TileRegion region = (TileRegion) location;
				// Tile spans are shifted by 9 bits (512 units per tile); example: rows 2 to 4 give
				// width 1536 and worldX 1024 + 768 = 1792.
				int width = 1 + region.maxRow - region.minRow << 9;
				int depth = 1 + region.maxCol - region.minCol << 9;
				worldX = (region.minRow << 9) + (width / 2);
				worldZ = depth / 2 + (region.minCol << 9);
			} else {
				Vector32 position = location.getTransform().transform;
				worldX = (int) position.x;
				worldZ = (int) position.z;
			}
			ModelData3.render(location.level, worldX, worldZ, 0, alpha, mirror, 1992555297);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(7900) + ')'));
		}
	}

	static final void popAndInvoke(ScriptVm vm, int i) {
		try {
			SoundMixer.storeArrayElement(ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) 76), vm, -767212097);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(12287) + ')'));
		}
	}
}
