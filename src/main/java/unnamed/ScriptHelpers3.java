/*
 * Holds static counters and flags, a string hash and two script VM operations. The class is never
 * instantiated, because its constructor throws.
 */
package unnamed;

public class ScriptHelpers3 {
    static int pendingCount;
    public static boolean isReady;
    static ScriptOps2 cacheBuffer;
    static LevelConstant stateRecord;
    static int append;
    static int activeCount;

    ScriptHelpers3() {
        throw new Error();
    }

    static final void pushComponentId(ScriptVm vm, int id) {
        try {
            // useAlternate selects alternateScope over defaultScope, and the id of the chosen
            // scope's entry is pushed.
            ObjectDefinition5 def = (vm.useAlternate ? vm.alternateScope : vm.defaultScope).entry;
            vm.intStack[(vm.intSp)++] = def.id;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19408) + ')');
        }
    }

    static {
        pendingCount = 0;
        append = 3;
        activeCount = 0;
    }

    public static final int hashString(CharSequence str, byte seed) {
        try {
            int len = str.length();
            int value = 0;
            for (int i = 0; i < len; ++i) {
                // -value + (value << 5) equals 31 × value, the same formula as String.hashCode,
                // and int overflow wraps. For example, "ab" gives 97, then 31 × 97 + 98 = 3105; an
                // empty sequence gives 0.
                value = -value + (value << 5) + str.charAt(i);
            }
            return value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15972) + ')');
        }
    }

    static final void applyUnaryOp(ScriptVm vm, int id) {
        try {
            int operand = vm.intStack[--vm.intSp];
            vm.intStack[(vm.intSp)++] = IntState.owner2.handler.computeMode(operand, 1352882135);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(15992) + ')');
        }
    }
}
