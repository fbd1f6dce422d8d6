/*
 * Holds a config slot's values, plus helpers that refresh cached keys and look up a value for
 * scripts.
 */
package unnamed;

public class ConfigSlot extends CacheNode {


	public int index;
	public int valueA;
	public int valueB;
	public int defaultValue = -1;
	public int count;
	public int limit;
	public boolean enabled = false;

	ConfigSlot(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * The overload is chosen by the type of the last argument: a byte refreshes key group 6, and
	 * an int refreshes group 21.
	 */
	public static final void refresh(int key, byte dummy) {
		try {
			ScriptOps10.getCachedKey(6, key).updateExpiry(-1029136882);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(18404) + ')');
		}
	}

	public static final void refresh(int key, int dummy) {
		try {
			ScriptOps10.getCachedKey(21, key).updateExpiry(-1940930920);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(10817) + ')');
		}
	}

	static final void opLookupValue(ScriptVm vm, byte dummy) {
		try {
			// Pops a key and its value and pushes one result, so the stack shrinks by one.
			vm.intSp -= 2;
			int key = vm.intStack[vm.intSp];
			int keyValue = vm.intStack[1 + vm.intSp];
			vm.intStack[vm.intSp++] = CameraSetup.lookupValue(key, keyValue, false, -880312954);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(20957) + ')');
		}
	}
}
