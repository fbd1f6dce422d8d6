package unnamed;

public class EntryTypeTable {

	boolean flag;
	LayerEntry[] entries;
	public static ResourceCache3 sharedFile;
	static int count;

	EntryTypeTable(boolean flag, LayerEntry[] arr) {
		this.flag = flag;
		this.entries = arr;
	}

	/**
	 * Pops one int. Exactly 1 sets both settings to 2, and any other value sets them to 1. The
	 * settings are then applied and reloaded, and Client2.ready is cleared.
	 */
	static final void applyOptions(ScriptVm vm, byte dummy) {
		try {
			int on = vm.intStack[--vm.intSp] == 1 ? 1 : 0;
			IntState.owner2.process(IntState.owner2.primarySetting, on != 0 ? 2 : 1, 437258176);
			IntState.owner2.process(IntState.owner2.secondarySetting, on != 0 ? 2 : 1, -618485822);
			SettingsSync.apply((short) -10564);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(13188) + ')');
		}
	}

	/**
	 * Builds a new array on every call, so a caller may change its copy.
	 */
	public static final BufferType[] getAllValues(int dummy) {
		try {
			return (new BufferType[] { BufferType.FIRST, BufferType.SECOND, BufferType.THIRD, BufferType.FOURTH, BufferType.FIFTH, BufferType.SIXTH, BufferType.SEVENTH, BufferType.EIGHTH, BufferType.NINTH, BufferType.TENTH });
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(-8986) + ')');
		}
	}

}
