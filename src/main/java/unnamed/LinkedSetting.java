/*
 * readValue and computeMode return 1 whatever they are passed, and applyState stores its value
 * raw. getValue returns the stored state, and validate replaces an out-of-range state.
 */
package unnamed;

/**
 * Option kept as a pair: the secondary copy is built from the primary's value. Valid from 0 to 2.
 */
public class LinkedSetting extends ScriptOperand {

    public LinkedSetting(ScriptContext context) {
        super(context);
    }

    public LinkedSetting(int value, ScriptContext context) {
        super(value, context);
    }

    @Override
    final int readValue(int unused) {
        return 1;
    }

    @Override
    final int computeMode(int value, int unused) {
        return 1;
    }

    @Override
    final void applyState(int value, int unused) {
        // Stored without a range check; validate corrects an out-of-range value afterwards.
        this.state = value;
    }

    public final int getValue(byte unused) {
        return this.state;
    }

    /**
     * Any state outside 0..2 is replaced by readValue, which gives 1.
     */
    public final void validate(int unused) {
        // E.g. 3 or -1 becomes 1, while 0, 1 and 2 are kept.
        if (this.state < 0 || this.state > 2) {
            this.state = this.readValue(0);
        }
    }
}
