/*
 * Holds references to a parent UiComponent, a PoolNode, two TileWalker and two Renderer32 fields,
 * a SceneObject and a listener, plus short x, y and z offsets, a visibility value and a byte
 * priority set by the constructor. The static methods do not touch any instance. One builds a
 * shared 65536-entry color table once, one sends the canvas size to the connection, and the rest
 * are script handlers that pop from and push to a ScriptVm's stacks.
 */
package unnamed;

public class UiComponent {
    public UiComponent parent;
    public PoolNode config;
    public TileWalker primaryWidget;
    public TileWalker secondaryWidget;
    public Renderer32 normalRenderer;
    public Renderer32 hoverRenderer;
    public SceneObject scrollPosition;
    AbstractSceneObject listener;
    short xOffset;
    short yOffset;
    short zOffset;
    public byte priority;
    short visibility;

    public UiComponent(final int n) {
        // The int is cast to a byte, so values above 127 wrap: 200 becomes -56.
        this.priority = (byte)n;
    }

    /**
     * Fills a 65536-entry HSV to RGB table, with a slightly randomized gamma.
     */
    static final void buildColorPalette(final int n) {
        try {
            // The table is built once, and every later call returns at once.
            if (ScriptHandlers.hslToRgb != null) {
                return;
            }
            ScriptHandlers.hslToRgb = new int[65536];
            // gamma falls between 0.685 and 0.715 and differs from run to run.
            final double gamma = 0.7 + (Math.random() * 0.03 - 0.015);
            // An entry's index is i*128 + j, so 512 outer by 128 inner steps fill exactly 65536
            // slots.
            int index = 0;
            for (int i = 0; i < 512; ++i) {
                // The upper six bits of i give 64 hues 5.625 degrees apart, offset by half a step:
                // i from 0 to 7 gives 2.8125 degrees and the largest is 357.1875, so sector stays
                // between 0 and 5.
                final float hue = 360.0f * (0.0078125f + (i >> 3) / 64.0f);
                // The low three bits of i give saturation from 0.0625 to 0.9375.
                final float saturation = 0.0625f + (i & 0x7) / 8.0f;
                for (int j = 0; j < 128; ++j) {
                    // Brightness runs from 0 to 127/128 and stays below 1, so after the gamma each
                    // channel times 256 stays within 0 to 255.
                    final float brightness = j / 128.0f;
                    float red = 0.0f;
                    float green = 0.0f;
                    float blue = 0.0f;
                    final float sectorPos = hue / 60.0f;
                    final int sectorFloor = (int)sectorPos;
                    final int sector = sectorFloor % 6;
                    final float fraction = sectorPos - sectorFloor;
                    final float minimum = brightness * (1.0f - saturation);
                    final float falling = brightness * (1.0f - fraction * saturation);
                    final float rising = brightness * (1.0f - saturation * (1.0f - fraction));
                    if (sector == 0) {
                        red = brightness;
                        green = rising;
                        blue = minimum;
                    }
                    else if (1 == sector) {
                        red = falling;
                        green = brightness;
                        blue = minimum;
                    }
                    else if (sector == 2) {
                        red = minimum;
                        green = brightness;
                        blue = rising;
                    }
                    else if (sector == 3) {
                        red = minimum;
                        green = falling;
                        blue = brightness;
                    }
                    else if (sector == 4) {
                        red = rising;
                        green = minimum;
                        blue = brightness;
                    }
                    else if (sector == 5) {
                        red = brightness;
                        green = minimum;
                        blue = falling;
                    }
                    final float correctedRed = (float)Math.pow(red, gamma);
                    final float correctedGreen = (float)Math.pow(green, gamma);
                    final float correctedBlue = (float)Math.pow(blue, gamma);
                    // Channels pack as red<<16, green<<8 and blue, and adding -16777216 sets the
                    // top byte to 0xFF, so brightness 0 gives 0xFF000000.
                    ScriptHandlers.hslToRgb[index++] = (int)(256.0f * correctedBlue) + ((int)(256.0f * correctedGreen) << 8) + ((int)(256.0f * correctedRed) << 16) - 16777216;
                }
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4827) + ')');
        }
    }

    static final void runScope(final ScriptVm scriptVm, final int n) {
        try {
            // Same scope choice as the other runScope helpers, but here entry and owner go to
            // Bookmark.execute.
            final ModelLookup modelLookup = scriptVm.useAlternate ? scriptVm.alternateScope : scriptVm.defaultScope;
            Bookmark.execute(modelLookup.entry, modelLookup.owner, scriptVm, (byte)65);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20063) + ')');
        }
    }

    static final void stringEquals(final ScriptVm scriptVm, final byte b) {
        try {
            // Pops two strings and two ints. The deeper int counts as true only when it equals 1.
            // Engine2.labelIndex is pushed afterwards.
            scriptVm.objectSp -= 2;
            scriptVm.intSp -= 2;
            // The deeper string is passed first and the shallower string last, and the shallower
            // int is passed as the third argument.
            EntityDefinition.drawTextLine((String)scriptVm.objectStack[scriptVm.objectSp], scriptVm.intStack[scriptVm.intSp] == 1, scriptVm.intStack[scriptVm.intSp + 1], (String)scriptVm.objectStack[scriptVm.objectSp + 1], 37914209);
            scriptVm.intStack[scriptVm.intSp++] = Engine2.labelIndex;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17900) + ')');
        }
    }

    static final void lookupValue(final ScriptVm scriptVm, final short n) {
        try {
            // Pops a value and pushes the mode that the valueTable setting gives for it.
            final int value = scriptVm.intStack[--scriptVm.intSp];
            scriptVm.intStack[scriptVm.intSp++] = IntState.owner2.valueTable.computeMode(value, 1352882135);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10475) + ')');
        }
    }

    static final void callIntrinsic(final ScriptVm scriptVm, final byte b) {
        try {
            final int id = scriptVm.intStack[--scriptVm.intSp];
            EngineUtil.updateSceneNode(ScriptOps6.lookupComponent(id, (byte)24), ModelCache6.sharedSlots[id >> 16], true, 1, scriptVm, 1939929714);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13004) + ')');
        }
    }

    static final void branchIfLongEqual(final ScriptVm scriptVm, final int n) {
        try {
            scriptVm.longSp -= 2;
            if (scriptVm.longStack[scriptVm.longSp] == scriptVm.longStack[1 + scriptVm.longSp]) {
                // The value at pc in constantPool is a relative jump added to pc. When the two
                // longs differ, pc is unchanged, but both are popped either way.
                scriptVm.pc += scriptVm.constantPool[scriptVm.pc];
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16138) + ')');
        }
    }

    static final void buildInterface(final int n) {
        try {
            // Writes the render mode as a byte, width and height as shorts, then the display
            // option, in this order before sending.
            final ViewLayout layout = Transform2.createBuffer(EntityType.type98, Client2.connection.outputQueue, (byte)103);
            layout.renderer.writeByte(SceneryDefinition.getRenderMode((byte)(-123)));
            layout.renderer.writeShort(MiscUtil.canvasWidth, 16711935);
            layout.renderer.writeShort(ParameterNode.canvasHeight, 16711935);
            layout.renderer.writeByte(IntState.owner2.displayOption.getValue(-196354448));
            Client2.connection.enqueue(layout, (byte)(-93));
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7193) + ')');
        }
    }
}
