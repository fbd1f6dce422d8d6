package unnamed;

/**
 * A ScriptOperand whose state is kept from 0 to 4, with a default taken from the owner's cache. It
 * also holds a script handler that pushes a count onto the VM's int stack.
 */
public class ModeConstants extends ScriptOperand {
    public static int STATE_SECOND = 2;
    public static int STATE_FIRST = 1;
    public static int STATE_NONE = 0;
    public static int STATE_THIRD = 3;
    public static int STATE_FOURTH = 4;

    public ModeConstants(int value, ScriptContext context) {
        super(value, context);
    }

    @Override // unnamed.ScriptOperand
    final int readValue(int dummy) {
        try {
            // The default is 2 when the cache's target id is at most 1, and 4 otherwise.
            return this.owner.getCache(866674858).getTargetId(1731057134) <= 1 ? 2 : 4;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2060) + ')');
        }
    }

    @Override // unnamed.ScriptOperand
    final int computeMode(int value, int dummy) {
        return 1;
    }

    @Override // unnamed.ScriptOperand
    final void applyState(int state, int dummy) {
        try {
            this.state = state;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2401) + ')');
        }
    }

    public final int getValue(byte dummy) {
        try {
            return this.state;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1785) + ')');
        }
    }

    public final void ensureValid(int dummy) {
        try {
            // A state outside 0 to 4, such as -1 or 5, is replaced by readValue's default, so
            // getValue afterwards returns a value in range.
            if (this.state < 0 || this.state > 4) {
                this.state = readValue(1896297259);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2053) + ')');
        }
    }

    public ModeConstants(ScriptContext context) {
        super(context);
    }

    static final void pushMaxValue(ScriptVm vm, byte dummy) {
        try {
            // The value is written at intSp and intSp is then advanced, so exactly one value is
            // pushed for the next opcode to pop.
            vm.intStack[vm.intSp++] = ScriptOpcodes5.selectedCount;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11309) + ')');
        }
    }
}
