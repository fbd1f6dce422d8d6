package unnamed;

/** Queues a component's model offset change (change kind 10, applied by ZoneUpdateDispatcher). */
public class ComponentOffset {

    static final void set(int componentId, int offsetX, int offsetY, int offsetZ, int unused) {
        LinkableEntry entry = ScriptOps10.getCachedKey(10, componentId);
        entry.markPending((byte) 80);
        entry.depth = offsetX;
        entry.rows = offsetY;
        entry.columns = offsetZ;
    }
}
