/*
 * Holds script VM handlers that pop arguments off the VM's int or object stacks, act on a widget
 * or on game state, and push results back. A further routine builds a description string and draws
 * it with the current frame's font. Every static method here wraps a RuntimeException through
 * ErrorHelper with a string-table label, so failures carry a handler tag.
 */
package unnamed;

public class CommandHandler {

    public String title;
    public String message;
    String source;
    public int count;
    public String path;
    public byte mode;

    CommandHandler() {
    }

    static final void executeStringOp(ObjectDefinition5 widget, EntityGroup group, ScriptVm vm, byte i) {
        try {
            // objectSp is decremented before the read, so it always points at the next free slot.
            String string = (String) vm.objectStack[--vm.objectSp];
            // A non-null array from readIntArray means the string's last character is removed
            // before formatting; a null result leaves the string whole.
            int[] colorCodes = BoundingBox.readIntArray(string, vm, -1009686334);
            if (colorCodes != null)
                string = string.substring(0, string.length() - 1);
            widget.text = TextFormatter.format(string, vm, -2046058202);
            // intArray is assigned even when it is null, which replaces any earlier array on the
            // widget.
            widget.intArray = colorCodes;
            widget.dirty = true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13853) + ')');
        }
    }

    static final void pushStat(ScriptVm vm, int i) {
        try {
            // An index outside statTable throws, and the catch below wraps the exception.
            int idx = vm.intStack[--vm.intSp];
            vm.intStack[vm.intSp++] = Client2.statTable[idx].getValue((byte) 8);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(21775) + ')');
        }
    }

    static final void sendMessage(ScriptVm vm, int i) {
        try {
            // All three ints are dropped at once, so intSp then indexes the first of them and the
            // reads below go in push order.
            vm.intSp -= 3;
            // The first two values are packed into one int, the first in the high 16 bits and the
            // second ORed into the low bits; for example 3 and 5 give 196608 | 5 = 196613.
            GameState.dispatchMenuAction(1, vm.intStack[vm.intSp] << 16 | vm.intStack[vm.intSp + 1], vm.intStack[2 + vm.intSp], "", -172660954);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(18492) + ')');
        }
    }

    static final void displayMessage(RasterContext context, int currentX) {
        try {
            // Draws only when the display count is at least 2 or a target is selected, and
            // never while a dialog is pending.
            if ((ScriptState.currentDisplay >= 2 || Client2.pendingReset) && Client2.pendingDialog == null) {
                String description;
                // This branch is taken when pendingReset is set and the display count is below 2.
                // The text joins hoverText, a localized joiner and tooltip.
                if (Client2.pendingReset && ScriptState.currentDisplay < 2) {
                    description = Client2.hoverText + LocalizedText.joinText.getText(SynthTone.sharedPatch, -875414210) + Client2.tooltip + StringTable.instance.getString(2964) + NumberSeparators.stringValueC;
                } else if (SpriteFrame.isLoaded((byte) 122) && ScriptState.currentDisplay > 2) {
                    description = ScriptUtil2.describeEntry(LightingState.spriteBuffer, 2135114234);
                } else {
                    TextEntry entry = LightingState.spriteBuffer;
                    // A null spriteBuffer ends the method here without drawing anything.
                    if (entry == null)
                        return;
                    description = ScriptUtil2.describeEntry(entry, 2142692033);
                    int[] colorCodes = MouseTask.getColors(entry, (byte) -32);
                    // A non-null colour array from getColors appends a name list to the
                    // description.
                    if (colorCodes != null)
                        description = description + ScriptOp2.buildNameList(colorCodes, (byte) 1);
                }
                // With a count above 2, a suffix carrying the count minus 2 is added; for example
                // a count of 5 shows 3.
                if (ScriptState.currentDisplay > 2)
                    description = description + ColorTables.toHexString(16777215, -1452738255) + StringTable.instance.getString(-16416) + (ScriptState.currentDisplay - 2) + LocalizedText.countSuffix.getText(SynthTone.sharedPatch, -875414210);
                // When no current frame is set, the description is built but never drawn.
                if (ScriptState.currentFrame != null) {
                    AbstractTextRenderer textRenderer = ScriptState.currentFrame.getFont(Definition.loader, Client2.fontLoader, 2046154242);
                    // ByteReader.cache is used as the font when the frame yields none.
                    if (textRenderer == null)
                        textRenderer = ByteReader.cache;
                    textRenderer.drawAlignedRandomText(description, ScriptState.rowStart, ScriptState.textX, ScriptState.currentFrame.width, ScriptState.currentFrame.height, ScriptState.currentFrame.colour, ScriptState.currentFrame.shadowColor, ScriptState.currentFrame.colorPalette, ScriptState.currentFrame.mergeIndex, Client2.random, ScriptUtil.counter, Client2.textBounds, ScriptState.blockArray, ModeSetting.lookupTable, -1153250817);
                    // Reads the bounds held in textBounds after they were passed to
                    // drawAlignedRandomText, so this must stay after the draw call.
                    AnimationType.markOverlappingWidgets(Client2.textBounds[0], Client2.textBounds[1], Client2.textBounds[2], Client2.textBounds[3], (byte) 2);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16412) + ')');
        }
    }

}
