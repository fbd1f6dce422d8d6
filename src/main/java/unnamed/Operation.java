/*
 * Defines a data-table update step in two phases: a subclass reads its fields from the packet in
 * decode and uses them in apply, so decode must run first on each instance.
 */
package unnamed;

/**
 * One step of a data-table update: decode reads its payload from the packet, apply makes the
 * change on a table.
 */
public abstract class Operation extends CacheNode {

    abstract void decode(PacketBuffer buffer, int unused);

    abstract void apply(DataTable table, byte unused);

    Operation() {
    }
}
