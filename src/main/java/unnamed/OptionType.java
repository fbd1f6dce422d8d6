/*
 * Fixed set of option constants, each with an index, a code returned by getId, and a label
 * returned by toString. NONE is built at its declaration and the others in the static block, with
 * ALL built last using code -1 after the constants it lists. Two static script helpers push a
 * component value and clear shared menu state.
 */
package unnamed;

public class OptionType implements Directional {

	static OptionType THIRD;
	static OptionType FIRST;
	int index;
	static OptionType FIFTH;
	static OptionType FOURTH;
	static OptionType SECOND;
	static OptionType SIXTH;
	static OptionType ALL;
	/**
	 * Initialized before the static block runs, so NONE is non-null when ALL's member array is
	 * built.
	 */
	static OptionType NONE = new OptionType(0, 0, "", "");
	int code;
	String label;

	@Override
	public final int getId(int dummy) {
		try {
			return this.code;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7001) + ')');
		}
	}

	OptionType(int index, int code, String name, String label, boolean grouped, OptionType[] members) {
		this.index = index;
		this.code = code;
		this.label = label;
	}

	OptionType(int index, int code, String name, String label) {
		this.index = index;
		this.code = code;
		this.label = label;
	}

	@Override
	public final String toString() {
		try {
			return this.label;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1978) + ')');
		}
	}

	static {
		FIRST = new OptionType(1, 1, "", "");
		SECOND = new OptionType(2, 2, "", "");
		// Index and code differ for FIFTH (index 5, code 3) and THIRD (index 3, code 5), and
		// getId returns the code.
		FIFTH = new OptionType(5, 3, "", "");
		FOURTH = new OptionType(4, 4, "", "");
		THIRD = new OptionType(3, 5, "", "");
		SIXTH = new OptionType(6, 6, "", "");
		ALL = new OptionType(7, -1, "", "", true, new OptionType[]{NONE, FIRST, SECOND, FOURTH, FIFTH});
	}

	/**
	 * Pushes the sprite index of the active scope's entry.
	 */
	static final void pushSpriteIndex(ScriptVm vm, int dummy) {
		try {
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			ObjectDefinition5 component = scope.entry;
			// Pushes textureId and raises intSp by one.
			vm.intStack[vm.intSp++] = component.textureId;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17189) + ')');
		}
	}

	/**
	 * Disposes the shared node and clears the shared node and map.
	 */
	static final void clearMenuState(int dummy) {
		try {
			// sharedMap is cleared only together with a non-null sharedNode.
			if (StateHelper.sharedNode != null) {
				StateHelper.sharedNode.dispose(1951505274);
				StateHelper.sharedNode = null;
				StateHelper.sharedMap = null;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1972) + ')');
		}
	}

}
