package unnamed;

public class Offset {

	public int x;
	public int y;
	int tempValue;
	public int z;

	Offset() {}

	/**
	 * Pops one value. A 1 stores 0; any other value stores the primary mode. Settings are saved
	 * after every call.
	 */
	static final void storeOffset(ScriptVm state, int unused) {
		try {
			int primaryMode = IntState.owner2.modeSetting3Primary
					.getMode(-2013953489);
			int popped = state.intStack[--state.intSp];
			int newMode = popped == 1 ? 0 : primaryMode;
			IntState.owner2.process(
					IntState.owner2.modeSetting3Secondary, newMode,
					-1763382439);
			SettingsStore.save((short) -2481);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(22746) + ')');
		}
	}
}
