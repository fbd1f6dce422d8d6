/*
 * Wraps an inherited integer state with an enabled flag and a dirty flag. readValue sets dirty and
 * yields 2, and applyState clears dirty and stores a new state. clampState calls readValue to
 * replace any state outside 0 to 5. Both constructors start enabled and clean.
 */
package unnamed;

public class ToggleComponent extends ScriptOperand {
    public boolean dirty;
    boolean enabled;
    public static int activeCount;

    public ToggleComponent(int val, ScriptContext owner) {
        super(val, owner);
        this.enabled = true;
        this.dirty = false;
    }

    @Override
    final int readValue(int unused) {
        try {
            // Setting dirty here means clampState leaves the component dirty whenever it replaces
            // the state.
            this.dirty = true;
            return 2;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2115) + ')');
        }
    }

    public final int getCurrentValue(int unused) {
        try {
            // No range check is applied here; only clampState enforces 0 to 5.
            return this.state;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(635) + ')');
        }
    }

    @Override
    public final int computeMode(int mode, int unused) {
        try {
            // Returns 3 only when mode is 3 and the match check fails; every other case gives 2.
            if (mode != 3 || ObjectPlacement.getInstance(399394159).matches(StringTable.instance.getString(2658), 953164074)) {
                return 2;
            }
            return 3;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2664) + ')');
        }
    }

    @Override
    final void applyState(int val, int unused) {
        try {
            // Apart from the constructors, this is the only shown method that clears dirty.
            this.dirty = false;
            this.state = val;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2560) + ')');
        }
    }

    public final void clampState(byte unused) {
        try {
            // For example, a state of 7 or -1 becomes 2 and sets dirty, while 0 to 5 stay
            // unchanged.
            if (this.state < 0 || this.state > 5) {
                this.state = this.readValue(1207214365);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2108) + ')');
        }
    }

    final boolean isEnabled(int unused) {
        try {
            return this.enabled;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2170) + ')');
        }
    }

    public final void setEnabled(boolean enabled, int unused) {
        try {
            this.enabled = enabled;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e,
                    StringTable.instance.getString(2346) + ')');
        }
    }

    public ToggleComponent(ScriptContext owner) {
        super(owner);
        enabled = true;
        dirty = false;
    }

    public final boolean isAlwaysReady(int unused) {
        return true;
    }

    public static final void openInterface(int id, int unused) {
        try {
            ScriptOps10.getCachedKey(12, id).updateExpiry(-1192057817);
        } catch (RuntimeException e) {
            throw ErrorHelper
                    .wrapException(e, StringTable.instance.getString(12750) + ')');
        }
    }
}
