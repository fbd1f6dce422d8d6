package unnamed;

/**
 * Option stored as one byte of the options blob, valid from 0 to 1.
 */
public class ByteSetting extends ScriptOperand {

    public ByteSetting(ScriptContext context) {
        super(context);
    }

    public ByteSetting(int value, ScriptContext context) {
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

    public final int getValue(int unused) {
        return this.state;
    }

    /**
     * Any state outside 0..1 is replaced by readValue, which gives 1.
     */
    public final void validate(byte unused) {
        if (this.state < 0 || this.state > 1) {
            this.state = this.readValue(0);
        }
    }
}
