/*
 * Wraps a script operand whose state is reported to VarpStore by both constructors and by
 * applyState. validateState forces state to 0 while the owner cache's source id is below 245 and
 * otherwise resets only out-of-range values, to 2. The other overrides choose their results from
 * the same source id test.
 */
package unnamed;

/**
 * State runs from 0 to 2. Every rule hinges on the owner cache's getSourceId reaching 245.
 */
public class ModeState extends ScriptOperand {
    public static int stateHigh = 2;
    public static int stateMid = 1;
    public static int stateLow = 0;
    static int mode;

    public final int getState(int unused) {
        try {
            return this.state;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1841) + ')');
        }
    }

    public ModeState(int value, ScriptContext context) {
        super(value, context);
        VarpStore.setMode(this.state, -1410466853);
    }

    public final void validateState(int unused) {
        try {
            // Checked first, so a low source id always leaves state 0 and the range fallback below
            // never fires.
            if (this.owner.getCache(-463714341).getSourceId(1268482556) < 245) {
                this.state = 0;
            }

            if (this.state < 0 || this.state > 2) {
                // Out-of-range values take readValue's default: state 5 with source id 250 becomes
                // 2.
                this.state = this.readValue(-334062973);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2184) + ')');
        }
    }

    /**
     * The mode argument is ignored; the result is 1 or 3 by source id alone.
     */
    @Override
    public final int computeMode(int mode, int unused) {
        try {
            return this.owner.getCache(-2143176849).getSourceId(1386061533) >= 245 ? 1 : 3;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2595) + ')');
        }
    }

    @Override
    final void applyState(int mode, int unused) {
        try {
            // Stores mode without a range check; validateState is what pulls it back into 0..2.
            this.state = mode;
            VarpStore.setMode(this.state, -663288448);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2457) + ')');
        }
    }

    public ModeState(ScriptContext context) {
        super(context);
        VarpStore.setMode(this.state, -1776530085);
    }

    @Override
    final int readValue(int i) {
        try {
            return this.owner.getCache(-1188800813).getSourceId(1637246770) >= 245 ? 2 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2191) + ')');
        }
    }

    public final boolean isEnabled(byte unused) {
        try {
            return this.owner.getCache(-325188584).getSourceId(2056702911) >= 245;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16533) + ')');
        }
    }

    /**
     * Keeps only the highest set bit: the shifts spread every bit below it into mask, which is
     * then cleared. 44 (101100) gives mask 11111 and result 32; 0 gives 0, and any negative value
     * gives 0x80000000.
     */
    public static final int clearHighestBit(int value, int unused) {
        int mask = value >>> 1;
        mask |= mask >>> 1;
        mask |= mask >>> 2;
        mask |= mask >>> 4;
        mask |= mask >>> 8;
        mask |= mask >>> 16;
        return value & ~mask;
    }
}
