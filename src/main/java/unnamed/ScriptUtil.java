package unnamed;

/**
 * Script VM handlers that act on the VM's current ModelLookup scope, a string hash with multiplier
 * 31, a cache clear, and a routine that draws a sprite with an optional multi-line label clamped
 * to the screen edges and queues its hit box. The static tables are filled once at class load.
 */
public class ScriptUtil {
    /**
     * Holds 25 entries, the same number as baseLevel's starting value.
     */
    public static int[] WEIGHTS = {99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 120};
    public static int[] cumulativeValues = new int[120];
    public static int baseLevel = 25;
    public static int counter = 0;

    static {
        double total = 0.0d;
        // Entry i is the running total of level + 300 * 2^(level / 7), with each term truncated,
        // then divided by 4 and truncated. Level 1 adds 332, so entry 0 is 83; level 2 adds 367,
        // so entry 1 is 699 / 4 = 174. The division applies to the running double total, so
        // truncation does not build up across entries.
        for (int i = 0; i < 120; i++) {
            int level = i + 1;
            int points = (int) (level + (300.0d * Math.pow(2.0d, level / 7.0d)));
            total += points;
            cumulativeValues[i] = (int) (total / 4.0d);
        }
    }

    ScriptUtil() {
        throw new Error();
    }

    static final void executeBranch(ScriptVm vm, byte dummy) {
        try {
            // alternateScope is read when useAlternate is set, and defaultScope otherwise;
            // executeJump chooses the same way.
            ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            Resources.setStringField(lookup.entry, lookup.owner, vm, 1808304001);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22113) + ')');
        }
    }

    public static final long hash(CharSequence cs, byte dummy) {
        try {
            int length = cs.length();
            long result = 0;
            for (int i = 0; i < length; i++) {
                // This equals result * 31 + char and wraps on long overflow. "ab" gives 97 * 31 +
                // 98 = 3105, and an empty sequence gives 0.
                result = (result << 5) - result + cs.charAt(i);
            }
            return result;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2990) + ')');
        }
    }

    static final void clearCache(short dummy) {
        try {
            // The time cache is cleared only when an instance was set, so repeated calls do
            // nothing until it is set again.
            if (null != AudioConfig.instance) {
                AudioConfig.instance = null;
                ObjectDefinition5.clearTimeCache(256, 497351807);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11715) + ')');
        }
    }

    static final void drawLabel(RasterContext raster, ConfigSlot slot, ObjectDefinition4 definition, int dummy) {
        try {
            SpriteRenderer sprite = definition.resolveDefaultModel(raster, 774929674);
            if (null != sprite) {
                // size is the larger of the sprite's two clip extents and serves as the side of
                // the marker square in the clamping below.
                int size = sprite.getClipX();
                if (sprite.getClipY() > size) {
                    size = sprite.getClipY();
                }
                int margin = 10;
                int x = slot.count;
                int y = slot.valueA;
                int lineCount = 0;
                int textWidth = 0;
                int textHeight = 0;
                if (null != definition.modelName) {
                    lineCount = RenderState.sceneTimer.splitIntoLines(definition.modelName, null, GameState.labels, null, (byte) 37);
                    for (int line = 0; line < lineCount; line++) {
                        String str = GameState.labels[line];
                        // Every line but the last loses its final four characters before
                        // measuring, and the drawing loop cuts them the same way, so the measured
                        // widths match what is drawn.
                        if (line < lineCount - 1) {
                            str = str.substring(0, str.length() - 4);
                        }
                        int stringWidth = Utf8Decoder.font.measureWidth(str);
                        if (stringWidth > textWidth) {
                            textWidth = stringWidth;
                        }
                    }
                    textHeight = (Utf8Decoder.font.getLineSpan() * lineCount) + (Utf8Decoder.font.getAscent() / 2);
                }
                int textX = slot.count + (size / 2);
                int textY = slot.valueA;
                // A marker within size of an edge is pinned to that edge, and its text moves
                // inward past the marker, the margin and a 5-unit pad. For example, screenMinX 0,
                // size 20 and textWidth 40 give textX = 0 + 10 + 10 + 20 + 5 = 45.
                if (x < GameState.screenMinX + size) {
                    x = GameState.screenMinX;
                    textX = GameState.screenMinX + (size / 2) + margin + (textWidth / 2) + 5;
                } else if (x > GameState.screenMaxX - size) {
                    x = GameState.screenMaxX - size;
                    textX = GameState.screenMaxX - (size / 2) - margin - (textWidth / 2) - 5;
                }
                if (y < GameState.screenMinY + size) {
                    y = GameState.screenMinY;
                    textY = GameState.screenMinY + (size / 2) + margin;
                } else if (y > GameState.screenMaxY - size) {
                    y = GameState.screenMaxY - size;
                    textY = GameState.screenMaxY - (size / 2) - margin - textHeight;
                }
                // Rotate the marker to point from the clamped position back to the original one
                sprite.rotateCentered(x + (size / 2.0f), y + (size / 2.0f), 4096, (((int) (32767.0d * (Math.atan2(x - slot.count, y - slot.valueA) / 3.141592653589793d))) & '\uffff') << 0);
                // Without a name these stay -2, and the bounding box below receives those values.
                int left = -2;
                int top = -2;
                int right = -2;
                int bottom = -2;
                if (null != definition.modelName) {
                    left = textX - (textWidth / 2) - 5;
                    top = textY;
                    right = left + textWidth + 10;
                    bottom = top + (Utf8Decoder.font.getLineSpan() * lineCount) + 3;
                    if (definition.priority != 0) {
                        raster.drawSprite(left, top, right - left, bottom - top, definition.priority, (byte) 7);
                    }
                    if (definition.rotation != 0) {
                        raster.drawBorder(left, top, right - left, bottom - top, definition.rotation, 98431177);
                    }
                    for (int line = 0; line < lineCount; line++) {
                        String str = GameState.labels[line];
                        if (line < lineCount - 1) {
                            str = str.substring(0, str.length() - 4);
                        }
                        Utf8Decoder.font.drawCentered(raster, str, textX, textY, definition.width, true);
                        textY += Utf8Decoder.font.getLineSpan();
                    }
                }
                // A hit box is queued when the definition has an animation id or a name. It
                // records both the marker square around the clamped point and the label rectangle.
                if (-1 != definition.animId || null != definition.modelName) {
                    BoundingBox box = new BoundingBox(slot);
                    int half = size >> 1;
                    box.initMinX = x - half;
                    box.initMaxX = x + half;
                    box.initMinY = y - half;
                    box.initMaxY = y + half;
                    box.minX = left;
                    box.maxX = right;
                    box.minY = top;
                    box.maxY = bottom;
                    Socket2.pending.addLast(box);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15571) + ')');
        }
    }

    static final void executeJump(ScriptVm vm, int dummy) {
        try {
            ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            MapObjectLookup.restoreState(lookup.entry, lookup.owner, vm, (byte) 74);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19223) + ')');
        }
    }
}
