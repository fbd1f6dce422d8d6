package unnamed;

public class ScriptHelpers {

	static Link cache = new Link();

	ScriptHelpers() {
		throw new Error();
	}

	/**
	 * Always pops one int. Only the three recognised values are stored in def.option; any other
	 * value is consumed and dropped.
	 */
	static final void popIntoField(ObjectDefinition5 def, EntityGroup unused, ScriptVm vm, int idx) {
		try {
			int value = vm.intStack[--vm.intSp];
			if (value == ObjectDefinition5.OPTION_DEFAULT || ObjectDefinition5.MAX_ID_OFFSET == value || ObjectDefinition5.OPTION_ALTERNATE == value)
				def.option = value;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(19119) + ')');
		}
	}

	/**
	 * Case-insensitive search over the first Client2.nameCount names. Returns the first match, or
	 * -1 for null input or no match.
	 */
	public static final int indexOfIgnoreCase(String name, int dummy) {
		try {
			if (name == null)
				return -1;
			for (int ix = 0; ix < Client2.nameCount; ix++) {
				if (name.equalsIgnoreCase(Client2.names[ix]))
					return ix;
			}
			return -1;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(12492) + ')');
		}
	}

	static final void dispatchCall(ResourceCache3 file, int depth, int operation, int categoryID, boolean forceUpdate, long totalWork) {
		try {
			Movement.dispatch(file, depth, operation, categoryID, forceUpdate, totalWork, 0, -1584646162);
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(11703) + ')');
		}
	}

}
