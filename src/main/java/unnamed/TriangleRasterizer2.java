/*
 * Abstract software sprite drawer for a width by height image surrounded by trim margins, drawing
 * into a SoftwareRaster. setupTriangle treats three points as corners of a parallelogram: an
 * origin and the ends of its two edges. It clips the bounding box to the raster clip and stores
 * the pixel offset and 12-bit texture gradients in static fields. drawQuad and
 * drawTransformedTextured call it and then hand off to a subclass's drawRow or drawSpanLine, which
 * read that static state. The state is shared by all instances, so setup and draw must run back to
 * back. drawTiled repeats drawClipped over an area and then restores the earlier clip.
 */
package unnamed;

public abstract class TriangleRasterizer2 extends SpriteRenderer
{

    int height;
    int width;
    SoftwareRaster target;
    /**
     * Trim margins set by fillRect: the full image is leftMargin + width + rightMargin wide and
     * topMargin + height + bottomMargin tall.
     */
    int topMargin;
    int bottomMargin;
    int leftMargin;
    int rightMargin;
    /**
     * Index of the clipped box's first pixel in the target, computed as row * stride + column.
     */
    static int pixelOffset;
    int[] scratch;
    static int originX;
    static int originY;
    /**
     * spanX and spanY hold min minus max, so they are negative for every box that gets drawn.
     */
    static int spanX;
    static int spanY;
    static int fixedX;
    static int fixedY;
    /**
     * Texture steps per screen pixel in 12-bit fixed point, 4096 per texel.
     */
    static int uGradX;
    static int uGradY;
    static int vGradX;
    static int vGradY;
    static int uStep;
    static int vStep;
    static int uBase;
    static int vBase;
    static int fixedShift = 12;
    static int smallBlock = 4;
    static int largeBlock = 8;
    /**
     * Colour state that drawQuad fills before drawRow; which fields are set depends on mode.
     */
    static int fillColor = 0;
    static int alpha = 0;
    static int red = 0;
    static int green = 0;
    static int blue = 0;
    static int alpha2 = 0;
    static int invAlpha = 0;
    static int invAlpha2 = 0;
    static int blended = 0;
    static int stride;

    @Override
    public final int getClipX()
    {
        // Returns the trimmed width, unlike getSize, which adds both margins.
        return width;
    }

    @Override
    public final int getClipY()
    {
        return height;
    }

    @Override
    public final int getHeight()
    {
        return topMargin + height + bottomMargin;
    }

    @Override
    public abstract void drawClipped(int x, int y, int mode, int color, int blend);

    @Override
    abstract void blit(int srcX, int srcY, int dstX, int dstY, int w, int h, int srcStride, int dstStride);

    abstract void drawSprite(boolean drawPixels, boolean drawDepth, boolean keepDepth, int x, int y,
            float depth, int w, int h, int mode, int color, int blend, int alpha, boolean writeDepth);

    private final boolean setupTriangle(float x0, float y0, float x1, float y1, float x2, float y2)
    {
        // Full image size including margins; it differs from width and height only when some
        // margin is nonzero.
        int totalW = leftMargin + width + rightMargin;
        int totalH = topMargin + height + bottomMargin;
        if (totalW != width || totalH != height) {
            // move the corners inward onto the trimmed image inside the margins
            float dx1 = (x1 - x0) / totalW;
            float dy1 = (y1 - y0) / totalW;
            float dx2 = (x2 - x0) / totalH;
            float dy2 = (y2 - y0) / totalH;
            float sx2 = dx2 * topMargin;
            float sy2 = dy2 * topMargin;
            float sxL = dx1 * leftMargin;
            float syL = dy1 * leftMargin;
            float nxR = -dx1 * rightMargin;
            float nyR = -dy1 * rightMargin;
            float nxB = -dx2 * bottomMargin;
            float nyB = -dy2 * bottomMargin;
            x0 += sxL + sx2;
            y0 += syL + sy2;
            x1 += nxR + sx2;
            y1 += nyR + sy2;
            x2 += sxL + nxB;
            y2 += syL + nyB;
        }
        // Fourth corner of the parallelogram, opposite the first point: x1 + x2 - x0, and likewise
        // for y.
        float fx4 = x2 + (x1 - x0);
        float fy4 = y1 + (y2 - y0);
        float minX, maxX, minY, maxY;
        if (x0 < x1) { minX = x0; maxX = x1; } else { minX = x1; maxX = x0; }
        if (x2 < minX) minX = x2;
        if (fx4 < minX) minX = fx4;
        if (x2 > maxX) maxX = x2;
        if (fx4 > maxX) maxX = fx4;
        if (y0 < y1) { minY = y0; maxY = y1; } else { minY = y1; maxY = y0; }
        if (y2 < minY) minY = y2;
        if (fy4 < minY) minY = fy4;
        if (y2 > maxY) maxY = y2;
        if (fy4 > maxY) maxY = fy4;
        // The box is clamped to the raster's clip rectangle before any span or offset is computed.
        if (minX < target.clipLeft) minX = target.clipLeft;
        if (maxX > target.clipRight) maxX = target.clipRight;
        if (minY < target.clipTop) minY = target.clipTop;
        if (maxY > target.clipBottom) maxY = target.clipBottom;
        float spanWx = minX - maxX;
        // A box emptied by clipping, with min not below max, draws nothing and leaves the static
        // state unchanged.
        if (spanWx >= 0) return false;
        float spanHy = minY - maxY;
        if (spanHy >= 0) return false;
        stride = target.width;
        pixelOffset = (int) ((int) minY * stride + minX);
        float det1 = (x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0);
        // det2 equals -det1, the same signed area with the opposite sign.
        float det2 = (x2 - x0) * (y1 - y0) - (y2 - y0) * (x1 - x0);
        uGradX = (int) ((y2 - y0) * 4096f * width / det1);
        vGradX = (int) ((y1 - y0) * 4096f * height / det2);
        uGradY = (int) ((x2 - x0) * 4096f * width / det2);
        vGradY = (int) ((x1 - x0) * 4096f * height / det1);
        // Offset from the quad centre to the first pixel centre in 1/16 pixel units: minX 10 with
        // centre x 20 gives 160 + 8 - 320 = -152.
        fixedX = (int) (minX * 16f + 8f - (x0 + x1 + x2 + fx4) / 4f * 16f);
        fixedY = (int) (minY * 16f + 8f - (y0 + y1 + y2 + fy4) / 4f * 16f);
        // Texture coordinates start from the image centre in 12-bit fixed point: width 64 gives 32
        // << 12 = 131072 before the offset term, whose >> 4 removes the 1/16 scale.
        uBase = (width >> 1 << 12) + (fixedY * uGradY >> 4);
        vBase = (height >> 1 << 12) + (fixedY * vGradY >> 4);
        uStep = fixedX * uGradX >> 4;
        vStep = fixedX * vGradX >> 4;
        originX = (int) minX;
        spanX = (int) spanWx;
        originY = (int) minY;
        spanY = (int) spanHy;
        return true;
    }

    @Override
    final void drawQuad(float x0, float y0, float x1, float y1, float x2, float y2,
            int mode, int color, int variant, int p8)
    {
        // A disposed target is rejected before any static state changes.
        if (target.isDisposed())
            throw new IllegalStateException();
        if (setupTriangle(x0, y0, x1, y1, x2, y2)) {
            fillColor = color;
            // Mode 1 needs only fillColor; modes 0, 2 and 3 also get alpha and 256 - alpha.
            if (mode != 1) {
                alpha = color >>> 24;
                invAlpha = 256 - alpha;
                if (mode == 0) {
                    red = (color & 0xFF0000) >> 16;
                    green = (color & 0xFF00) >> 8;
                    blue = color & 0xFF;
                } else if (mode == 2) {
                    alpha2 = color >>> 24;
                    invAlpha2 = 256 - alpha2;
                    // Scales each RGB channel by 256 - alpha with packed multiplies; alpha 0x80
                    // gives 128 and halves every channel, so red 0xFF becomes 0x7F.
                    blended = ((color & 0xFF00FF) * invAlpha2 & ~0xFF00FF
                            | (color & 0xFF00) * invAlpha2 & 0xFF0000) >>> 8;
                }
            }
            // Modes 0 to 3 each accept variants 0 to 2, passed on as drawRow(mode, variant); any
            // other mode or variant draws nothing.
            if (mode == 1) {
                if (variant == 0) drawRow(1, 0);
                else if (variant == 1) drawRow(1, 1);
                else if (variant == 2) drawRow(1, 2);
            } else if (mode == 0) {
                if (variant == 0) drawRow(0, 0);
                else if (variant == 1) drawRow(0, 1);
                else if (variant == 2) drawRow(0, 2);
            } else if (mode == 3) {
                if (variant == 0) drawRow(3, 0);
                else if (variant == 1) drawRow(3, 1);
                else if (variant == 2) drawRow(3, 2);
            } else if (mode == 2) {
                if (variant == 0) drawRow(2, 0);
                else if (variant == 1) drawRow(2, 1);
                else if (variant == 2) drawRow(2, 2);
            }
        }
    }

    abstract void drawRow(int row, int bufferIdx);

    abstract void drawSpanLine(int[] spans, int[] bufferB, int srcX, int srcY);

    @Override
    public final void fillRect(int left, int top, int right, int bottom)
    {
        // Stores the trim margins in the order left, top, right, bottom; size queries and
        // setupTriangle read them.
        leftMargin = left;
        topMargin = top;
        rightMargin = right;
        bottomMargin = bottom;
    }

    @Override
    public final void setPixels(int[] pixels)
    {
        // Writes the margins into the first four elements in order left, top, right, bottom, so
        // the array needs length of at least 4.
        pixels[0] = leftMargin;
        pixels[1] = topMargin;
        pixels[2] = rightMargin;
        pixels[3] = bottomMargin;
    }

    @Override
    final void drawTransformedTextured(float x0, float y0, float x1, float y1, float x2, float y2,
            int mode, BlendSource textureData, int spanX, int spanY)
    {
        if (target.isDisposed())
            throw new IllegalStateException();
        if (setupTriangle(x0, y0, x1, y1, x2, y2)) {
            // textureData must be an InstructionHandlers; any other type makes the cast throw
            // ClassCastException.
            InstructionHandlers handlers = (InstructionHandlers) textureData;
            drawSpanLine(handlers.inputs, handlers.outputs,
                    TriangleRasterizer2.originX - spanX,
                    -spanY - (TriangleRasterizer2.spanY - TriangleRasterizer2.originY));
        }
    }

    @Override
    public abstract void drawTextured(int x, int y, BlendSource mask, int maskX, int maskY);

    @Override
    public final void drawTiled(int x, int y, int w, int h, int mode, int color, int blend)
    {
        if (target.isDisposed())
            throw new IllegalStateException();
        // Allocated once per instance and reused to hold the clip values across the tiling.
        if (scratch == null)
            scratch = new int[4];
        target.loadPalette(scratch);
        // Keeps the current left and top clip and narrows right and bottom to the tiled area.
        target.setClipRect(target.clipLeft, target.clipTop, x + w, y + h);
        int tileW = getSize();
        int tileH = getHeight();
        // Ceiling division covers partial tiles: w 100 with tile width 32 gives 4 columns, the
        // last one cut by the clip.
        int cols = (w + tileW - 1) / tileW;
        int rows = (h + tileH - 1) / tileH;
        for (int row = 0; row < rows; row++) {
            int rowOffset = row * tileH;
            for (int col = 0; col < cols; col++)
                drawClipped(x + col * tileW, y + rowOffset, mode, color, blend);
        }
        // Restores the four values captured into scratch before the loop.
        target.setDrawArea(scratch[0], scratch[1], scratch[2], scratch[3]);
    }

    @Override
    public int getSize()
    {
        return leftMargin + width + rightMargin;
    }

    TriangleRasterizer2(SoftwareRaster tgt, int w, int h)
    {
        target = tgt;
        width = w;
        height = h;
    }
}
