/*
 * A three-way mode setting kept in the inherited state field; validateMode forces it back into the
 * range 0 to 2.
 */
package unnamed;

public class ModeSetting3 extends ScriptOperand {

	public static int MODE_FIRST = 1;

	public static int MODE_NONE = 0;

	public static int MODE_SECOND = 2;

	public final void validateMode(int flags) {
		try {
			// Downgrades mode 2 to 1 when the owner's setting reports level 2. This runs before
			// the range check, so a state reset to 2 below is not downgraded in the same call.
			if (this.owner.settings.getLevel((byte) 108) == 2 && this.state == 2) {
				this.state = 1;
			}

			if (this.state < 0 || this.state > 2) {
				// readValue always returns 2, so an out-of-range state such as 5 or -1 becomes 2.
				this.state = this.readValue(-1426202830);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2177)
			 + ')');
		}
	}

	@Override
	final void applyState(int value, int flags) {
		try {
			this.state = value;

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2450)
			 + ')');
		}
	}

	public final int getMode(int flags) {
		try {
			return this.state;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1834)
			 + ')');
		}
	}

	public ModeSetting3(int value, ScriptContext owner) {
		super(value, owner);
	}

	@Override
	final int readValue(int flags) {
		return 2;
	}

	public ModeSetting3(ScriptContext owner) {
		super(owner);
	}

	@Override
	final int computeMode(int value, int flags) {
		return 1;
	}

	static final void setDisplayedString(ScriptVm context, int flags) {
		try {
			// Pops the top object, which must be a String or the cast throws; the dialog built
			// from it replaces the viewport.
			String text = (String) context.objectStack[--context.objectSp];
			context.viewport = new FileChooserDialog(text, true);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11192)
			 + ')');
		}
	}
}
