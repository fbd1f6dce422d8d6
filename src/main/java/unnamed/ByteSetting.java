/*
 * Keeps an integer option in the inherited state field. applyState stores any value as given, and
 * validate then replaces anything outside 0..255 with readValue's 0; computeMode always reports
 * mode 1. Call validate after applyState, or state can hold an out-of-range value.
 */
package unnamed;

/**
 * Option that takes any unsigned byte, 0 to 255; the script op that sets it maps other values to 0.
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
        // The value that validate falls back to; it ignores its argument.
        return 0;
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
     * Any state outside 0..255 is replaced by readValue, which gives 0.
     */
    public final void validate(byte unused) {
        if (this.state < 0 || this.state > 255) {
            this.state = this.readValue(0);
        }
    }
}
