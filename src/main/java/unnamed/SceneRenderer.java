package unnamed;

import java.awt.Dimension;
import java.util.Stack;

/**
 * Instances are recycled through pool, and obtainPooled resets only enabled.
 */
public class SceneRenderer {
    public SceneLocation scene;
    // Flag set when the instance is handed out from the pool.
    boolean enabled;
    // Offset added to the hit-test coordinates (offsetX, offsetY).
    SortedEntryList offset;
    // Global pool of reusable {@code SceneRenderer} instances to reduce allocations
    static Stack pool = new Stack();

    // Performs a hit-test against this scene's item slot array.
    // The scene offsets the x and y variable by the offset.offsetX and offset.offsetY variables.
    public final boolean hitTest(RasterContext plane, int x, int y, int unused) {
        try {
            int shift = this.scene.getExtraOffset((byte)34);
            if (this.scene.itemSlots != null) {
                for (int j = 0; j < this.scene.itemSlots.length; j++) {
                    // Each slot's padding is scaled for the test and restored on both the match and
                    // no-match paths. If contains or tryAddAt throws, the padding stays scaled.
                    this.scene.itemSlots[j].padding <<= shift;
                    // contains receives the offset coordinates, but tryAddAt receives the raw
                    // ones. Because of the short-circuit, tryAddAt runs only after a hit.
                    if (this.scene.itemSlots[j].contains(this.offset.offsetX + x, this.offset.offsetY + y) && this.scene.tryAddAt(plane, x, y, (byte) 1)) {
                        this.scene.itemSlots[j].padding >>= shift;
                        return true;
                    }

                    this.scene.itemSlots[j].padding >>= shift;
                }

                return false;
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13345) + ')');
        }
    }

    SceneRenderer() {
    }

    static final void callBlendCamera(ScriptVm vm, short unused) {
        try {
            InterpreterOps.resetState(1451563513);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22731) + ')');
        }
    }

    static final void refreshDisplay(int unused) {
        try {
            if (LocDefinition.caches.isEmpty()) {
                // Drops the canvas's target, creates a new one at the canvas's current size and
                // binds it. Whichever branch runs, all regions are marked dirty afterwards.
                LocDefinition.caches.detachCanvas(RenderSurfaceBase.sharedCanvas, 1231237984);
                LoadingScreen.initScreen(600492820);
                Dimension size = RenderSurfaceBase.sharedCanvas.getSize();
                LocDefinition.caches.ensureTarget(RenderSurfaceBase.sharedCanvas, size.width, size.height, 900330778);
                LocDefinition.caches.attachCanvas(RenderSurfaceBase.sharedCanvas, (byte) -92);
            } else {
                ModelCache2.openInterface(IntState.owner2.togglePrimary.getCurrentValue(-644336063), false, 622850291);
            }

            ScriptOpcodes5.markAllRegionsDirty(-103765582);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7227) + ')');
        }
    }

    // Pops an int, converts to uppercase char, and pushes the result back.
    static final void toUpperCaseTop(ScriptVm vm, int unused) {
        try {
            int val = vm.intStack[--vm.intSp];
            // The cast keeps only the low 16 bits. 97 becomes 65, and a value above 0xFFFF wraps
            // before conversion.
            vm.intStack[vm.intSp++] = Character.toUpperCase((char) val);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19485) + ')');
        }
    }

    // Pops a key and pushes the length of its entry's data array, or 0 if it has none.
    static final void pushSizeOf(ScriptVm vm, int unused) {
        try {
            int key = vm.intStack[--vm.intSp];
            StoredObject sharedEntry = RasterContext.sharedStore.lookup(key, -1382788353);
            if (sharedEntry.values == null) {
                vm.intStack[vm.intSp++] = 0;
            } else {
                vm.intStack[vm.intSp++] = sharedEntry.values.length;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14361) + ')');
        }
    }
}
