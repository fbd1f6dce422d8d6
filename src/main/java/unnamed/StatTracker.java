/*
 * Extends ArrayTable and holds two static helpers: one raises counters and rebuilds palettes on
 * request, and one pops two script ints into Client2 state.
 */
package unnamed;

public class StatTracker extends ArrayTable {

    public static ResourceCache3 counters;

    StatTracker() {
    }

    public static final void incrementCounters(boolean incrementFirst, boolean incrementSecond, int opaque) {
        try {
            // The two flags are handled separately, so both may apply, and the first always runs
            // before the second.
            if (incrementFirst) {
                ScriptHandlers.stackPointer++;
                UiComponent.buildColorPalette(-1915881134);
            }
            if (incrementSecond) {
                ScriptHandlers.counter++;
                RecordStore.initPalette((byte) 1);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(4814) + ')');
        }
    }

    static final void popTwoIntoState(ScriptVm vm, byte opaque) {
        try {
            // Pops two ints; the deeper one goes to stateA and the top one to stateB.
            vm.intSp -= 2;
            Client2.stateA = vm.intStack[vm.intSp];
            Client2.stateB = vm.intStack[1 + vm.intSp];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20054) + ')');
        }
    }
}
