/*
 * Wraps an int code, with three shared instances for codes 0, 1 and 2. The static methods are
 * script VM handlers that read operands from the constant pool or the int stack, look values up in
 * region, component or definition stores, and push results or pass the VM on.
 */
package unnamed;

public class ScriptOp {

    int code;

    static ScriptOp FLAG_ZERO = new ScriptOp(0);

    static ScriptOp FLAG_ONE;

    static ScriptOp FLAG_TWO;

    ScriptOp(int value) {
        code = value;
    }

    static final void pushMapValue(ScriptVm vm, int opaque) {
        try {
            // Reads the operand from the constant pool at the current pc without moving pc.
            int id = vm.constantPool[vm.pc];
            ConfigDefinition config = MovementPath.regionStore.get(id, -1387183809);
            if (config == null) {
                // An unknown id fails here, and the catch below wraps the exception.
                throw new RuntimeException();
            }
            else {
                // Puts regionId in the upper 16 bits and ORs sizeX into the lower ones; for
                // example, regionId 3 and sizeX 5 give 196613.
                Integer value = vm.dataTable.getBitsProperty(Client2.session.regionId << 16 | config.sizeX, config.sizeY, config.sizeZ, -1943222730);
                int result;
                // A missing property pushes 0, so it cannot be told apart from a stored 0.
                if (value == null) {
                    result = 0;
                }
                else {
                    result = value;
                }
                vm.intStack[vm.intSp++] = result;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19812) + ')');
        }
    }

    static final void runScriptBlock(ScriptVm vm, byte opaque) {
        try {
            ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            OpcodeHandlers3.setFlag(scope.entry, scope.owner, vm, (byte) 57);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10668) + ')');
        }
    }

    static final void popAndDispatch(ScriptVm vm, byte opaque) {
        try {
            int value = vm.intStack[--vm.intSp];
            // The upper 16 bits of the popped value select the shared slot; for example,
            // 0x00050003 uses sharedSlots[5], while the whole value selects the component.
            GameApplet.popStackValue(ScriptOps6.lookupComponent(value, (byte) 62), ModelCache6.sharedSlots[value >> 16], vm, 1932699563);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13208) + ')');
        }
    }

    static final void pushBooleanFlag(ScriptVm vm, int opaque) {
        try {
            int id = vm.intStack[--vm.intSp];
            ItemDef def = RenderHost.platform.getDefinition(id);
            // Pushes the definition's flag as 1 or 0.
            vm.intStack[vm.intSp++] = def.flagged ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16849) + ')');
        }
    }

    static {
        FLAG_ONE = new ScriptOp(1);
        FLAG_TWO = new ScriptOp(2);
    }
}
