package unnamed;

public class ParameterNode extends Operation {
    // The {@link HandlerList} given at construction.
    HandlerList handlers;
    // Type byte read from the buffer.
    byte kind;
    // Slot index read from the buffer; -1 until read.
    int slot;
    public static int canvasHeight;

    // Reads the slot index (unsigned short) and kind (byte) from {@code buffer}.
    @Override
    final void decode(PacketBuffer buffer, int unused) {
        try {
            // Slot is read before kind, and this order must match the buffer layout. After a read,
            // slot is 0 to 65535, never -1.
            this.slot = buffer.readUnsignedShort();
            this.kind = buffer.readByte();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10432) + ')');
        }
    }

    ParameterNode(HandlerList handlers) {
        this.handlers = handlers;
        this.slot = -1;
    }

    // Writes this node's slot and kind into the given table.
    @Override
    final void apply(DataTable target, byte unused) {
        try {
            // If decode has not run, slot is still -1 when it is written here.
            target.setEntryFlag(this.slot, this.kind, (byte)-101);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10535) + ')');
        }
    }
}
