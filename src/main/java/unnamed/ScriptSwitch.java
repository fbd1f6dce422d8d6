/*
 * A two-state ScriptOperand that accepts new states depending on whether togglePrimary's current
 * value is a word type; its default state is 0.
 */
package unnamed;

public class ScriptSwitch extends ScriptOperand {

	public final void update(final int unused) {
		try {
			// When togglePrimary is enabled but its value is not a word type, the switch is forced
			// off. Any state outside 0–1 then reverts to readValue's 0, so update always leaves 0
			// or 1.
			if (owner.togglePrimary.isEnabled(16711680) && !SortableEntry.isWordType(//
					owner.togglePrimary.getCurrentValue(-1054090568//
							), 983030205)) {
				state = 0;
			}
			if (state < 0 || state > 1) {
				state = readValue(-1511169015);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2295) + ')');
		}
	}

	public final boolean isEnabled(final byte unused) {
		try {
			return !SortableEntry.isWordType(//
					owner.togglePrimary.getCurrentValue(-1114693806), //
					-2071251167) ? false : true;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18957) + ')');
		}
	}

	@Override
	public final int computeMode(final int state, final int unused) {
		try {
			// Ignores the requested state: returns 1 when the toggle value is a word type,
			// otherwise 3, which makes refresh skip applyState.
			return SortableEntry.isWordType(//
					owner.togglePrimary.getCurrentValue(-1991828037), //
					1148080190) ? 1 : 3;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2609) + ')');
		}
	}

	@Override
	final void applyState(final int state, final int unused) {
		try {
			// There is no range check here; update later maps values outside 0–1 to 0.
			this.state = state;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2490) + ')');
		}
	}

	@Override
	final int readValue(final int unused) {
		return 0;
	}

	public ScriptSwitch(final ScriptContext owner) {
		super(owner);
	}

	public final int getState(final int unused) {
		try {
			return state;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(1965) + ')');
		}
	}

	public ScriptSwitch(final int state, final ScriptContext owner) {
		super(state, owner);
	}

	public static int STATE_OFF = 0;
	public static int STATE_ON = 1;
}
