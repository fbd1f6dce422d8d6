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
            // Reads left and top as shorts, then height and width as unsigned bytes (0 to 255).
            // The order must match the sender.
            this.left = buffer.readShort(-10);
            this.top = buffer.readShort(-38);
            this.height = buffer.readUnsignedByte();
            this.width = buffer.readUnsignedByte();
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10467) + ')');
        }
    }

    @Override
    final void apply(final DataTable n, final byte b) {
        try {
            n.setBitsProperty(this.left, this.top, this.height, this.width, 183101291);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10612) + ')');
        }
    }

    ViewRegion(final HandlerList owner) {
        this.owner = owner;
    }

    static final int interpolate(final int n, final int n2, final int n3, final int n4, final byte b) {
        try {
            // Blends n toward n2 with a 16.16 weight w = (65536 - TrigTable.values[8192*n3/n4]) >>
            // 1. A table value of 0 gives 32768, so 0 and 100 blend to 50. An n4 of 0 throws.
            final int n5 = 65536 - TrigTable.values[8192 * n3 / n4] >> 1;
            return (n5 * n2 >> 16) + ((65536 - n5) * n >> 16);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(25016) + ')');
        }
    }
}
