/*
 * Defines five fixed OpcodeType constants, each pairing a typeId from 0 to 4 with a sizeValue, and
 * adds three static script operations on a ScriptVm int stack. Two of the operations pop a
 * component id and pass the component and its slot array to a setter, and the third pushes one
 * polled event value.
 */
package unnamed;

public class OpcodeType {

    /**
     * Instance with {@link #typeId} {@code 0}.
     */
    public static OpcodeType ZERO = new OpcodeType(0, 104);

    /**
     * Instance with {@link #typeId} {@code 1}.
     */
    static OpcodeType ONE = new OpcodeType(1, 120);

    /**
     * Instance with {@link #typeId} {@code 2}.
     */
    static OpcodeType TWO = new OpcodeType(2, 136);

    /**
     * Instance with {@link #typeId} {@code 3}.
     */
    static OpcodeType THREE = new OpcodeType(3, 168);

    /**
     * Instance with {@link #typeId} {@code 4}.
     */
    static OpcodeType FOUR = new OpcodeType(4, 72);

    /**
     * Equals the constant's position in declaration order; resetSettings stores ZERO's typeId as a
     * setting value.
     */
    public int typeId;

    /**
     * Does not grow with typeId; FOUR has the smallest value, 72.
     */
    public int sizeValue;

    public static int counter;

    OpcodeType(int typeId, int sizeValue) {
        this.typeId = typeId;
        this.sizeValue = sizeValue;
    }

    /**
     * Pops a component id rather than pushing anything; its high 16 bits pick the sharedSlots
     * entry passed to setTextSlot.
     */
    static final void pushStackValue(ScriptVm vm, int ignoredParam) {
        try {
            int componentId = vm.intStack[--vm.intSp];
            TierSlot.setTextSlot(ScriptOps6.lookupComponent(componentId, (byte) -37), ModelCache6.sharedSlots[componentId >> 16], vm, 2137737023);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13034) + ')');
        }
    }

    static final void pushFirstValue(ScriptVm vm, int ignoredParam) {
        try {
            // Grows the stack by one with whatever poll returns.
            vm.intStack[vm.intSp++] = vm.eventSink.poll((byte) 33);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17884) + ')');
        }
    }

    static final void pushSecondValue(ScriptVm vm, short ignoredParam) {
        try {
            // Like pushStackValue, this pops a component id and lets setZoneText read any further
            // operands from the vm.
            int componentId = vm.intStack[--vm.intSp];
            TileKey2.setZoneText(ScriptOps6.lookupComponent(componentId, (byte) 51), ModelCache6.sharedSlots[componentId >> 16], vm, 788007280);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17551) + ')');
        }
    }
}
