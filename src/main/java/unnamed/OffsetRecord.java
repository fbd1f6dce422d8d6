package unnamed;

public class OffsetRecord extends Operation {

    long offset;
    int count;
    String name;
    HandlerList parent;

    OffsetRecord(HandlerList list) {
        parent = list;
        // -1 means no offset was present, and encode passes it on unchanged.
        offset = -1L;
        name = null;
        count = 0;
    }

    @Override
    final void decode(PacketBuffer buffer, int i) {
        try {
            // 255 marks an absent offset; otherwise rewind and read it
            if (buffer.readUnsignedByte() != 255) {
                // The peeked byte is the first of the eight offset bytes. An offset whose first
                // byte is 255 therefore cannot be written, because it reads as absent.
                buffer.position--;
                offset = buffer.readLong40((short) 27016);
            }
            name = buffer.readNullableString(-517364695);
            count = buffer.readUnsignedShort();
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-10474) + ')');
        }
    }

    @Override
    final void apply(DataTable table, byte b) {
        try {
            table.appendEntry(name, offset, count, -783761378);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-10359) + ')');
        }
    }
}
