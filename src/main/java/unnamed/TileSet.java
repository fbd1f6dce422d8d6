package unnamed;

/**
 * Collision test and script stack operations. canApply checks a square of the given size at (x, y)
 * against the stored region rectangle and flag through the collision map. The static methods each
 * push one int onto the script's int stack or, for pushVariant, first pop one.
 */
public class TileSet extends ScriptOperations {

	@Override
	public final boolean canApply(int size, int x, int y, CollisionMap2 map, int dummy) {
		try {
			// The size is passed as both width and height, so a size of 2 tests a 2 by 2
			// footprint.
			return map.isPathBlocked(x, y, size, size, this.regionX, this.regionY, this.regionWidth, this.regionHeight, this.flag, (byte) -108);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9901) + ')');
		}
	}

	int flag;

	TileSet() {
	}

	final static void pushBool(ScriptVm vm, byte dummy) {
		try {
			// Pushes 1 only when the setting's value is exactly 1, and 0 for every other value.
			vm.intStack[vm.intSp++] = IntState.owner2.toggleSetting.getValue(2118701003) == 1 ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17989) + ')');
		}
	}

	final static void pushDefinitionId(ScriptVm vm, int dummy) {
		try {
			ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			ObjectDefinition5 definition = lookup.entry;
			vm.intStack[vm.intSp++] = definition.id;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22832) + ')');
		}
	}

	final static void pushVariant(ScriptVm vm, int dummy) {
		try {
			int variantId = vm.intStack[--vm.intSp];
			ResourceEntry entry = SettingDefaults.variants.lookup(variantId, 1528209569);
			// Pops a variant id and pushes back the value read from its entry, so the stack depth
			// does not change.
			vm.intStack[vm.intSp++] = entry.read((byte) 77);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20804) + ')');
		}
	}

	final static void resetCounter(ScriptVm vm, byte dummy) {
		try {
			// Clears the pending count and leaves the VM's stacks untouched.
			ScriptExecutor.pendingCount = 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20711) + ')');
		}
	}

	final static void pushConstant(ScriptVm vm, byte dummy) {
		try {
			vm.intStack[vm.intSp++] = ScriptOps9.count;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10609) + ')');
		}
	}
}
