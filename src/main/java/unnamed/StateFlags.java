/*
 * Pushes 1 onto the script VM's int stack when the owner's mode is 2, otherwise 0. The class is
 * used only through its statics, since its constructor throws.
 */
package unnamed;

public class StateFlags {
	
	public static int FLAG_BIT2 = 1 << 2;
	
	StateFlags() {
		throw new Error();
	}
	
	static final void pushStateFlag(ScriptVm interpreterInterface, int dummy) {
		try {
			interpreterInterface.intStack[interpreterInterface.intSp++] = IntState.owner2.mode.getMode(-2013953489) == 2 ? 1 : 0;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(21011) + ')'));
		}
	}
}
