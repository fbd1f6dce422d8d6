/*
 * Draws font glyphs from per-character byte masks into a SoftwareRaster's pixel array, and treats
 * a zero mask byte as transparent. drawChar clips the glyph rectangle to the raster's clip bounds
 * and then uses the solid-colour or palette-indexed row blitter. drawGlyph does the same clipping,
 * but when a BlendSource is given it uses variants that also limit each row to a span taken from
 * that shape. The per-character arrays are filled in the constructor and indexed by the character
 * code.
 */
package unnamed;

public class MaskedSpriteBlitter extends AbstractTextRenderer {

    /**
     * Target raster: its pixels, width and clip edges are read on every draw.
     */
    SoftwareRaster clipBounds;

    /**
     * Vertical offset per character, taken from each sprite's offsetTop and added to y when
     * drawing.
     */
    int[] maskedXs;

    /**
     * Glyph height per character, taken from the heights argument.
     */
    int[] maskedYs;

    /**
     * Palette that maps non-zero mask bytes to colours in indexed mode; it comes from the first
     * sprite and is shared by all characters.
     */
    int[] lineOffsets;

    /**
     * Mask bytes per character, stored row by row with lineWidths[ch] bytes per row.
     */
    byte[][] alphaRows;

    /**
     * Horizontal offset per character, taken from each sprite's offsetLeft and added to x.
     */
    int[] rowStrides;

    /**
     * Glyph width per character, which is also the row length of its mask.
     */
    int[] lineWidths;

    private final void blitRowsSolid(byte[] mask, int[] dest, int color, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep) {
        // Counters run from a negative value up to zero, and each row is split into groups of four
        // pixels plus a remainder; for example, width 10 gives 2 groups and 2 leftover pixels.
        int blocks = -(width >> 2);
        int remainder = -(width & 0x3);
        for (int row = -height; row < 0; row++) {
            for (int block = blocks; block < 0; block++) {
                if (mask[srcIndex++] != 0) {
                    dest[destIndex++] = color;
                }
                else {
                    destIndex++;
                }
                if (mask[srcIndex++] != 0) {
                    dest[destIndex++] = color;
                }
                else {
                    destIndex++;
                }
                if (mask[srcIndex++] != 0) {
                    dest[destIndex++] = color;
                }
                else {
                    destIndex++;
                }
                if (mask[srcIndex++] != 0) {
                    dest[destIndex++] = color;
                }
                else {
                    destIndex++;
                }
            }
            for (int rest = remainder; rest < 0; rest++) {
                if (mask[srcIndex++] != 0) {
                    dest[destIndex++] = color;
                }
                else {
                    destIndex++;
                }
            }
            // The steps skip the clipped columns so that the next row starts at the same column in
            // both buffers.
            destIndex += destStep;
            srcIndex += srcStep;
        }
    }

    MaskedSpriteBlitter(SoftwareRaster raster, TextMetrics metrics, Sprite[] sprites, int[] widths, int[] heights) {
        super(raster, metrics);
        clipBounds = raster;
        clipBounds = raster;
        lineWidths = widths;
        maskedYs = heights;
        // The arrays are sized by sprites.length, so a character code at or beyond that length
        // cannot be drawn.
        alphaRows = new byte[sprites.length][];
        maskedXs = new int[sprites.length];
        rowStrides = new int[sprites.length];
        for (int index = 0; index < sprites.length; index++) {
            alphaRows[index] = sprites[index].pixels;
            maskedXs[index] = sprites[index].offsetTop;
            rowStrides[index] = sprites[index].offsetLeft;
        }
        // Reads the first sprite's palette, so sprites must not be empty.
        lineOffsets = sprites[0].palette;
    }

    private final void blitClippedSolid(byte[] mask, int[] dest, int color, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep, int x, int y, int rowWidth, BlendSource blend, int maskX, int maskY) {
        // Each row of the shape is a span: inputs hold start offsets relative to maskX and outputs
        // hold lengths, and the rows begin at maskY.
        InstructionHandlers shape = (InstructionHandlers) blend;
        int[] starts = shape.inputs;
        int[] lengths = shape.outputs;
        int relativeX = x;
        int firstRow = y;
        // When the shape starts below the glyph's top, the rows above it are skipped, moving the
        // destination by the raster width and the source by the mask row width.
        if (maskY > firstRow) {
            firstRow = maskY;
            destIndex += (maskY - y) * clipBounds.width;
            srcIndex += rowWidth * (maskY - y);
        }
        // Stops at whichever ends first, the shape or the glyph; for example, maskY 10 with 5
        // shape rows stops at row 15 even if the glyph reaches row 20.
        int endRow = maskY + starts.length < y + height ? starts.length + maskY : y + height;
        for (int row = firstRow; row < endRow; row++) {
            int start = maskX + starts[row - maskY];
            int length = lengths[row - maskY];
            int remaining = width;
            // The span starts left of the glyph, so the part before x is cut off; if nothing is
            // left, the whole row is skipped.
            if (relativeX > start) {
                int clipped = relativeX - start;
                if (clipped >= length) {
                    srcIndex += srcStep + width;
                    destIndex += width + destStep;
                    continue;
                }
                length -= clipped;
            }
            else {
                // The span starts inside the glyph, so the leading offset pixels are skipped and
                // drawing begins at the span start.
                int offset = start - relativeX;
                if (offset >= width) {
                    srcIndex += srcStep + width;
                    destIndex += destStep + width;
                    continue;
                }
                srcIndex += offset;
                remaining -= offset;
                destIndex += offset;
            }
            int extra = 0;
            // Limits the span to the glyph width that is left; extra is the number of columns
            // after the span. For example, width 8 with offset 2 leaves 6; a length of 4 draws 4
            // pixels and skips 2.
            if (remaining < length) {
                length = remaining;
            }
            else {
                extra = remaining - length;
            }
            for (int column = -length; column < 0; column++) {
                if (mask[srcIndex++] != 0) {
                    dest[destIndex++] = color;
                }
                else {
                    destIndex++;
                }
            }
            // Moves both indices past the rest of the row and the clipped margin, ready for the
            // next row.
            srcIndex += srcStep + extra;
            destIndex += destStep + extra;
        }
    }

    /**
     * Draws a glyph limited to a shape's per-row spans; with no BlendSource it falls back to
     * drawChar, and with no pixel buffer nothing is drawn.
     */
    @Override
    final void drawGlyph(char ch, int x, int y, int color, boolean monochrome, BlendSource blend, int maskX, int maskY) {
        if (clipBounds.pixels != null) {
            if (blend == null) {
                drawChar(ch, x, y, color, monochrome);
            }
            else {
                int drawX = x + rowStrides[ch];
                int drawY = y + maskedXs[ch];
                int width = lineWidths[ch];
                int height = maskedYs[ch];
                int stride = clipBounds.width;
                // Row-major index of the glyph's top-left pixel in the raster.
                int destIndex = drawY * stride + drawX;
                int destStep = stride - width;
                int srcIndex = 0;
                int srcStep = 0;
                // Clips at the top by dropping rows; for example, drawY 3 with clipTop 5 removes 2
                // rows and moves the source by 2 mask rows and the destination by 2 raster rows.
                if (drawY < clipBounds.clipTop) {
                    int clip = clipBounds.clipTop - drawY;
                    height -= clip;
                    drawY = clipBounds.clipTop;
                    srcIndex += width * clip;
                    destIndex += stride * clip;
                }
                // Clips at the bottom by shortening height only, since the rows dropped there are
                // never reached.
                if (height + drawY > clipBounds.clipBottom) {
                    height -= height + drawY - clipBounds.clipBottom;
                }
                // Clips on the left by moving both start indices and widening both row steps, so
                // every row still advances by the full glyph and raster width.
                if (drawX < clipBounds.clipLeft) {
                    int clip = clipBounds.clipLeft - drawX;
                    width -= clip;
                    drawX = clipBounds.clipLeft;
                    srcIndex += clip;
                    destIndex += clip;
                    srcStep += clip;
                    destStep += clip;
                }
                // Clips on the right by shortening width and widening both steps so the cut pixels
                // are skipped.
                if (width + drawX > clipBounds.clipRight) {
                    int clip = drawX + width - clipBounds.clipRight;
                    width -= clip;
                    srcStep += clip;
                    destStep += clip;
                }
                // A glyph that is fully clipped has zero or negative size and draws nothing.
                if (width > 0 && height > 0) {
                    if (monochrome) {
                        blitClippedSolid(alphaRows[ch], clipBounds.pixels, color, srcIndex, destIndex, width, height, destStep, srcStep, drawX, drawY, lineWidths[ch], blend, maskX, maskY);
                    }
                    else {
                        blitClippedIndexed(alphaRows[ch], clipBounds.pixels, lineOffsets, color, srcIndex, destIndex, width, height, destStep, srcStep, drawX, drawY, lineWidths[ch], blend, maskX, maskY);
                    }
                }
            }
        }
    }

    /**
     * Works like blitRowsSolid, but each non-zero byte picks its colour from the palette; masking
     * with 0xFF maps bytes such as -1 to index 255 instead of a negative index.
     */
    private final void blitRowsIndexed(byte[] mask, int[] dest, int[] palette, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep) {
        int blocks = -(width >> 2);
        int remainder = -(width & 0x3);
        for (int row = -height; row < 0; row++) {
            for (int block = blocks; block < 0; block++) {
                byte value;
                if ((value = mask[srcIndex++]) != 0) {
                    dest[destIndex++] = palette[value & 0xFF];
                }
                else {
                    destIndex++;
                }
                if ((value = mask[srcIndex++]) != 0) {
                    dest[destIndex++] = palette[value & 0xFF];
                }
                else {
                    destIndex++;
                }
                if ((value = mask[srcIndex++]) != 0) {
                    dest[destIndex++] = palette[value & 0xFF];
                }
                else {
                    destIndex++;
                }
                if ((value = mask[srcIndex++]) != 0) {
                    dest[destIndex++] = palette[value & 0xFF];
                }
                else {
                    destIndex++;
                }
            }
            for (int rest = remainder; rest < 0; rest++) {
                byte value;
                if ((value = mask[srcIndex++]) != 0) {
                    dest[destIndex++] = palette[value & 0xFF];
                }
                else {
                    destIndex++;
                }
            }
            destIndex += destStep;
            srcIndex += srcStep;
        }
    }

    /**
     * Uses the same span clipping as blitClippedSolid, but takes colours from the palette instead
     * of a single colour.
     */
    private final void blitClippedIndexed(byte[] mask, int[] dest, int[] palette, int color, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep, int x, int y, int rowWidth, BlendSource blend, int maskX, int maskY) {
        InstructionHandlers shape = (InstructionHandlers) blend;
        int[] starts = shape.inputs;
        int[] lengths = shape.outputs;
        int relativeX = x;
        int firstRow = y;
        if (maskY > firstRow) {
            firstRow = maskY;
            destIndex += (maskY - y) * clipBounds.width;
            srcIndex += rowWidth * (maskY - y);
        }
        int endRow = maskY + starts.length < y + height ? starts.length + maskY : y + height;
        for (int row = firstRow; row < endRow; row++) {
            int start = maskX + starts[row - maskY];
            int length = lengths[row - maskY];
            int remaining = width;
            if (relativeX > start) {
                int clipped = relativeX - start;
                if (clipped >= length) {
                    srcIndex += width + srcStep;
                    destIndex += width + destStep;
                    continue;
                }
                length -= clipped;
            }
            else {
                int offset = start - relativeX;
                if (offset >= width) {
                    srcIndex += srcStep + width;
                    destIndex += destStep + width;
                    continue;
                }
                srcIndex += offset;
                remaining -= offset;
                destIndex += offset;
            }
            int extra = 0;
            if (remaining < length) {
                length = remaining;
            }
            else {
                extra = remaining - length;
            }
            for (int column = -length; column < 0; column++) {
                byte value;
                if ((value = mask[srcIndex++]) != 0) {
                    dest[destIndex++] = palette[value & 0xFF];
                }
                else {
                    destIndex++;
                }
            }
            destIndex += extra + destStep;
            srcIndex += extra + srcStep;
        }
    }

    /**
     * Draws a glyph inside the clip rectangle only, with the same clipping as drawGlyph;
     * monochrome chooses between one colour and the palette.
     */
    @Override
    final void drawChar(char ch, int x, int y, int color, boolean monochrome) {
        if (clipBounds.pixels != null) {
            int drawX = x + rowStrides[ch];
            int drawY = y + maskedXs[ch];
            int width = lineWidths[ch];
            int height = maskedYs[ch];
            int stride = clipBounds.width;
            int destIndex = drawY * stride + drawX;
            int destStep = stride - width;
            int srcIndex = 0;
            int srcStep = 0;
            if (drawY < clipBounds.clipTop) {
                int clip = clipBounds.clipTop - drawY;
                height -= clip;
                drawY = clipBounds.clipTop;
                srcIndex += clip * width;
                destIndex += stride * clip;
            }
            if (height + drawY > clipBounds.clipBottom) {
                height -= height + drawY - clipBounds.clipBottom;
            }
            if (drawX < clipBounds.clipLeft) {
                int clip = clipBounds.clipLeft - drawX;
                width -= clip;
                drawX = clipBounds.clipLeft;
                srcIndex += clip;
                destIndex += clip;
                srcStep += clip;
                destStep += clip;
            }
            if (drawX + width > clipBounds.clipRight) {
                int clip = drawX + width - clipBounds.clipRight;
                width -= clip;
                srcStep += clip;
                destStep += clip;
            }
            if (width > 0 && height > 0) {
                if (monochrome) {
                    blitRowsSolid(alphaRows[ch], clipBounds.pixels, color, srcIndex, destIndex, width, height, destStep, srcStep);
                }
                else {
                    blitRowsIndexed(alphaRows[ch], clipBounds.pixels, lineOffsets, srcIndex, destIndex, width, height, destStep, srcStep);
                }
            }
        }
    }
}
