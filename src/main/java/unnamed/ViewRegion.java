/*
 * Operation that reads a rectangle from a PacketBuffer and applies it to a DataTable through
 * setBitsProperty; apply forwards only the fields that decode filled, so decode must run first. A
 * static helper blends two ints along a curve taken from TrigTable.cosine16.
 */
package unnamed;

public class ViewRegion extends Operation {
    int width;
    int height;
    HandlerList owner;
    int top;
    int left;

    @Override
    final void decode(final PacketBuffer buffer, final int n) {
        try {
            this.left = buffer.readShort(-10);
            // left and top are read as shorts, then height before width as unsigned bytes from 0
            // to 255, in the order they arrive in the buffer.
            this.top = buffer.readShort(-38);
            this.height = buffer.readUnsignedByte();
            this.width = buffer.readUnsignedByte();
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10467) + ')');
        }
    }

    @Override
    final void apply(final DataTable table, final byte b) {
        try {
            // The arguments keep the decoded order: left, top, height, width.
            table.setBitsProperty(this.left, this.top, this.height, this.width, 183101291);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10612) + ')');
        }
    }

    ViewRegion(final HandlerList owner) {
        this.owner = owner;
    }

    static final int interpolate(final int from, final int to, final int offset, final int size, final byte b) {
        try {
            // Blends from toward to with the 16.16 weight (65536 -
            // TrigTable.cosine16[8192*offset/size]) >> 1. A table value of 0 gives 32768, so 0 and
            // 100 blend to 50. A size of 0 throws.
            final int weight = 65536 - TrigTable.cosine16[8192 * offset / size] >> 1;
            return (weight * to >> 16) + ((65536 - weight) * from >> 16);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(25016) + ')');
        }
    }
}
