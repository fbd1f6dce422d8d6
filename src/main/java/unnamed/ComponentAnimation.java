package unnamed;

/** Queues a component's model animation change (change kind 5, applied by ZoneUpdateDispatcher). */
public class ComponentAnimation {

    static final void set(int componentHash, int animId, byte unused) {
        LinkableEntry entry = ScriptOps10.getCachedKey(5, componentHash);
        entry.markPending((byte) 80);
        entry.depth = animId;
    }
}
