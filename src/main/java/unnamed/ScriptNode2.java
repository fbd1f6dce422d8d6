/*
 * Cache node holding a priority, an owning runner, a count and a visibility flag set by the
 * constructor; active, dirty and locked start false. A static VM handler forwards a popped
 * component to SynthTone.setCoords.
 */
package unnamed;

public class ScriptNode2 extends CacheNode {
    int priority;
    ScriptRunner4 owner;
    int count4;
    boolean visibleFlag;

    final static void invokeUi(ScriptVm vm, byte b) {
        try {
            int componentId = vm.intStack[--vm.intSp];
            ObjectDefinition5 container = ScriptOps6.lookupComponent(componentId, (byte) 49);
            // componentId >> 16 takes the upper bits as the shared-slot index, so id 0x00050003
            // uses slot 5.
            SynthTone.setCoords(container, ModelCache6.sharedSlots[componentId >> 16], vm, (byte) -38);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(
                e,
                StringTable.instance.getString(8625) + ')');
        }
    }

    boolean active;
    boolean dirty;
    boolean locked;
    ScriptNode2(int priority, ScriptRunner4 owner, int count, boolean visible) {
        this.priority = priority;
        this.owner = owner;
        this.count4 = count;
        this.visibleFlag = visible;
    }
}
