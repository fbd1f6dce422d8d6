/*
 * Keeps an operand state whose behaviour depends on whether the owner's primary toggle currently
 * holds a word type, as tested by SortableEntry.isWordType. isEnabled and computeMode report that
 * test directly. applyState writes any value with no range check, and clampMode brings a stored
 * state back into 0 to 2.
 */
package unnamed;

public class ModeSetting2 extends ScriptOperand {
	public static int sharedState = 0;
	static int defaultLevel = 2;

	public ModeSetting2(int value, ScriptContext owner) {
		super(value, owner);
	}

	/**
	 * An enabled toolkit that is not a word type forces state 0. Any state outside 0 to 2 then
	 * falls back to readValue, which here is always 0.
	 */
	public final void clampMode(byte opaque) {
		try {
			if (this.owner.togglePrimary.isEnabled(16711680) && !SortableEntry.isWordType(this.owner.togglePrimary.getCurrentValue(-1298559578), 1142209695)) {
				this.state = 0;
			}

			if (this.state < 0 || this.state > 2) {
				this.state = this.readValue(-1016152227);
			}

		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2339) + ')');
		}
	}

	public ModeSetting2(ScriptContext owner) {
		super(owner);
	}

	public final boolean isEnabled(int opaque) {
		try {
			return SortableEntry.isWordType(this.owner.togglePrimary.getCurrentValue(-541516290), 718607573);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18634) + ')');
		}
	}

	@Override
	final int readValue(int opaque) {
		return 0;
	}

	@Override
	final void applyState(int value, int opaque) {
		try {
			// No range check here, so an out-of-range value stays stored until clampMode runs.
			this.state = value;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2497) + ')');
		}
	}

	public final int getMode(int opaque) {
		try {
			return this.state;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(6024) + ')');
		}
	}

	@Override
	public final int computeMode(int value, int opaque) {
		try {
			// The argument value is ignored: a word type gives 1 and anything else gives 3.
			if (SortableEntry.isWordType(this.owner.togglePrimary.getCurrentValue(-1771476690), -1583872086)) {
				return 1;
			} else {
				return 3;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2616) + ')');
		}
	}
}
