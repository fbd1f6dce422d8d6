/*
 * Holds an int script option whose state is kept within 0 to 2. validate forces 2 when the owner's
 * context is fullscreen and replaces any out-of-range value with readValue's result. applyState
 * stores a value as given and getState returns it, and runtime errors are rethrown wrapped with a
 * string-table message.
 */
package unnamed;

public class IntState extends ScriptOperand {

	public static int MODE_ON = 1;

	public static int MODE_OFF = 0;

	static int MODE_DEFAULT = 2;

	public static ScriptContext owner2;

	public IntState(int value, ScriptContext context) {
		super(value, context);
	}

	/**
	 * Fullscreen is checked first, so it overrides even a valid stored state. After that, a state
	 * such as 5 or -1 becomes 1, because readValue always returns 1.
	 */
	public final void validate(byte dummy) {
		try {
			if (owner.getContext((byte) -104) == DisplayMode2.FULLSCREEN) {
				state = 2;
			}
            if(state < 0 || state > 2)
                state = readValue(1503163375);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(2225) + ')');
		}
	}

	@Override
	final int readValue(int dummy) {
		return 1;
	}

	@Override
	final int computeMode(int value, int dummy) {
		return 1;
	}

	@Override
	final void applyState(int value, int dummy) {
		try {
			state = value;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(2574) + ')');
		}
	}

	public IntState(ScriptContext context) {
		super(context);
	}

	public final int getState(byte dummy) {
		try {
			return state;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(1855) + ')');
		}
	}

}
