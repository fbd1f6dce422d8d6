/*
 * Reads one frame's drawing parameters from a packet and draws the referenced image with them;
 * optional values absent from the packet are stored as -1.
 */
package unnamed;

public class FrameDescriptor extends RenderableBase {
    int yScale;
    int xOffset;
    int xScale;
    int alpha;
    int yOffset;
    int sourceIndex;
    public static int defaultFlags;
    public static int defaultSize;

    @Override
    public final void update(int frame) {
        try {
            AnimationSet2.sets[sourceIndex].getImage(500322216).draw(
                    xOffset,
                    yOffset,
                    xScale,
                    yScale,
                    Client2.renderTarget,
                    0,
                    alpha,
                    (byte) 73);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(
                    ex,
                    StringTable.instance.getString(-12835)
                            + ')');
        }
    }

    FrameDescriptor(PacketBuffer buffer) {
        super(buffer);
        sourceIndex = buffer.readUnsignedShort();
        // Bit 1 enables offsets, bit 2 scales and bit 4 alpha; each pair is read only when its bit
        // is set, so the byte layout depends on flags.
        int flags = buffer.readUnsignedByte();
        if ((flags & 1) != 0) {
            xOffset = buffer.readUnsignedShort();
            yOffset = buffer.readUnsignedShort();
        } else {
            xOffset = -1;
            yOffset = -1;
        }

        if ((flags & 2) != 0) {
            xScale = buffer.readUnsignedShort();
            yScale = buffer.readUnsignedShort();
        } else {
            xScale = -1;
            yScale = -1;
        }

        if ((flags & 4) != 0) {
            int rawValue = buffer.readUnsignedShort();
            // Alpha is the ratio of two shorts scaled by 255, and a nonzero numerator keeps it at
            // least 1: 1 over 300 gives 0 and becomes 1.
            int computedAlpha = 255 * rawValue / buffer.readUnsignedShort();
            if (rawValue > 0 && computedAlpha < 1) {
                computedAlpha = 1;
            }

            alpha = computedAlpha;
        } else {
            alpha = -1;
        }

    }
}
