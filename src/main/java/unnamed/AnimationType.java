/*
 * Defines a fixed set of animation kinds, each holding an index, start and end LocalizedText
 * curves, start and end frame numbers, and enabled and looping flags, with values() returning them
 * in index order. The rest of the file is static helpers with no tie to those fields: script
 * handlers that pop operands from a ScriptVm and push results, a clip-rectangle dirty marker, and
 * a name normaliser. Every helper wraps any RuntimeException with a string-table message ending in
 * ')'.
 */
package unnamed;

import java.awt.Rectangle;

public class AnimationType {
    /**
     * Assigned only in the static block at the end, which runs after every field initializer
     * above, so NONE is still null while those run.
     */
    static AnimationType NONE;
    /**
     * HIGHLIGHT and ZOOM_OUT are the only two kinds built with looping true; every other kind goes
     * through a constructor that passes false.
     */
    static AnimationType HIGHLIGHT = new AnimationType(9, LocalizedText.SECONDARY, LocalizedText.SECONDARY, 0, 92, true, true);
    static AnimationType FADE_IN = new AnimationType(1, LocalizedText.PRIMARY, LocalizedText.PRIMARY, 2, 3);
    /**
     * The three-argument form reuses one text for both curves and one number as both start and end
     * frame, so FADE_OUT has startFrame and endFrame both 3.
     */
    static AnimationType FADE_OUT = new AnimationType(2, LocalizedText.PRIMARY, 3);
    static AnimationType SLIDE_LEFT = new AnimationType(3, LocalizedText.PRIMARY, LocalizedText.PRIMARY, 3, 4);
    static AnimationType SLIDE_RIGHT = new AnimationType(4, LocalizedText.PRIMARY, 4);
    static AnimationType ZOOM_IN = new AnimationType(5, LocalizedText.PRIMARY, LocalizedText.PRIMARY, 4, 5);
    static AnimationType ZOOM_OUT = new AnimationType(6, LocalizedText.PRIMARY, LocalizedText.PRIMARY, 5, 98, true, true);
    static AnimationType STILL = new AnimationType(7, LocalizedText.PRIMARY, 99);
    static AnimationType HOLD = new AnimationType(8, LocalizedText.PRIMARY, 100);
    static AnimationType ROTATE = new AnimationType(10, LocalizedText.SECONDARY, LocalizedText.SECONDARY, 92, 93);
    static AnimationType FLIP = new AnimationType(11, LocalizedText.SECONDARY, LocalizedText.SECONDARY, 94, 95);
    static AnimationType BLINK = new AnimationType(12, LocalizedText.SECONDARY, LocalizedText.SECONDARY, 96, 97);
    static AnimationType PULSE = new AnimationType(13, LocalizedText.SECONDARY, 97);
    static AnimationType WOBBLE = new AnimationType(14, LocalizedText.SECONDARY, 97);
    static AnimationType SHAKE = new AnimationType(15, LocalizedText.SECONDARY, 100);
    static AnimationType BOUNCE = new AnimationType(16, LocalizedText.SECONDARY, 100);
    static AnimationType SPIN = new AnimationType(17, LocalizedText.SECONDARY, 100);
    public int index;
    LocalizedText startCurve;
    LocalizedText endCurve;
    int startFrame;
    int endFrame;
    boolean enabled;
    boolean looping;

    /**
     * Chooses alternateScope or defaultScope by vm.useAlternate and hands that lookup's entry and
     * owner, with the VM, to ScriptHelpers.popIntoField.
     */
    static final void executeScript(ScriptVm vm, byte flags) {
        try {
            ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            ScriptHelpers.popIntoField(lookup.entry, lookup.owner, vm, 924787839);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19643) + ')');
        }
    }

    static final void applyBinaryOp(ScriptVm vm, int flags) {
        try {
            // Drops the pointer by two and then writes one result, so the stack shrinks by one.
            // With intSp 7 and the stack holding 5 then 7 at indexes 5 and 6, left is 5, right is
            // 7, the result lands at index 5 and intSp ends at 6.
            vm.intSp -= 2;
            int leftOperand = vm.intStack[vm.intSp];
            int rightOperand = vm.intStack[1 + vm.intSp];
            vm.intStack[vm.intSp++] = WidgetNode.compute(leftOperand, rightOperand, true, false, 1482071907);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12580) + ')');
        }
    }

    /**
     * Marks dirty every rectangle overlapping the area from x to x + width and y to y + height.
     * The tests are strict, so touching edges don't count: a rectangle at x 10 with width 5 is not
     * marked when x is 15.
     */
    static final void markOverlappingWidgets(int x, int y, int width, int height, byte flags) {
        try {
            // Only the first clipCount entries are tested, not the whole clipRects array.
            for (int idx = 0; idx < Client2.clipCount; idx++) {
                Rectangle bounds = Client2.clipRects[idx];
                if (bounds.x + bounds.width > x && bounds.x < x + width && bounds.height + bounds.y > y && bounds.y < height + y) {
                    Client2.redrawFlags[idx] = true;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10969) + ')');
        }
    }

    /**
     * Always pushes exactly one string. The stored value is used only when friendServerState is 2
     * and the index is below friendCount; otherwise it pushes "".
     */
    static final void pushStringVar(ScriptVm vm, int flags) {
        try {
            // Pops one int from the int stack and pushes onto the separate object stack.
            int stringIndex = vm.intStack[--vm.intSp];
            if (Client2.friendServerState == 2 && stringIndex < Client2.friendCount) {
                vm.objectStack[vm.objectSp++] = Client2.stringValues[stringIndex];
            } else {
                vm.objectStack[vm.objectSp++] = "";
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8015) + ')');
        }
    }

    /**
     * A null result from decodeBase37Name becomes "", so this never returns null.
     */
    public static final String toNonNullString(CharSequence seq, int flags) {
        try {
            String s;
            // The sequence is encoded by RasterContext.encodeName and decoded back, so the result
            // is whatever decodeBase37Name gives for that encoded value rather than the input
            // itself.
            s = PingService.decodeBase37Name(RasterContext.encodeName(seq, (byte) -97));
            if (null == s) {
                s = "";
            }

            return s;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19473) + ')');
        }
    }

    AnimationType(int idx, LocalizedText text, int id) {
        // Delegates with enabled true and looping false.
        this(idx, text, text, id, id, true, false);
    }

    final static AnimationType[] values(int flags) {
        try {
            // Each constant's position in this array equals its index field, 0 through 17, so the
            // array can be indexed by index.
            return (new AnimationType[]{NONE, FADE_IN, FADE_OUT, SLIDE_LEFT, SLIDE_RIGHT, ZOOM_IN, ZOOM_OUT, STILL, HOLD, HIGHLIGHT, ROTATE, FLIP, BLINK, PULSE, WOBBLE, SHAKE, BOUNCE, SPIN});
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8858) + ')');
        }
    }

    AnimationType(int idx, LocalizedText startText, LocalizedText endText, int startId, int endId) {
        // Like the three-argument form, this sets enabled true and looping false; only the full
        // constructor can set looping.
        this(idx, startText, endText, startId, endId, true, false);
    }

    AnimationType(int idx, LocalizedText startText, LocalizedText endText, int startId, int endId, boolean enabled, boolean looping) {
        this.index = idx;
        this.startCurve = startText;
        this.endCurve = endText;
        this.startFrame = startId;
        this.endFrame = endId;
        this.enabled = enabled;
        this.looping = looping;
    }

    static {
        // Runs after all the field initializers above because static initializers run in textual
        // order.
        NONE = new AnimationType(0, LocalizedText.PRIMARY, 2);
    }
}
