/*
 * Script operand whose state is stored directly and read back unchanged. normalize replaces any
 * state other than 0 or 1 with readValue's result, which is 0. checkDepth queues the widget's
 * script handler as a new event, unless the VM's scaled pending count has reached 10, in which
 * case it throws.
 */
package unnamed;

public class ValueHolder extends ScriptOperand {
	public static int oneValue = 1;
	public static int zeroValue = 0;

	public ValueHolder(int value, ScriptContext owner) {
		super(value, owner);
	}

	public ValueHolder(ScriptContext owner) {
		super(owner);
	}

	@Override
	final int computeMode(int i, int i1) {
		return 1;
	}

	@Override
	final void applyState(int value, int i1) {
		try {
			state = value;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(
					runtimeexception, StringTable.instance.getString(2387) + ')');
		}
	}

	public final int getValue(byte i) {
		try {
			return state;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(
					runtimeexception, StringTable.instance.getString(1771) + ')');
		}
	}

	@Override
	final int readValue(int i) {
		return 0;
	}

	public final void normalize(byte b) {
		try {
			// Keeps the state at 0 or 1: a state of 5 becomes 0.
			if (1 != state && state != 0)
				state = readValue(181111129);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(
					runtimeexception, StringTable.instance.getString(2046) + ')');
		}
	}

	static final void checkDepth(ObjectDefinition5 widget, ScriptVm scriptState, int i) {
		try {
			// Once the scaled pending count reaches 10, it throws and no event is queued.
			if (-300634099 * scriptState.pendingCount >= 10)
				throw new RuntimeException();
			if (widget.scriptHandler != null) {
				Definition2 event = new Definition2();
				event.model = widget;
				event.extra = widget.scriptHandler;
				event.slot = scriptState.pendingCount + 1669275333;
				Client2.scriptQueue.add(event);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19990) + ')');
		}
	}
}
