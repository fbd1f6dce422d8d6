/*
 * Opcode descriptors that each pair an opcode number with a stack size and expose the number
 * through Directional.getId. The class also has one script handler that searches items using a
 * string popped from the VM.
 */
package unnamed;

public class ValueType2 implements Directional {
    public static ValueType2 NOOP = new ValueType2(0, 0);
    public static ValueType2 PUSH_INT;
    public static ValueType2 PUSH_STRING;
    public static ValueType2 PUSH_FLOAT;
    public static ValueType2 POP_INT;
    public static ValueType2 ADD_INT;
    public static ValueType2 SUB_INT;
    public static ValueType2 MUL_INT;
    public static ValueType2 DIV_INT;
    public static ValueType2 MOD_INT;
    public static ValueType2 AND_INT;
    static ValueType2 SHR_INT;
    static ValueType2 OR_INT;
    public static ValueType2 STORE_LOCAL;
    static ValueType2 XOR_INT;
    static ValueType2 INC_INT;
    static ValueType2 NOT_INT;
    static ValueType2 NEG_INT;
    static ValueType2 CMP_INT;
    public static ValueType2 EXTRA_OP;
    public static ValueType2 LOAD_LOCAL;
    static ValueType2 PUSH_LONG;
    public int opcode;
    public int stackSize;
    static ValueType2 OP_SHL;

    @Override
    public final int getId(int dummy) {
        try {
            // Returns the opcode number and ignores the dummy argument.
            return this.opcode;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(6965) + ')'));
        }
    }

    ValueType2(int opcode, int stackSize) {
        this.opcode = opcode;
        this.stackSize = stackSize;
    }

    static final void executeStringOp(ScriptVm vm, int dummy) {
        try {
            // The string is popped first, then the int, where 1 means true and any other value
            // means false. After searchItems runs, Engine2.labelIndex is pushed, so the int stack
            // ends at its old depth and the object stack ends one lower.
            WidgetInfo.searchItems((String) vm.objectStack[--vm.objectSp], vm.intStack[--vm.intSp] == 1, 1_059_138_382);
            vm.intStack[vm.intSp++] = Engine2.labelIndex;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(19_607) + ')'));
        }
    }

    static {
        // Opcodes run from 1 to 22 in order. Stack size is 0 for the three push opcodes, 1 for
        // ADD_INT through MOD_INT, 2 for POP_INT through INC_INT and 3 for EXTRA_OP; NOOP (0, 0)
        // is built earlier by its field initializer.
        PUSH_INT = new ValueType2(1, 0);
        PUSH_STRING = new ValueType2(2, 0);
        PUSH_FLOAT = new ValueType2(3, 0);
        ADD_INT = new ValueType2(4, 1);
        SUB_INT = new ValueType2(5, 1);
        MUL_INT = new ValueType2(6, 1);
        DIV_INT = new ValueType2(7, 1);
        MOD_INT = new ValueType2(8, 1);
        POP_INT = new ValueType2(9, 2);
        LOAD_LOCAL = new ValueType2(10, 2);
        STORE_LOCAL = new ValueType2(11, 2);
        PUSH_LONG = new ValueType2(12, 2);
        AND_INT = new ValueType2(13, 2);
        OR_INT = new ValueType2(14, 2);
        XOR_INT = new ValueType2(15, 2);
        OP_SHL = new ValueType2(16, 2);
        SHR_INT = new ValueType2(17, 2);
        NEG_INT = new ValueType2(18, 2);
        NOT_INT = new ValueType2(19, 2);
        CMP_INT = new ValueType2(20, 2);
        INC_INT = new ValueType2(21, 2);
        EXTRA_OP = new ValueType2(22, 3);
    }
}
