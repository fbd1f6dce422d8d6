/*
 * Blends a solid colour into a software raster's int pixels through per-glyph 8-bit alpha masks to
 * draw glyphs. The constructor builds one mask per sprite, either from the sprite's own alpha
 * bytes or as 0/255 from its palette indices. drawChar and drawGlyph place a glyph, clip it to the
 * raster's clip rectangle and pass the visible part to drawAlphaBlock. When a BlendSource is given
 * they pass it to drawClippedRow instead, which also limits each row to a span taken from that
 * source. Static helpers reset client state, set model bounds and smooth a grid value.
 */
package unnamed;

public class AlphaSprite extends AbstractTextRenderer {

    SoftwareRaster clip;
    /**
     * One mask per glyph index, row-major with widths[glyph] bytes per row; byte 0 leaves the
     * pixel untouched and any other byte is the alpha, read unsigned as 1 to 255.
     */
    byte[][] alphaMasks;
    int[] widths;
    int[] heights;
    /**
     * xOffsets holds each sprite's offsetTop and is added to y when drawing, while yOffsets holds
     * offsetLeft and is added to x.
     */
    int[] xOffsets;
    int[] yOffsets;

    /**
     * Works like drawAlphaBlock but limits each raster row to one horizontal span; x and y are the
     * clipped rectangle's top-left, srcRowStride is the mask's full row length, and row r's span
     * is read at index r - yLimit.
     */
    private final void drawClippedRow(byte[] alphaMask, int[] pixels, int colour, int srcIndex, int dstIndex, int spanWidth, int rowCount, int dstSkip,
                                      int srcSkip, int x, int y, int srcRowStride, BlendSource source, int xShift, int yLimit) {
        // The cast requires source to be an InstructionHandlers; inputs holds each row's span
        // start, shifted by xShift, and outputs holds its length.
        InstructionHandlers handlers = (InstructionHandlers)source;
        int[] rowX = handlers.inputs;
        int[] rowLen = handlers.outputs;
        int leftClip = x;
        int rowStart = y;

        // Rows above yLimit have no span entry, so drawing starts at yLimit and both indices skip
        // the rows in between, the destination by raster width and the source by srcRowStride.
        if (yLimit > rowStart) {
            rowStart = yLimit;
            dstIndex += this.clip.width * (yLimit - y);
            srcIndex += (yLimit - y) * srcRowStride;
        }

        int rowEnd;
        // Ends at whichever comes first, the rectangle's last row or the last row the span tables
        // cover.
        if (rowX.length + yLimit < y + rowCount) {
            rowEnd = yLimit + rowX.length;
        } else {
            rowEnd = y + rowCount;
        }

        for (int row = rowStart; row < rowEnd; row++) {

            int rowXPos = rowX[row - yLimit] + xShift;
            int rowSpan = rowLen[row - yLimit];
            int remaining = spanWidth;

            // The span starts left of the rectangle, so its part before leftClip is cut off;
            // leftClip 10 with a span at 6 of length 7 leaves 3 pixels, and a span ending at or
            // before leftClip skips the row.
            if (leftClip > rowXPos) {
                int cut = leftClip - rowXPos;
                if (cut >= rowSpan) {
                    srcIndex += srcSkip + spanWidth;
                    dstIndex += spanWidth + dstSkip;
                    continue;
                }
                rowSpan -= cut;
            } else {
                // The span starts inside the rectangle, so that many pixels are stepped over;
                // leftClip 10 with a span at 14 steps 4 pixels of an 8-wide row, and a step
                // reaching spanWidth skips the row.
                int cut = rowXPos - leftClip;
                if (cut >= spanWidth) {
                    srcIndex += srcSkip + spanWidth;
                    dstIndex += dstSkip + spanWidth;
                    continue;
                }
                srcIndex += cut;
                remaining -= cut;
                dstIndex += cut;
            }

            // Draws the smaller of what is left and the span, then steps over the rest, so every
            // row moves both indices by exactly spanWidth plus their skips (4 stepped + 4 drawn,
            // or 3 drawn + 5 skipped, both 8), keeping mask and raster rows aligned.
            int skip = 0;
            if (remaining < rowSpan) {
                rowSpan = remaining;
            } else {
                skip = remaining - rowSpan;
            }

            for (int px = -rowSpan; px < 0; px++) {
                int alpha = alphaMask[srcIndex++] & 255;

                if (alpha != 0) {
                    // blend the colour over the pixel using the mask value as alpha
                    int srcPart = ((colour & 65280) * alpha & 16711680) + ((colour & 16711935) * alpha & -16711936) >> 8;
                    // Red and blue are scaled in one multiply and green in another, and the masks
                    // drop bits that spill into the neighbouring channel before the shift; alpha
                    // 128 with colour 0xFF0000 over 0x0000FF gives 0x7F0000 + 0x00007F = 0x7F007F.
                    int invAlpha = 256 - alpha;
                    int dstPx = pixels[dstIndex];
                    pixels[dstIndex++] =
                            (((dstPx & 65280) * invAlpha & 16711680) + (invAlpha * (dstPx & 16711935) & -16711936) >> 8)
                                    + srcPart;
                } else {
                    dstIndex++;
                }
            }

            srcIndex += srcSkip + skip;
            dstIndex += dstSkip + skip;
        }

    }

    /**
     * Blends colour into a w by h rectangle; after each row dstSkip moves to the same column on
     * the next raster row and srcSkip skips the mask bytes clipped off either side.
     */
    private final void drawAlphaBlock(byte[] alphaMask, int[] pixels, int colour, int srcIndex, int dstIndex, int w, int h, int dstSkip, int srcSkip) {
        for (int row = -h; row < 0; row++) {
            for (int col = -w; col < 0; col++) {
                int alpha = alphaMask[srcIndex++] & 255;

                if (alpha != 0) {
                    int srcPart = ((colour & 65280) * alpha & 16711680) + (alpha * (colour & 16711935) & -16711936) >> 8;
                    int invAlpha = 256 - alpha;
                    int dstPx = pixels[dstIndex];
                    pixels[dstIndex++] =
                            ((invAlpha * (dstPx & 16711935) & -16711936) + ((dstPx & 65280) * invAlpha & 16711680) >> 8)
                                    + srcPart;
                } else {
                    dstIndex++;
                }
            }

            dstIndex += dstSkip;
            srcIndex += srcSkip;
        }

    }

    AlphaSprite(SoftwareRaster raster, TextMetrics metrics, Sprite[] sprites, int[] glyphWidths, int[] glyphHeights) {
        super(raster, metrics);
        this.clip = raster;
        this.clip = raster;
        this.widths = glyphWidths;
        this.heights = glyphHeights;
        this.alphaMasks = new byte[sprites.length][];
        this.xOffsets = new int[sprites.length];
        this.yOffsets = new int[sprites.length];

        for (int i = 0; i < sprites.length; i++) {
            Sprite sprite = sprites[i];
            // A sprite without alpha gets a mask where palette index 0 becomes 0, which is not
            // drawn, and every other index becomes -1, which is read as 255, fully opaque.
            if (sprite.alpha == null) {
                byte[] pixels = sprite.pixels;
                byte[] masks = this.alphaMasks[i] = new byte[pixels.length];

                for (int j = 0; j < pixels.length; j++) {
                    masks[j] = (byte) (pixels[j] == 0 ? 0 : -1);
                }
            } else {
                this.alphaMasks[i] = sprite.alpha;
            }

            this.xOffsets[i] = sprite.offsetTop;
            this.yOffsets[i]= sprite.offsetLeft;
        }

    }

    /**
     * With no source this behaves as drawChar; otherwise it clips exactly as drawChar does and
     * hands the rectangle to drawClippedRow, with the glyph's full width as the mask row stride
     * and yShift as the first row the source's tables cover.
     */
    @Override
    final void drawGlyph(char glyph, int x, int y, int colour, boolean shadow, BlendSource source, int xShift, int yShift) {

        if (this.clip.pixels != null) {

            if (source == null) {
                this.drawChar(glyph, x, y, colour, shadow);
            } else {

                int dstX = x + this.yOffsets[glyph];
                int dstY = y + this.xOffsets[glyph];
                int glyphW = this.widths[glyph];
                int glyphH = this.heights[glyph];
                int stride = this.clip.width;
                int dstIdx = dstY * stride + dstX;
                int rowPad = stride - glyphW;
                int clipSkipX = 0;
                int srcIdx = 0;

                if (dstY < this.clip.clipTop) {
                    int cut = this.clip.clipTop - dstY;
                    glyphH -= cut;
                    dstY = this.clip.clipTop;
                    srcIdx += glyphW * cut;
                    dstIdx += stride * cut;
                }

                if (dstY + glyphH > this.clip.clipBottom) {
                    glyphH -= glyphH + dstY - this.clip.clipBottom;
                }

                if (dstX < this.clip.clipLeft) {
                    int cut = this.clip.clipLeft - dstX;
                    glyphW -= cut;
                    dstX = this.clip.clipLeft;
                    srcIdx += cut;
                    dstIdx += cut;
                    clipSkipX += cut;
                    rowPad += cut;
                }

                if (dstX + glyphW > this.clip.clipRight) {
                    int cut = dstX + glyphW - this.clip.clipRight;
                    glyphW -= cut;
                    clipSkipX += cut;
                    rowPad += cut;
                }

                if (glyphW > 0 && glyphH > 0) {
                    this.drawClippedRow(this.alphaMasks[glyph], this.clip.pixels, colour, srcIdx, dstIdx, glyphW,
                            glyphH, rowPad, clipSkipX, dstX, dstY, this.widths[glyph], source, xShift, yShift);
                }
            }

        }
    }

    /**
     * Places the glyph at x,y plus its offsets, trims it to the raster's clip bounds and blends it
     * with drawAlphaBlock; nothing is drawn when the raster has no pixel array.
     */
    @Override
    final void drawChar(char glyph, int x, int y, int colour, boolean shadow) {

        if (this.clip.pixels != null) {
            int dstX = x + this.yOffsets[glyph];
            int dstY = y + this.xOffsets[glyph];
            int glyphW = this.widths[glyph];
            int glyphH = this.heights[glyph];
            int stride = this.clip.width;
            int dstIdx = dstY * stride + dstX;
            int rowPad = stride - glyphW;
            int clipSkipX = 0;
            int srcIdx = 0;

            if (dstY < this.clip.clipTop) {
                int cut = this.clip.clipTop - dstY;
                glyphH -= cut;
                dstY = this.clip.clipTop;
                srcIdx += glyphW * cut;
                dstIdx += stride * cut;
            }

            if (dstY + glyphH > this.clip.clipBottom) {
                // Sets glyphH to clipBottom - dstY, so clipBottom is exclusive: dstY 95, height 10
                // and clipBottom 100 leave 5 rows, 95 to 99.
                glyphH -= glyphH + dstY - this.clip.clipBottom;
            }

            // Example: width 10 at dstX -3 with clipLeft 0 gives glyphW 7, starts source and
            // destination 3 further in and sets rowPad to stride - 7, so each row advances the
            // mask by 10 and the raster by stride.
            if (dstX < this.clip.clipLeft) {
                int cut = this.clip.clipLeft - dstX;
                glyphW -= cut;
                dstX = this.clip.clipLeft;
                srcIdx += cut;
                dstIdx += cut;
                clipSkipX += cut;
                rowPad += cut;
            }

            if (dstX + glyphW > this.clip.clipRight) {
                int cut = dstX + glyphW - this.clip.clipRight;
                glyphW -= cut;
                clipSkipX += cut;
                rowPad += cut;
            }

            if (glyphW > 0 && glyphH > 0) {
                drawAlphaBlock(this.alphaMasks[glyph], this.clip.pixels, colour, srcIdx, dstIdx, glyphW, glyphH, rowPad, clipSkipX);
            }
        }

    }

    /**
     * Empties the player and NPC slot arrays, zeroes several counters and clears shared static
     * references so that later code finds them unset; a RuntimeException is rethrown wrapped with
     * a StringTable message, as in the other helpers.
     */
    static final void clearGameCaches(int i) {
        try {
            EntityGroup.resetState(1674101672);
            Client2.world.reset(-2068923271);

            int slot;
            for (slot = 0; slot < Client2.playerSlots.length; slot++) {
                Client2.playerSlots[slot] = null;
            }

            for (slot = 0; slot < Client2.npcSlots.length; slot++) {
                Client2.npcSlots[slot] = null;
            }

            ClientHelpers.resetPlayerSlots(590983339);
            // Assumes players has at least 2048 entries.
            for (slot = 0; slot < 2048; slot++) {
                Client2.players[slot] = null;
            }

            Client2.frameIndex = 0;

            Client2.pendingQueue.flush((byte) -66);
            Client2.pendingSlot = 0;
            Client2.mapBuffer.reset((byte) -127);
            WidgetRenderer.resetClientState(-1148860846);
            Client2.sessionSlot = 0;
            ScriptComponent.cache.clearAll(-1863575253);
            RegionLoader.sharedState = null;
            ClearHelper.buffer = null;
            ChannelState.ownChannel = null;
            ObjectDefinition3.environment = null;
            TerrainHeightMap.sharedState = null;
            LandTile.timestamp = 0L;
            ScriptOpcodes9.resetClientState(2025307040);
            GameScripts.resetState((byte) 83);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10903) + ')');
        }
    }

    static final void drawModelInfo(Bounds bounds, int x, int y, int z, Renderer2 info, byte b1) {
        try {
            // With a null info the bounds are left unchanged.
            if (info != null) {
                bounds.setBounds(x, y, z, info.getRadius(), info.getMinX(), info.getMaxX(), info.getMinY(), info.getMaxY(), info.getMinZ(), info.getMaxZ());
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14861) + ')');
        }
    }

    /**
     * Weighted 3x3 average of WindowRenderer.mixHash around x,z: each corner counts 1/16, each
     * edge 1/8 and the centre 1/4, summing to 1.
     */
    static final int averageHeight(int x, int z, short s) {
        try {
            int corners = WindowRenderer.mixHash(x - 1, z - 1, 274655009) + WindowRenderer.mixHash(1 + x, z - 1, 274655009) + WindowRenderer.mixHash(x - 1, 1 + z, 274655009) + WindowRenderer.mixHash(1 + x, 1 + z, 274655009);
            int edges = WindowRenderer.mixHash(x - 1, z, 274655009) + WindowRenderer.mixHash(x + 1, z, 274655009) + WindowRenderer.mixHash(x, z - 1, 274655009) + WindowRenderer.mixHash(x, 1 + z, 274655009);
            int center = WindowRenderer.mixHash(x, z, 274655009);
            // Each sum is divided once, with truncation: nine values of 16 give 64/16 + 64/8 +
            // 16/4 = 4 + 8 + 4 = 16.
            return corners / 16 + edges / 8 + center / 4;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25023) + ')');
        }
    }

}
