package unnamed;

public class LocalOps extends MenuHelper {

	static int defaultDepth = 3;

	static final void storeLocal(ScriptVm script, byte dummy) {
		try {
			// Pop an int into the slot selected by the current operand
			int localIndex = script.pc;
			// A negative pc skips the store and pops nothing from the int stack.
			if (localIndex < 0) {
				return;
			}
			script.intLocals[script.constantPool[localIndex]] = script.intStack[--script.intSp];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17951) + ')');
		}
	}
}
