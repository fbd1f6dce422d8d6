/*
 * Abstract base for a located scene element tied to one CollisionGrid: subclasses supply the
 * rendering, linking, access and height hooks, while this class adds a few helpers built on
 * levelData and level. fillModels unpacks the object indices stored for a tile into a four-entry
 * model array, allocateItems gives the element fresh render slots, and getNegHeight negates a
 * subclass height. The static methods are script-VM operations that take their operands from the
 * VM stacks.
 */
package unnamed;

public abstract class SceneLocation extends Placement {
	SceneLocation parent;
	/**
	 * Grid whose tileKeys and objects fillModels reads; set by the constructor.
	 */
	public CollisionGrid levelData;
	public byte level;
	public byte plane;
	int layerFlags;
	public RenderState2[] itemSlots;

	abstract boolean tryAddAt(RasterContext raster, int workDist,
			int tickDelta2, byte tickDelta);

	abstract int collectModels(BaseSprite[] models, int count);

	abstract void linkNeighbor(RasterContext gl, SceneLocation nextItem,
			int tickDelta4, int tickDelta, int tickDelta3,
			boolean tickDelta5, int picked);

	int getExtraOffset(byte tickDelta) {
		return 0;
	}

	abstract void removeFrom(RasterContext raster, int tickDelta);

	public abstract Bounds getRenderable
		(RasterContext gl, byte tickDelta);

	abstract boolean isBlocked(int partId);

	public abstract int getHeightAt(int x);

	/**
	 * Replaces any earlier array with slotCount new RenderState2 objects, so old slots are dropped
	 * and no entry is null afterwards; a negative count throws NegativeArraySizeException, which
	 * is wrapped like other failures.
	 */
	final void allocateItems(int slotCount, int tickDelta) {
		try {
			itemSlots = new RenderState2[slotCount];
			for (int i = 0; i < itemSlots.length; i++)
				itemSlots[i] = new RenderState2();
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(23742) + ')');
		}
	}

	public int getNegHeight(byte tickDelta) {
		try {
			// Passes a fixed argument to getHeightAt and negates whatever the subclass returns.
			return -(getHeightAt(1951240662));
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(8369) + ')');
		}
	}

	abstract boolean checkAccess(RasterContext raster, byte tickDelta);

	abstract boolean hasFlagInt(int partId);

	abstract boolean hasFlagShort(short partId);

	SceneLocation(CollisionGrid regionDef) {
		levelData = regionDef;
	}

	final int fillModels(int tileX, int tileZ, BaseSprite[] dest,
			int check) {
		try {
			// up to four 16-bit object indices are packed into one key
			long locations = (levelData.tileKeys[level][tileX][tileZ]);
			int objectCount = 0;
			for (long shift = 0L; shift <= 48L; shift += 16L) {
				// Example: key 0x0003_0001 yields objects[0].output, then objects[2].output, and
				// returns 2.
				int objectIndex = ((int) (locations >> (int) shift & 65535L));
				// The mask keeps each field in 0 to 65535, so only a zero field ends the scan, and
				// any non-zero fields above it are ignored.
				if (objectIndex <= 0)
					break;
				// A stored value n selects objects[n - 1], which leaves 0 free to mean empty.
				dest[objectCount++] = (levelData.objects[objectIndex - 1].output);
			}
			// Slots past the found objects are nulled up to index 3, so dest needs at least four
			// entries and keeps no models from an earlier call.
			for (int index = objectCount; index < 4; index++)
				dest[index] = null;
			return objectCount;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-14593) + ')');
		}
	}

	abstract SceneRenderer getSlotAt(RasterContext raster, int slotCount);

	abstract void resetState(byte tickDelta);

	abstract boolean isReady(byte tickDelta);

	static final void opSetStringField(ObjectDefinition5 objectDef,
			EntityGroup item, ScriptVm vm,
			byte tickDelta) {
		try {
			// Popped values 1 to 10 map to element indices 0 to 9; for example 3 writes element 2.
			int index = vm.intStack[--vm.intSp] - 1;
			// On an out-of-range index the string operand is still popped, keeping the object
			// stack balanced.
			if (index >= 0 && index <= 9)
				objectDef.setStringArrayElement(index,
						(String) vm.objectStack[--vm.objectSp],
						1110385787);
			else
				vm.objectSp--;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(14701) + ')');
		}
	}

	static final void opPushValue(ScriptVm vm,
			byte tickDelta) {
		try {
			int value = vm.intStack[--vm.intSp];
			ObjectDefinition5 component = ScriptOps6
					.lookupComponent(value, (byte) -7);
			// The upper 16 bits of the popped value pick the shared slot; for example 0x00050003
			// uses sharedSlots[5].
			CollisionMap
					.popCoordinates(component, ModelCache6.sharedSlots[value >> 16],
							vm, 1982682635);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(17709) + ')');
		}
	}

	static final void opBranchOnState(byte tickDelta) {
		try {
			// Mode 1 queues a LoadingScreen on the event pump; any other mode restores the world
			// state and refreshes instead.
			if (IntState.owner2.screenOption.getMode((byte) -114) == 1) {
				Client2.eventPump.enqueue(new LoadingScreen(BlendMode.plainMode, null),
						-1108671657);
			} else {
				Client2.world.restoreState(1601177628);
				EmptyInputStream.refresh(-119452364);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-10813) + ')');
		}
	}
}
