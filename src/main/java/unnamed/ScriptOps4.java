/*
 * Defines a LinkNode subtype with plain int and String fields, together with static script
 * operations that push values onto a ScriptVm's stacks or refresh a cached key's expiry.
 */
package unnamed;

public class ScriptOps4 extends LinkNode {

    int color;
    int height;
    int depth;
    int offset;
    int expiryTick;
    int flags;
    String label;
    static int counter;

    ScriptOps4() {
    }

    static final void lookupString(ScriptVm vm, int guard) {
        try {
            // A string is popped from the object stack and then an archive id from the int stack.
            // The text width that the loaded TextMetrics measures for that string is pushed back.
            String text = (String) vm.objectStack[--vm.objectSp];
            int archiveId = vm.intStack[--vm.intSp];
            TextMetrics metrics = PoolNode.loadArchive(MapObjectDef.sharedSprite, archiveId, 0, (byte) 11);
            vm.intStack[vm.intSp++] = metrics.measureWidth(text, ParticleLoader.pixelBuffers, 1319235613);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11272) + ')');
        }
    }

    static final void pushDefault(ScriptVm vm, int guard) {
        try {
            vm.intStack[vm.intSp++] = MapObjectDef.sharedFlags;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9607) + ')');
        }
    }

    public static final void sendPacket(int slot, byte guard) {
        try {
            // Refreshes the expiry of the cached key found for type 3 and the given slot.
            ScriptOps10.getCachedKey(3, slot).updateExpiry(-813557087);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11405) + ')');
        }
    }
}
