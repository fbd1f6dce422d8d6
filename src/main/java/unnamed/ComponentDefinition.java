/*
 * A renderable record decoded from a PacketBuffer, plus static helpers that send a value over the
 * client connection and touch cached entries by key.
 */
package unnamed;

public class ComponentDefinition extends RenderableBase {
    int kind;
    int index;
    String label;
    int limit;
    int minValue;

    ComponentDefinition(PacketBuffer buffer) {
        // The superclass reads its part first, then the fields follow in fixed order: two unsigned
        // shorts, a string, an int and an unsigned short. Reordering these reads misaligns every
        // later value.
        super(buffer);
        this.kind = buffer.readUnsignedShort();
        this.index = buffer.readUnsignedShort();
        this.label = buffer.readCString(2_035_314_126);
        this.limit = buffer.readInt(53);
        this.minValue = buffer.readUnsignedShort();
    }

    @Override
    public final void update(int dummy) {
        try {
            // Tile flags are read at Viewport.plane at update time, not when the data is decoded.
            AudioConfig.apply(Viewport.plane, this.kind, this.index, ScriptOpcodes2.getTileFlags(this.kind, this.index, Viewport.plane, -1944886078), this.minValue, this.limit, this.label, 1_123_266_965);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(-12848) + ')'));
        }
    }

    static final void refreshInventory(byte dummy) {
        try {
            // Builds a packet of EntityType.type33 on the connection's output queue, writes
            // Client2.currentValue into it, then enqueues it on Client2.connection.
            ViewLayout layout = Transform2.createBuffer(EntityType.type33, Client2.connection.outputQueue, (byte) 17);
            layout.renderer.write(Client2.currentValue, -1_112_529_192);
            Client2.connection.enqueue(layout, (byte) -106);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(-13718) + ')'));
        }
    }

    public static final void playSound(int id, byte dummy) {
        try {
            // Fetches the entry stored under 16 and id through getCachedKey and updates its
            // expiry.
            ScriptOps10.getCachedKey(16, id).updateExpiry(-2_024_208_824);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(14355) + ')'));
        }
    }

    static final void configureTimer(int low, int high, int depth, int rows, int dummy) {
        try {
            // The two ints form one 64-bit key with high in the upper half, so high 1 and low 5
            // give 4294967301.
            LinkableEntry entry = ScriptOps10.getCachedKey(18, ((long) high << 32) | low);
            // The entry is marked pending before depth and rows are stored on it.
            entry.markPending((byte) 25);
            entry.depth = depth;
            entry.rows = rows;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(-11635) + ')'));
        }
    }
}
