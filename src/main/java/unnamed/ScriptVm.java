/*
 * Holds the state of one script interpreter and hosts static opcode handlers that work on it.
 * Values live on three separate stacks, int, long and Object, each with 1000 slots. The pointers
 * intSp, longSp and objectSp name the next free slot, so a push writes at sp++ and a pop reads at
 * --sp. frameStack holds up to 50 saved frames of script, pc and locals, which popFrame restores;
 * pc indexes constantPool, and useAlternate picks which of the two ModelLookup scopes the handlers
 * read.
 */
package unnamed;

import java.awt.EventQueue;

public class ScriptVm {
    StreamReader loader;
    Object[] objectLocals;
    long[] longLocals;
    int[] intTemps;
    Environment frame;
    int[][] intTables;
    int intSp;
    Object[] objectStack;
    int objectSp;
    Actor script;
    Context context;
    int[] intStack;
    int longSp;
    ModelLookup defaultScope;
    ModelLookup alternateScope;
    int[] intLocals;
    Frame3[] frameStack;
    int frameDepth;
    long[] longStack;
    DataTable dataTable;
    SceneObject4 eventSink;
    int pendingCount;
    int flags;
    FileChooserDialog viewport;
    int[] constantPool;
    Block[] blocks;
    int pc;
    ParameterBlock currentScript;
    boolean useAlternate;
    static EventQueue eventQueue;
    ScriptVm() {
        this.intTemps = new int[5];
        // Five int tables of 5000 entries each are allocated up front.
        this.intTables = new int[5][5000];
        this.intSp = 0;
        this.objectStack = new Object[1000];
        this.objectSp = 0;
        this.intStack = new int[1000];
        this.longSp = 0;
        this.defaultScope = new ModelLookup();
        this.alternateScope = new ModelLookup();
        this.frameStack = new Frame3[50];
        this.frameDepth = 0;
        this.longStack = new long[1000];
        this.pendingCount = 0;
        // pc starts at -1, while blocks and constantPool stay null until a script is installed, as
        // popFrame does.
        this.pc = -1;
    }

    /**
     * Pops an id with an index above it, then pushes flags[index] of the quick-chat phrase found by
     * that id. The stack shrinks by one.
     */
    static final void pushArrayElement(final ScriptVm scriptVm, final byte b) {
        try {
            // Both operands are read relative to the lowered pointer, and the result overwrites
            // the slot that held the id.
            scriptVm.intSp -= 2;
            final int phraseId = scriptVm.intStack[scriptVm.intSp];
            final int index = scriptVm.intStack[1 + scriptVm.intSp];
            scriptVm.intStack[scriptVm.intSp++] = LinkedListIterator.linkCache.loadSprite(phraseId, (short)(-1307)).flags[index];
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10491));
        }
    }

    /**
     * Same scope choice as the other runScope helpers, but here entry and owner go to
     * ScopeHandler.handle.
     */
    static final void runScope(final ScriptVm scriptVm, final int n) {
        try {
            final ModelLookup modelLookup = scriptVm.useAlternate ? scriptVm.alternateScope : scriptVm.defaultScope;
            ScopeHandler.handle(modelLookup.entry, modelLookup.owner, scriptVm, 1666748525);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(12616));
        }
    }

    /**
     * Moves the camera a step toward its target position, by at least one unit per call.
     */
    static final void updateCamera(final long elapsedMs) {
        try {
            final int targetX = Client2.cameraX;
            final int targetY = Client2.cameraY;
            if (Bookmark.currentX != targetX) {
                final int distance = targetX - Bookmark.currentX;
                // The step is the remaining distance times elapsedMs/320, so 100 units with
                // elapsedMs = 32 gives 10. Integer division can make it 0.
                int step = (int)(distance * elapsedMs / 320L);
                // A positive distance moves at least +1 and never overshoots, because a step above
                // distance is cut down to distance. Negative distances mirror this: distance -100
                // with elapsedMs = 400 gives -125, which is cut to -100.
                if (distance > 0) {
                    if (step == 0) {
                        step = 1;
                    }
                    else if (step > distance) {
                        step = distance;
                    }
                }
                else if (step == 0) {
                    step = -1;
                }
                else if (step < distance) {
                    step = distance;
                }
                Bookmark.currentX += step;
            }
            // The Y axis follows the same minimum-step and no-overshoot rules as X.
            if (ViewState.currentY != targetY) {
                final int distance = targetY - ViewState.currentY;
                int step = (int)(elapsedMs * distance / 320L);
                if (distance > 0) {
                    if (step == 0) {
                        step = 1;
                    }
                    else if (step > distance) {
                        step = distance;
                    }
                }
                else if (step == 0) {
                    step = -1;
                }
                else if (step < distance) {
                    step = distance;
                }
                ViewState.currentY += step;
            }
            // Rotation advances by speed * elapsedMs / 5, so speed 2 with elapsedMs = 20 adds 8.
            Client2.rotationX += Client2.rotationSpeedX * elapsedMs / 40.0f * 8.0f;
            Client2.rotationY += 8.0f * (elapsedMs * Client2.rotationSpeedY / 40.0f);
            // CameraUpdate.apply runs only after both positions and both rotations have been
            // updated.
            CameraUpdate.apply((byte)(-110));
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-14043));
        }
    }

    static final void popFrame(final ScriptVm scriptVm, final int n) {
        try {
            // With no saved frame the call does nothing, so an extra pop cannot underflow
            // frameStack.
            if (scriptVm.frameDepth != 0) {
                final Frame3 savedFrame = scriptVm.frameStack[--scriptVm.frameDepth];
                scriptVm.currentScript = savedFrame.script;
                // blocks and constantPool come from the restored script, so currentScript must be
                // set first; the restored pc then indexes that script's constantPool.
                scriptVm.blocks = scriptVm.currentScript.types;
                scriptVm.constantPool = scriptVm.currentScript.intValues;
                scriptVm.pc = savedFrame.pc;
                scriptVm.intLocals = savedFrame.intLocals;
                scriptVm.objectLocals = savedFrame.objectLocals;
                scriptVm.longLocals = savedFrame.longLocals;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10108));
        }
    }

}
