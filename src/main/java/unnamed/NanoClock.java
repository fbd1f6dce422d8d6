/*
 * Returns System.nanoTime, and holds a script helper that pops a component id and hands the
 * looked-up component to GameUtils2.setArrayElement.
 */
package unnamed;

public class NanoClock {

	public final long currentNanos(int i) {
		try {
			return System.nanoTime();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e,
					StringTable.instance.getString(-14312) + ')');
		}
	}

	public NanoClock() {
		// The result is discarded.
		System.nanoTime();
	}

	static final void dispatchOperand(ScriptVm vm, byte i) {
		try {
			GameUtils2.setArrayElement(
					ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -112), vm,
					-2096631087);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e,
					StringTable.instance.getString(19350) + ')');
		}
	}
}
