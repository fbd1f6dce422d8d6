/*
 * Keeps an integer setting whose valid states are 0 to 2. applyState stores any value, and
 * validate afterwards replaces an out-of-range state with readValue's default.
 */
package unnamed;

/**
 * Screen-size cap option: 0 leaves the size free, 1 caps it at 1024 by 768 and 2 at 800 by 600.
 */
public class OptionalSetting extends ScriptOperand {

    public OptionalSetting(ScriptContext context) {
        super(context);
    }

    public OptionalSetting(int value, ScriptContext context) {
        super(value, context);
    }

    @Override
    final int readValue(int unused) {
        // The default state, also used by validate.
        return 0;
    }

    @Override
    final int computeMode(int value, int unused) {
        // Returns 1 whatever the value.
        return 1;
    }

    @Override
    final void applyState(int value, int unused) {
        // Stored without a range check; validate corrects an out-of-range value afterwards.
        this.state = value;
    }

    public final int getValue(int unused) {
        return this.state;
    }

    /**
     * Any state outside 0..2 is replaced by readValue, which gives 0.
     */
    public final void validate(short unused) {
        if (this.state < 0 || this.state > 2) {
            this.state = this.readValue(0);
        }
    }
}
