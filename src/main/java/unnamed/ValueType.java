/*
 * Defines 37 fixed instances with codes 0 to 36, created once during class initialisation, and
 * getAll lists them. The other methods are static script handlers that pop operands from a
 * ScriptVm int stack and push int results. There is also an inclusive opcode range check and a
 * decoder that splits a flat int array into Offset records of four values each.
 */
package unnamed;

public class ValueType {

    public static ValueType TYPE_24;
    public static ValueType TYPE_8;
    public static ValueType TYPE_2;
    public static ValueType TYPE_3;
    public static ValueType TYPE_16;
    public static ValueType TYPE_5;
    public static ValueType TYPE_6;
    public static ValueType TYPE_10;
    public static ValueType TYPE_35;
    public static ValueType TYPE_9;
    /**
     * TYPE_0 and TYPE_1 are built by their own initialisers, which run in textual order ahead of
     * the static block; until that block runs, every other constant is still null.
     */
    public static ValueType TYPE_0 = new ValueType(0);
    public static ValueType TYPE_11;
    public static ValueType TYPE_1 = new ValueType(1);
    public static ValueType TYPE_13;
    public static ValueType TYPE_14;
    public static ValueType TYPE_15;
    public static ValueType TYPE_29;
    public static ValueType TYPE_17;
    public static ValueType TYPE_18;
    public static ValueType TYPE_20;
    public static ValueType TYPE_22;
    public static ValueType TYPE_21;
    public static ValueType TYPE_12;
    public static ValueType TYPE_31;
    public static ValueType TYPE_7;
    public static ValueType TYPE_25;
    public static ValueType TYPE_26;
    public static ValueType TYPE_27;
    public static ValueType TYPE_28;
    public static ValueType TYPE_30;
    public static ValueType TYPE_4;
    public static ValueType TYPE_23;
    public static ValueType TYPE_19;
    public static ValueType TYPE_36;
    public static ValueType TYPE_34;
    public static ValueType TYPE_33;
    public static ValueType TYPE_32;
    /**
     * Fixed at construction and returned by getCode.
     */
    int code;
    /**
     * Holds -1 once class initialisation finishes.
     */
    static int count;

    static {
        TYPE_2 = new ValueType(2);
        TYPE_3 = new ValueType(3);
        TYPE_4 = new ValueType(4);
        TYPE_5 = new ValueType(5);
        TYPE_6 = new ValueType(6);
        TYPE_7 = new ValueType(7);
        TYPE_8 = new ValueType(8);
        TYPE_9 = new ValueType(9);
        TYPE_10 = new ValueType(10);
        TYPE_11 = new ValueType(11);
        TYPE_12 = new ValueType(12);
        TYPE_13 = new ValueType(13);
        TYPE_14 = new ValueType(14);
        TYPE_15 = new ValueType(15);
        TYPE_16 = new ValueType(16);
        TYPE_17 = new ValueType(17);
        TYPE_18 = new ValueType(18);
        TYPE_19 = new ValueType(19);
        TYPE_20 = new ValueType(20);
        TYPE_21 = new ValueType(21);
        TYPE_22 = new ValueType(22);
        TYPE_23 = new ValueType(23);
        TYPE_24 = new ValueType(24);
        TYPE_25 = new ValueType(25);
        TYPE_26 = new ValueType(26);
        TYPE_27 = new ValueType(27);
        TYPE_28 = new ValueType(28);
        TYPE_29 = new ValueType(29);
        TYPE_30 = new ValueType(30);
        TYPE_31 = new ValueType(31);
        TYPE_32 = new ValueType(32);
        TYPE_33 = new ValueType(33);
        TYPE_34 = new ValueType(34);
        TYPE_35 = new ValueType(35);
        TYPE_36 = new ValueType(36);
        count = -1;
    }

    ValueType(int code) {
        this.code = code;
    }

    /**
     * Every type, in code order: index equals code.
     */
    static final ValueType[] getAll(byte unused) {
        // A new array is built on each call, so a caller can change it without altering the
        // constants.
        return new ValueType[]{TYPE_0, TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6, TYPE_7, TYPE_8, TYPE_9, TYPE_10, TYPE_11, TYPE_12, TYPE_13, TYPE_14, TYPE_15, TYPE_16, TYPE_17, TYPE_18, TYPE_19, TYPE_20, TYPE_21, TYPE_22, TYPE_23, TYPE_24, TYPE_25, TYPE_26, TYPE_27, TYPE_28, TYPE_29, TYPE_30, TYPE_31, TYPE_32, TYPE_33, TYPE_34, TYPE_35, TYPE_36};
    }

    public final int getCode(int unused) {
        try {
            return code;
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8928) + ')');
        }
    }

    /**
     * Pops an index and pushes 1 if that entry's layer is 5, else 0, so the stack depth is
     * unchanged.
     */
    static final void pushIsType5(ScriptVm vm, int unused) {
        try {
            int index = vm.intStack[--vm.intSp];
            // An index outside Client2.indexEntries throws ArrayIndexOutOfBoundsException, and a null
            // entry throws NullPointerException; both are rethrown wrapped.
            IndexEntry type = Client2.indexEntries[index];
            int value = type.getLayer(-574288948);
            vm.intStack[vm.intSp++] = value == 5 ? 1 : 0;
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17618) + ')');
        }
    }

    static final void invokeOp(ObjectDefinition5 object, ScriptVm vm, byte unused) {
        try {
            // The metrics are fetched before anything is popped, so a failure here leaves the int
            // stack untouched.
            TextMetrics metrics = object.getMetrics(Definition.loader, Client2.fontLoader, (byte) 88);

            // Operands come off in reverse push order: if a script pushed size 10 then number 20,
            // number is 20 and size is 10; two pops and one push shrink the stack by one.
            int number = vm.intStack[--vm.intSp];
            int size = vm.intStack[--vm.intSp];

            int result = metrics.charIndexAt(object.text, object.width, object.lineSpacing, size, number, ParticleLoader.pixelBuffers, (byte) -62);
            vm.intStack[vm.intSp++] = result;
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17303) + ')');
        }
    }

    public static final boolean isInRange(int value, int delta) {
        try {
            // Both ends are inclusive: with opcodes 10 and 20, the values 10 and 20 give true and
            // 21 gives false; if PUSH_LONG's opcode exceeded SHR_INT's, every value would give
            // false.
            if (value >= ValueType2.PUSH_LONG.opcode && value <= ValueType2.SHR_INT.opcode)
                return true;

            return false;
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(24607) + ')');
        }
    }

    /**
     * Pops one value and pushes nothing, so the stack shrinks by one.
     */
    static final void commitValue(ScriptVm vm, int unused) {
        try {
            // Keeps the current mode and passes the popped value as the second argument, before
            // saveOptions runs.
            IntState.owner2.process(IntState.owner2.mode, vm.intStack[--vm.intSp], -800925761);
            ScriptRuntime.saveOptions(656179282);
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9692) + ')');
        }
    }

    public static final Offset[] unpackEntries(PackedIntSource source, short unused) {
        try {
            int[] values = source.getValues();

            // every entry takes four consecutive values
            Offset[] offsets = new Offset[values.length >> 2];
            for (int index = 0; index < offsets.length; index++) {
                Offset offset = new Offset();
                offsets[index] = offset;

                // Each group is stored as x, z, y, then tempValue; entry 1 reads values 4 to 7.
                offset.x = values[index << 2];
                offset.z = values[(index << 2) + 1];
                offset.y = values[(index << 2) + 2];
                offset.tempValue = values[(index << 2) + 3];
            }

            return offsets;
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7309) + ')');
        }
    }

}
