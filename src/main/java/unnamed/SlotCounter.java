/*
 * Provides a ScriptOperand variant whose readValue always gives 1, so updateState turns any state
 * other than 0 or 1 into 1 and leaves 0 and 1 as they are. setSource stores a string and its
 * length in ScriptUtil2 shared fields.
 */
package unnamed;

public class SlotCounter extends ScriptOperand {
	public static int offValue = 0;
	public static int onValue = 1;

	public SlotCounter(int value, ScriptContext context) {
		super(value, context);
	}

	public final void updateState(int _ph) {
		try {
			if (1 != state && state != 0) {
				state = readValue(-1354082069);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2136) + ')');
		}
	}

	public final boolean isActive(byte _ph) {
		return true;
	}

	@Override
	public final int computeMode(int lhs, int rhs) {
		return 1;
	}

	@Override
	final void applyState(int value, int _ph) {
		try {
			state = value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2429) + ')');
		}
	}

	public final int getState(int _ph) {
		try {
			return state;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1813) + ')');
		}
	}

	@Override
	final int readValue(int _ph) {
		return 1;
	}

	public SlotCounter(ScriptContext context) {
		super(context);
	}

	public static final void setSource(String source, int _ph) {
		try {
			// A null source fails on length() and the exception is wrapped, after text has already
			// been set to null.
			ScriptUtil2.text = source;
			ScriptUtil2.sequence = ScriptUtil2.text.length();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21123) + ')');
		}
	}
}
