/*
 * Holds an integer state on top of ScriptOperand and limits it to the values 0 and 1. applyState
 * and getState write and read that state directly. normalizeState changes any value other than 0
 * or 1 into the fallback from readValue.
 */
package unnamed;

public class BinaryState extends ScriptOperand {

    public static int MODE_ONE;
    public static int MODE_ZERO;

    static {
        MODE_ONE = 1;
        MODE_ZERO = 0;
    }

    public BinaryState(ScriptContext context) {
        super(context);
    }

    public BinaryState(int value, ScriptContext context) {
        super(value, context);
    }

    @Override
    final int computeMode(int key, int unused) {
        return 1;
    }

    @Override
    final void applyState(int value, int unused) {
        try {
            this.state = value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2366) + ')');
        }
    }

    public final int getState(byte unused) {
        try {
            return this.state;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1750) + ')');
        }
    }

    public final void normalizeState(byte unused) {
        try {
            if (this.state != 1 && this.state != 0) {
                // readValue in this class always returns 1, so a state of 7, for example, becomes
                // 1.
                this.state = this.readValue(2029882425);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2005) + ')');
        }
    }

    @Override
    final int readValue(int unused) {
        return 1;
    }

}
