/*
 * Provides three instances, told apart by reference, that decide how computeSpanRank turns a box
 * size and a screen extent into an offset, plus script VM helpers and a text-box renderer.
 * drawTextBox draws either a sprite-framed box, positioned through computeSpanRank on
 * ScriptRuntime2.activeSlot, or a plain box at a fixed spot. It then passes the box rectangle to
 * AnimationType.markOverlappingWidgets and can reset the view. The VM helpers pop operands from
 * ScriptVm stacks and push results, and each method rethrows RuntimeException through
 * ErrorHelper.wrapException.
 */
package unnamed;

public class ScriptExecutor2 {
    /**
     * These are compared by reference in computeSpanRank and are created in the static block
     * below.
     */
    static ScriptExecutor2 HALF_SPAN;
    static ScriptExecutor2 GREATER_SPAN;
    static ScriptExecutor2 ZERO_SPAN;
    static int frameCounter;

    /**
     * In drawTextBox, low is the box width and high is the screen width, so the result is the
     * box's x offset.
     */
    public final int computeSpanRank(int low, int high, int value) {
        try {
            // span is high, raised to at least MiscUtil.canvasWidth.
            int span = MiscUtil.canvasWidth > high ? MiscUtil.canvasWidth : high;
            // Any other instance yields 0. For example, with canvasWidth 10, high 20 and low 4:
            // GREATER_SPAN gives 16 and HALF_SPAN gives 8. The division truncates toward zero.
            return this == ZERO_SPAN ? 0 : (this == GREATER_SPAN ? span - low : (this == HALF_SPAN ? (span - low) / 2 : 0));
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20596) + ')');
        }
    }

    static final void pushStringField(ScriptVm vm, int id) {
        try {
            // Pops one id. A missing record or a null footer pushes an empty string, so the object
            // stack always receives a non-null String.
            Submission entry = PacketCodec.getRecord(vm.intStack[--vm.intSp], -1927807761);
            String result = "";
            if (entry != null && entry.footer != null) {
                result = entry.footer;
            }
            vm.objectStack[(vm.objectSp)++] = result;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19508) + ')');
        }
    }

    static final void pushLocationValue(ScriptVm vm, byte value) {
        try {
            int location = vm.intStack[--vm.intSp];
            // location packs two 14-bit fields, bits 14 to 27 and bits 0 to 13, and any higher
            // bits are masked off. For example, (3 << 14) | 5 = 49157 calls find(3, 5).
            Zone zone = EntityLookup.find(location >> 14 & 16383, location & 16383);
            if (zone == null) {
                // When no zone is found, -1 is pushed, so the stack depth after either branch
                // equals the depth before the pop.
                vm.intStack[(vm.intSp)++] = -1;
            } else {
                vm.intStack[(vm.intSp)++] = zone.id;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8480) + ')');
        }
    }

    public static final void drawTextBox(String s, boolean resetView, RasterContext context, AbstractTextRenderer renderer, TextMetrics metrics, byte value) {
        try {
            // The text box is drawn whenever WidgetOps is not ready; when it is ready, only once
            // ensureLoaded has loaded its resources.
            boolean show = !WidgetOps.ready || TimedResource.ensureLoaded(-2107815446);
            if (show) {
                // show is already true here, so this takes the framed path when WidgetOps is ready
                // and otherwise the plain path with the caller's metrics and renderer.
                if (WidgetOps.ready && show) {
                    TextMetrics boxMetrics = ScriptRuntime2.textMetrics;
                    AbstractTextRenderer boxRenderer = context.createTextRenderer(boxMetrics, ScriptRuntime2.slots, true);
                    // Text wraps at width 250 in both paths, and the width is that of the widest
                    // wrapped line.
                    int textWidth = boxMetrics.maxLineWidth(s, 250, null, -2064618715);
                    int textHeight = boxMetrics.computeY(s, 250, boxMetrics.lineHeight, null, -804719139);
                    int border = BorderFrame.frame.width;
                    // padding adds 4 to the border width on each side. For example, border 6 and
                    // text 100 by 26 give padding 10 and a 120 by 46 box before the minimums are
                    // applied.
                    int padding = 4 + border;
                    int boxWidth = textWidth + padding * 2;
                    int boxHeight = textHeight + padding * 2;
                    // The minimum width comes from ScriptRuntime2.stackDepth and the minimum
                    // height from selectedIndex.
                    if (boxWidth < ScriptRuntime2.stackDepth) {
                        boxWidth = ScriptRuntime2.stackDepth;
                    }
                    if (boxHeight < ScriptRuntime2.selectedIndex) {
                        boxHeight = ScriptRuntime2.selectedIndex;
                    }
                    // For example, with HALF_SPAN as activeSlot, a screen width of 765 that is at
                    // least canvasWidth, and a box 120 wide, this adds (765 - 120) / 2 = 322 to
                    // frameCount.
                    int boxX = ScriptRuntime2.frameCount + ScriptRuntime2.activeSlot.computeSpanRank(boxWidth, Client2.screenWidth, -1808907629);
                    int boxY = ScriptRuntime2.lastOpcode + ScriptRuntime2.lastTarget.distanceTo(boxHeight, Client2.screenHeight, -750031668);
                    SpriteRenderer layer = context.createImageFromIndexed(Keyframe.settings, false);
                    // The background fill is inset by the corner piece's width and height on every
                    // side, which leaves a ring for the corner and edge pieces drawn next.
                    layer.fillBox(GameScripts.eventLog.width + boxX, GameScripts.eventLog.height + boxY, boxWidth - 2 * GameScripts.eventLog.width, boxHeight - GameScripts.eventLog.height * 2, 1, 0, 0);
                    // One corner piece is drawn at all four corners by mirroring it between draws:
                    // top-left, top-right, bottom-right, then bottom-left. The final flipVertical
                    // restores its original orientation; keep the flips paired.
                    context.createImageFromIndexed(GameScripts.eventLog, true).drawAt(boxX, boxY);
                    GameScripts.eventLog.flipHorizontal();
                    context.createImageFromIndexed(GameScripts.eventLog, true).drawAt(boxX + boxWidth - border, boxY);
                    GameScripts.eventLog.flipVertical();
                    context.createImageFromIndexed(GameScripts.eventLog, true).drawAt(boxWidth + boxX - border, boxHeight + boxY - border);
                    GameScripts.eventLog.flipHorizontal();
                    context.createImageFromIndexed(GameScripts.eventLog, true).drawAt(boxX, boxHeight + boxY - border);
                    GameScripts.eventLog.flipVertical();
                    // Edges are drawn left, top, right, then bottom, with rotate90 called between
                    // edges and once more after the last edge. These four calls belong together,
                    // like the corner flips.
                    context.createImageFromIndexed(BorderFrame.frame, true).fillBorder(boxX, boxY + GameScripts.eventLog.height, border, boxHeight - 2 * GameScripts.eventLog.height);
                    BorderFrame.frame.rotate90();
                    context.createImageFromIndexed(BorderFrame.frame, true).fillBorder(boxX + GameScripts.eventLog.width, boxY, boxWidth - 2 * GameScripts.eventLog.width, border);
                    BorderFrame.frame.rotate90();
                    context.createImageFromIndexed(BorderFrame.frame, true).fillBorder(boxX + boxWidth - border, boxY + GameScripts.eventLog.height, border, boxHeight - 2 * GameScripts.eventLog.height);
                    BorderFrame.frame.rotate90();
                    context.createImageFromIndexed(BorderFrame.frame, true).fillBorder(boxX + GameScripts.eventLog.width, boxY + boxHeight - border, boxWidth - 2 * GameScripts.eventLog.width, border);
                    BorderFrame.frame.rotate90();
                    // -16777216 is 0xFF000000, so OR-ing it with the counter forces the colour's
                    // top byte to FF.
                    boxRenderer.drawWrappedText(s, padding + boxX, boxY + padding, boxWidth - padding * 2, boxHeight - padding * 2, -16777216 | SlotType.counter, -1, 1, 1, 0, null, null, null, 0, 0, -45995166);
                    AnimationType.markOverlappingWidgets(boxX, boxY, boxWidth, boxHeight, (byte) 2);
                } else {
                    int textWidth = metrics.maxLineWidth(s, 250, null, -570698918);
                    // Lines are counted at width 250 and spaced 13 apart.
                    int textHeight = (metrics.countLines(s, 250, null, 1328812176)) * 13;
                    int margin = 4;
                    // The text starts at 10,10 and the box at 6,6, leaving a margin of 4 around
                    // the text. For example, text 100 wide on 2 lines gives a 108 by 34 box.
                    int textX = 6 + margin;
                    int textY = 6 + margin;
                    // Fills the box with 0xFF000000, then strokes the same rectangle with -1,
                    // which is 0xFFFFFFFF.
                    context.drawBox(textX - margin, textY - margin, margin + textWidth + margin, textHeight + margin + margin, -16777216, 0);
                    context.strokeBorder(textX - margin, textY - margin, margin + textWidth + margin, textHeight + margin + margin, -1, 0);
                    renderer.drawWrappedText(s, textX, textY, textWidth, textHeight, -1, -1, 1, 1, 0, null, null, null, 0, 0, -45995166);
                    AnimationType.markOverlappingWidgets(textX - margin, textY - margin, margin + textWidth + margin, textHeight + margin + margin, (byte) 2);
                }
                if (resetView) {
                    try {
                        // The reset runs only when resetView is set. Any RenderException from it
                        // is ignored.
                        if (false) {
                            throw (RenderException) null;
                        }
                        context.resetView((byte) 18);
                    } catch (RenderException ignored) {
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25370) + ')');
        }
    }

    static final void drawSprite(int rotation, int gap, int opacity, int size, int value) {
        try {
            ModelData3.render(rotation, gap, opacity, 0, size, false, 2074024195);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15134) + ')');
        }
    }

    static final void invokeHook(ScriptVm vm, byte value) {
        try {
            int lookupId = vm.intStack[--vm.intSp];
            // The group index is the top 16 bits of lookupId, the same split lookupComponent uses.
            // A group past the end of sharedSlots throws an index exception here, which the catch
            // wraps.
            BaseNetworkHandler.setFlagFromStack(ScriptOps6.lookupComponent(lookupId, (byte) 74), ModelCache6.sharedSlots[lookupId >> 16], vm, 2008837273);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13020) + ')');
        }
    }

    static final void resetState(ScriptVm vm, int value) {
        try {
            RawData.ensureAudioReady((byte) 32);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9053) + ')');
        }
    }

    ScriptExecutor2() {
    }

    static {
        // These are three distinct instances, so reference comparison in computeSpanRank can tell
        // them apart.
        ZERO_SPAN = new ScriptExecutor2();
        frameCounter = 0;
        HALF_SPAN = new ScriptExecutor2();
        GREATER_SPAN = new ScriptExecutor2();
    }
}
