/*
 * Works like ComponentOffset with kind 11: the pending entry's depth and rows take x and y, and
 * its columns is left unchanged.
 */
package unnamed;

/** Queues a component's position change (change kind 11, applied by ZoneUpdateDispatcher). */
public class ComponentPosition {

    static final void set(int componentHash, int x, int y, byte unused) {
        LinkableEntry entry = ScriptOps10.getCachedKey(11, componentHash);
        entry.markPending((byte) 80);
        entry.depth = x;
        entry.rows = y;
    }
}
