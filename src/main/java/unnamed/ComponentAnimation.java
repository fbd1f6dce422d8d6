/*
 * Fetches the cached change entry for kind 5 and the component hash, marks it pending, then stores
 * the animation id in its depth field.
 */
package unnamed;

/** Queues a component's model animation change (change kind 5, applied by ZoneUpdateDispatcher). */
public class ComponentAnimation {

    static final void set(int componentHash, int animId, byte unused) {
        LinkableEntry entry = ScriptOps10.getCachedKey(5, componentHash);
        entry.markPending((byte) 80);
        // 65535 is the packet's "none", which the kind-5 consumer reads as -1.
        entry.depth = animId == 65535 ? -1 : animId;
    }
}
