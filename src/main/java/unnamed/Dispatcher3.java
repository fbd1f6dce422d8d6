/*
 * Abstract flag-and-counter type whose three flag tests are combined by hasAnyFlag, plus static
 * helpers. One helper draws a label box from three images that are created lazily and cached in
 * static fields. The others combine four VM stack values into one int, test a kind code, queue a
 * one-byte packet, or refresh a cached key's expiry. Every method rethrows a RuntimeException
 * wrapped with a looked-up message.
 */
package unnamed;

public abstract class Dispatcher3 {

    public abstract boolean isFlagA(int dummy);

    public abstract OpcodeRegistry getStateK(int dummy);

    public abstract boolean isFlagB(byte dummy);

    public final boolean hasAnyFlag(byte dummy) {
        try {
            // The tests short-circuit in the order A, C, B, so a later test runs only while the
            // earlier ones are false.
            if (!this.isFlagA(1488304464) && !this.isFlagC(1935628895) && !this.isFlagB((byte) 86)) {
                return false;
            } else {
                return true;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13487) + ')');
        }
    }

    public abstract void resetA(byte dummy);

    public abstract int countA(byte dummy);

    Dispatcher3() {
    }

    public abstract void resetB(int dummy);

    public abstract boolean isFlagC(int dummy);

    public abstract int countB(byte dummy);

    static final void drawLabelBox(RasterContext canvas, int x, int y, int width, int height, int headerHeight, AbstractTextRenderer font, TextMetrics metrics, String text, int dummy) {
        try {
            // Alpha falls as the two counters grow and is clamped at 0 but never above. For
            // example, 255 - 100 - 200 = -45 becomes 0, a fully transparent fill.
            int alpha = 255 - FrameDescriptor.defaultSize - ScriptState.pendingIndex;
            if (alpha < 0) {
                alpha = 0;
            }

            // The images are built only once both sprite group files are present, and they are
            // then kept in static fields. Until then, each call draws a flat header box instead.
            if (MouseTask.middleTile == null || WidgetTable.leftCap == null) {
                if (ScriptWidgetOps.dispatcher.hasChildFile(SpriteArchive.loadedCount, -457216440) && ScriptWidgetOps.dispatcher.hasChildFile(ToggleComponent.activeCount, -457216440)) {
                    MouseTask.middleTile = canvas.createImageFromIndexed(Sprite.loadFirstFromGroup(ScriptWidgetOps.dispatcher, SpriteArchive.loadedCount, 0), true);
                    Sprite capSprite = Sprite.loadFirstFromGroup(ScriptWidgetOps.dispatcher, ToggleComponent.activeCount, 0);
                    WidgetTable.leftCap = canvas.createImageFromIndexed(capSprite, true);
                    // The flip must come after leftCap is created. The flipped sprite becomes the
                    // right-hand end, and the unflipped one is drawn at x.
                    capSprite.flipHorizontal();
                    RenderState.activeDisplay = canvas.createImageFromIndexed(capSprite, true);
                } else {
                    canvas.drawBox(x, y, width, headerHeight, alpha << 24 | ErrorReporter.baseColor, 1);
                }
            }

            if (MouseTask.middleTile != null && WidgetTable.leftCap != null) {
                // Only whole middle tiles fit between the two caps. For example, width 100, cap 10
                // and tile 16 give (100 - 20) / 16 = 5 tiles covering 80 pixels.
                int tileCount = (width - WidgetTable.leftCap.getSize() * 2) / MouseTask.middleTile.getSize();

                for (int i = 0; i < tileCount; ++i) {
                    MouseTask.middleTile.drawAt(x + WidgetTable.leftCap.getSize() + i * MouseTask.middleTile.getSize(), y);
                }

                WidgetTable.leftCap.drawAt(x, y);
                // The right cap is aligned so that it ends exactly at x + width.
                RenderState.activeDisplay.drawAt(width + x - RenderState.activeDisplay.getSize(), y);
            }

            // Text starts 3 pixels in and is centred in a 20-pixel band, so baseline 12 gives y +
            // 12 + 4 = y + 16. OR-ing -16777216 sets the colour's alpha byte to fully opaque.
            font.drawText(text, 3 + x, (20 - metrics.baseline) / 2 + (y + metrics.baseline), -16777216 | DebugFont.counter, -1, 772459815);
            // The body box fills the space below the header with the same alpha-blended colour as
            // the fallback header.
            canvas.drawBox(x, headerHeight + y, width, height - headerHeight, alpha << 24 | ErrorReporter.baseColor, 1);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16265) + ')');
        }
    }

    static final void opAddWords(ScriptVm state, int dummy) {
        try {
            // Four values are popped and one result is pushed back, so the stack shrinks by three.
            state.intSp -= 4;
            // The pieces are shifted by 0, 14, 28 and 0 bits and added. For example, [1, 2, 0, 5]
            // gives 1 + 32768 + 0 + 5 = 32774, and a third value of 8 or more overflows the int
            // and wraps.
            int result = state.intStack[state.intSp] + (state.intStack[1 + state.intSp] << 14) + (state.intStack[2 + state.intSp] << 28) + state.intStack[state.intSp + 3];
            state.intStack[state.intSp++] = result;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22326) + ')');
        }
    }

    static final boolean isValidKind(int kind, int dummy) {
        try {
            // Exactly the kinds 0, 14, 18 and 19 are accepted.
            if (kind != 19 && 14 != kind && 18 != kind && kind != 0) {
                return false;
            } else {
                return true;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13958) + ')');
        }
    }

    public static final void resetPalette(byte dummy) {
        try {
            StreamBuffer queue = CharInfo.getConnection((short) 512);
            ViewLayout packet = Transform2.createBuffer(EntityType.type36, queue.outputQueue, (byte) 59);
            // The packet is created on the queue's output queue and gets one zero byte before it is enqueued.
            packet.renderer.writeByte(0);
            queue.enqueue(packet, (byte) -71);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10709) + ')');
        }
    }

    static final void refreshWindow(int dummy) {
        try {
            // Refreshes the expiry of the entry that getCachedKey returns for 15 and 0L.
            ScriptOps10.getCachedKey(15, 0L).updateExpiry(-900144368);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9822) + ')');
        }
    }

}
