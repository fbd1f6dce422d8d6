/*
 * Static script and color helpers: a branch that compares two stack values, a command dispatch
 * through the VM's current scope, and a lightness scaler for packed color values.
 */
package unnamed;

public class ColorMath {

    public static int initialValue = 718;
    public static int stepSize = 1;

    /**
     * Throws on any construction, so only the static members are used.
     */
    ColorMath() {
        throw new Error();
    }

    static final void branchIfNotEqual(ScriptVm vm, int dummy) {
        try {
            // Pops two ints; when they differ, pc advances by the offset stored in the constant
            // pool at the current pc.
            vm.intSp -= 2;
            if(vm.intStack[1 + vm.intSp] != vm.intStack[vm.intSp]) {
                vm.pc += vm.constantPool[vm.pc];
            }
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13751) + ')');
        }
    }

    static final void dispatchCommand(ScriptVm commandVm, byte hash) {
        try {
            // useAlternate picks whose entry and owner are executed.
            ModelLookup current = commandVm.useAlternate ? commandVm.alternateScope : commandVm.defaultScope;
            ScriptExecutor.execute(current.entry, current.owner, commandVm, -159729779);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22884) + ')');
        }
    }

    public static final int shadeColor(int color, int factor, int hash) {
        try {
            int s = color & 0x7f;
            // Scales the low seven bits by factor/128. Color 0x1234 has 52 there, and factor 64
            // gives 26, so the result is 0x1200 + 26.
            int l = factor * s >> 7;
            // keep the lightness within 2..126
            if(l < 2) {
                l = 2;
            }
            else if(l > 126) {
                l = 126;
            }
            // Bits 7 to 15 pass through unchanged; bits above 15 are dropped.
            return (color & 0xff80) + l;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21280) + ')');
        }
    }
}
