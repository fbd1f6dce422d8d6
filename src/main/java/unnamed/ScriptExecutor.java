/*
 * Declares an abstract base with four abstract per-id operations for subclasses to implement, plus
 * static script handlers. The handlers that take a ScriptVm read their operands from vm.intStack
 * by moving vm.intSp down, then pass them to other components; every static method rewraps a
 * RuntimeException through ErrorHelper.
 */
package unnamed;

public abstract class ScriptExecutor {
    // Shared {@link DisplayMode} instance
    public static DisplayMode sharedCache;
    public static int pendingCount;
    public static int index;
    static int savedScript;

    abstract PackedIndex findEntry(int id);

    abstract byte[] readBytes(int id, byte unused);

    abstract int computeIndex(int value, int unused);

    abstract void setSlot(int slot, short unused);

    ScriptExecutor() {
    }

    // Pops two ints and pushes their product.
    static final void multiplyStack(ScriptVm vm, int unused) {
        try {
            vm.intSp -= 2;
            int sp = vm.intSp;
            // If only one value was on the stack, intSp is left at -1 and nothing is pushed.
            if (sp == -1) {
                return;
            }

            int first = vm.intStack[sp];
            int second = vm.intStack[1 + vm.intSp];
            // With 3 and 4 on top and intSp 5, sp becomes 3 and 12 is written at index 3, leaving
            // intSp 4.
            vm.intStack[vm.intSp++] = second * first;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22432) + ')');
        }
    }

    static final void dispatchOp(ScriptVm vm, byte unused) {
        try {
            int packed = vm.intStack[--vm.intSp];
            // The upper 16 bits of the popped value select the shared slot, while lookupComponent
            // receives the full packed value.
            Submission.setScriptValue(ScriptOps6.lookupComponent(packed, (byte)-71), ModelCache6.sharedSlots[packed >> 16], vm, 1901866056);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14053) + ')');
        }
    }

    static final void invokeWithArgs(ScriptVm vm, int unused) {
        try {
            // Eleven values leave the stack together: the deepest indexes the scripts, the next
            // the orientations, and the other nine pass through in stack order.
            vm.intSp -= 11;
            ScriptExecutor2[] scripts = ArrayOps.getScripts((byte)58);
            Orientation[] orientations = HuffmanCodec.getDefaultTypes(1297575712);
            BytesDecoder.initGlobals(scripts[vm.intStack[vm.intSp]], orientations[vm.intStack[1 + vm.intSp]], vm.intStack[2 + vm.intSp], vm.intStack[3 + vm.intSp], vm.intStack[4 + vm.intSp], vm.intStack[vm.intSp + 5], vm.intStack[vm.intSp + 6], vm.intStack[7 + vm.intSp], vm.intStack[vm.intSp + 8], vm.intStack[9 + vm.intSp], vm.intStack[10 + vm.intSp], -1940539575);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19950) + ')');
        }
    }

    static final void configureHandler(int keyCode, int modifiers, int unused) {
        try {
            LinkableEntry node = ScriptOps10.getCachedKey(13, keyCode);
            node.markPending((byte)67);
            // markPending runs first, then the modifiers are stored in depth.
            node.depth = modifiers;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11060) + ')');
        }
    }
}
