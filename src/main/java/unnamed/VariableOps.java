/*
 * Cache node carrying a slot and a limit, with two static helpers. resetState replaces
 * Engine2.pool with a new NodeHashTable2 of size 8, sets busyCount to 0 and calls reset on every
 * LightConfig in Engine2.listCache. loadStatic pops a component id and pushes that component's
 * status.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public class VariableOps extends CacheNode {
    int slot;
    int limit;
    VariableOps(final int slot, final int limit) {
        this.slot = slot;
        this.limit = limit;
    }

    public static final void resetState(final short n) {
        try {
            Engine2.pool = new NodeHashTable2(8);
            Engine2.busyCount = 0;
            final Iterator<LightConfig> iterator = ((List<LightConfig>) Engine2.listCache).iterator();
            while (iterator.hasNext()) {
                iterator.next().reset();
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23804) + ')');
        }
    }

    static final void loadStatic(final ScriptVm scriptVm, final short n) {
        try {
            final ObjectDefinition5 component = ScriptOps6.lookupComponent(scriptVm.intStack[--scriptVm.intSp], (byte)(-1));
            scriptVm.intStack[scriptVm.intSp++] = component.status;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22526) + ')');
        }
    }
}
