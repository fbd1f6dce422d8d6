/*
 * Holds a table of public static int constants and static script-VM handlers that read component,
 * scene or type data and push results onto the VM's int stack. The constructor throws Error, so
 * the class is used only through its static members. getMaxLevel caches its result in
 * ValueType.count and uses -1 to mean not yet computed. getTileFlags reads the world's collision
 * flags and height maps and returns 0 when there is no renderer or the point is off the scene.
 */
package unnamed;

public class ScriptOpcodes2 {
public static int value48 = 48;
public static int valueMinus3 = -3;
public static int valueMinus4 = -4;
public static int value3 = 3;
public static int value1 = 1;
public static int value7 = 7;
public static int valueMinus2 = -2;
public static int value6 = 6;
public static int value2 = 2;
public static int value35 = 35;
public static int value15 = 15;
public static int value21 = 21;
public static int value45 = 45;
public static int value29 = 29;
public static int value23 = 23;
public static int value42 = 42;
public static int valueMinus5 = -5;
public static int value9 = 9;


	ScriptOpcodes2() {
		throw new Error();
	}

	static final void runScript(ScriptVm vm, int unused) {
		try {
		int id = vm.intStack[--vm.intSp];
		// Pops a component id; its upper 16 bits select the shared slot handed to
		// ResourceLoader.load with the component.
		ResourceLoader.load(ScriptOps6.lookupComponent(id, (byte) 2), ModelCache6.sharedSlots[id >> 16], vm, -16777216);
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18341) + ')');
		}
	}

	static final void runCanvasOp(ScriptVm vm, int unused) {
		try {
		ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
		WorkerThread.applyStringOp(scope.entry, scope.owner, vm, 896700904);
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21907) + ')');
		}
	}

	/**
	 * Computes one past the largest ValueType code, once. For codes 0, 3 and 7 it returns 8, and
	 * with no types, or only negative codes, the -1 start becomes 0.
	 */
	public static final int getMaxLevel(int unused) {
		try {
		if (ValueType.count == -1) {
			ValueType[] types = ValueType.getAll((byte) -111);

			for (int i = 0; i < types.length; ++i) {
				ValueType type = types[i];
				if (type.code > ValueType.count) {
					ValueType.count = type.code;
				}
			}

			++ValueType.count;
		}

		return ValueType.count;
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8890) + ')');
		}
	}

	/**
	 * Pushes the shape's width then its height, or -1 and -1 when the component has no shape.
	 */
	static final void pushLocation(ScriptVm vm, int unused) {
		try {
		ObjectDefinition5 target = (vm.useAlternate ? vm.alternateScope : vm.defaultScope).entry;
		int x = -1;
		int y = -1;
		SpriteFrame frame = target.getShape(LocDefinition.caches, 193353438);
		if (frame != null) {
			x = frame.width;
			y = frame.height;
		}

		vm.intStack[vm.intSp++] = x;
		vm.intStack[vm.intSp++] = y;
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17316) + ')');
		}
	}

	/**
	 * When an int array is parsed from the string, its last character is removed before
	 * formatting. dirty is set true even when path is null.
	 */
	static final void setNameAndPath(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int unused) {
		try {
		String s = (String) vm.objectStack[--vm.objectSp];
		int[] path = BoundingBox.readIntArray(s, vm, -1668247696);
		if (path != null) {
			s = s.substring(0, s.length() - 1);
		}

		component.name = TextFormatter.format(s, vm, -2046058202);
		component.path = path;
		component.dirty = true;
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11661) + ')');
		}
	}

	/**
	 * Coordinates are in units of 512 per tile, so x = 1300 falls in tile 2. Points outside the
	 * scene, or a world with no renderer, give 0. Otherwise the result is a height sampled from
	 * one level's height map.
	 */
	public static final int getTileFlags(int x, int y, int plane, int unused) {
		try {
		if (Client2.world.getRenderer(-1611682495) == null) {
			return 0;
		} else {
			int tileX = x >> 9;
			int tileY = y >> 9;
			if (tileX < 0 || tileY < 0 || tileX > Client2.world.getSceneWidth(-1956967905) - 1 || tileY > Client2.world.getSceneHeight(1920772834) - 1) {
				return 0;
			}

			int level = plane;
			// When bit 2 of the plane-1 collision flag for the tile is set, heights are sampled
			// from the level above, except when plane is already 3 or more.
			if (plane < 3 && (Client2.world.getCollision(2001279106).flags[1][tileX][tileY] & 2) != 0) {
				level = plane + 1;
			}

			return Client2.world.getRenderer(-1611682495).heightMaps[level].sampleHeight(x, y, -1909964281);
		}
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7914) + ')');
		}
	}

	static final void pushCounter(ScriptVm vm, int unused) {
		try {
		ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) 0);
		vm.intStack[vm.intSp++] = component.counter;
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13987) + ')');
		}
	}

	static final void pushFlag(ScriptVm vm, int unused) {
		try {
		// The boolean flag is pushed as 1 or 0.
		vm.intStack[vm.intSp++] = ModelRegistry.flag ? 1 : 0;
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16240) + ')');
		}
	}
}
