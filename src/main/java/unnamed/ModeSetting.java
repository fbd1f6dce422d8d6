/*
 * A two-state ScriptOperand: readValue supplies the default 0, computeMode always gives 1, and
 * getState returns whatever applyState stored until refreshState normalizes it.
 */
package unnamed;

/**
 * Option whose state 1 turns on the render flags set by TypeFilter.refreshFlags; valid from 0 to 1. Also holds the glyph heights of the font blocks.
 */
public class ModeSetting extends ScriptOperand {

    public ModeSetting(ScriptContext context) {
        super(context);
    }

    public ModeSetting(int value, ScriptContext context) {
        super(value, context);
    }

    @Override
    final int readValue(int unused) {
        return 0;
    }

    @Override
    final int computeMode(int value, int unused) {
        // The value is ignored, so every input maps to mode 1.
        return 1;
    }

    @Override
    final void applyState(int value, int unused) {
        // Stored without a range check; refreshState corrects an out-of-range value afterwards.
        this.state = value;
    }

    public final int getState(int unused) {
        return this.state;
    }

    /**
     * Any state outside 0..1 is replaced by readValue, which gives 0.
     */
    public final void refreshState(byte unused) {
        // For example, a stored 2 or -1 becomes 0, while 0 and 1 are kept.
        if (this.state < 0 || this.state > 1) {
            this.state = this.readValue(0);
        }
    }

    /**
     * Height of each font block in ScriptState.blockArray, 12 for the spare slots.
     */
    static int[] lookupTable;
}
