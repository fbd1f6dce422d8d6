/*
 * Fetches the cached change entry for kind 10 and this component, marks it pending, then stores
 * offsetX, offsetY and roll in depth, rows and columns.
 */
package unnamed;

/**
 * Queues a component's model offset and roll change (change kind 10, applied by
 * ZoneUpdateDispatcher).
 */
public class ComponentOffset {

    static final void set(int componentId, int offsetX, int offsetY, int roll, int unused) {
        LinkableEntry entry = ScriptOps10.getCachedKey(10, componentId);
        entry.markPending((byte) 80);
        entry.depth = offsetX;
        entry.rows = offsetY;
        entry.columns = roll;
    }
}
