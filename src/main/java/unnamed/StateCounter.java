/*
 * Script operand whose behaviour depends on the owner's display mode being DEFAULT_MODE. tick and
 * readValue keep the state at 0 or 1, isActive is true only in the default mode, and computeMode
 * returns 3, 1 or 2 from the mode, the argument and the owner's options.
 */
package unnamed;

public class StateCounter extends ScriptOperand {

	public static int defaultValue = 1;
	public static int initialValue = 0;


	/**
	 * Outside the default display mode the state is forced to 1. Any value other than 0 or 1 falls
	 * back to readValue, which is always 1, so afterwards the state is 0 or 1.
	 */
	public final void tick(int dummy) {
		try {
			if (owner.getContext((byte) -46) != DisplayMode2.DEFAULT_MODE) {
				state = 1;
			}
			if (state != 0 && 1 != state) {
				state = readValue(-914102280);
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(2122) + ')');
		}
	}

	@Override
	final int readValue(int dummy) {
		return 1;
	}

	public final boolean isActive(int dummy) {
		try {
			if (owner.getContext((byte) -12) != DisplayMode2.DEFAULT_MODE) {
				return false;
			}
			return true;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(21152) + ')');
		}
	}

	@Override
	final void applyState(int state, int dummy) {
		try {
			// Stored without checking; the next tick brings any value other than 0 or 1 back to 1.
			this.state = state;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(2567) + ')');
		}
	}

	public final int getValue(int dummy) {
		try {
			return state;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(39) + ')');
		}
	}

	public StateCounter(ScriptContext script) {
		super(script);
	}

	@Override
	public final int computeMode(int activeRequired, int dummy) {
		try {
			if (owner.getContext((byte) -43) != DisplayMode2.DEFAULT_MODE) {
				return 3;
			}
			// Returns 1 when nothing is required or options are in state 1; with activeRequired 5
			// and options state 0 the result is 2.
			if (activeRequired == 0
					|| owner.options
					.getState(162446685) == 1) {
				return 1;
			}
			return 2;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(2671) + ')');
		}
	}

	public StateCounter(int mode, ScriptContext script) {
		super(mode, script);
	}
}
