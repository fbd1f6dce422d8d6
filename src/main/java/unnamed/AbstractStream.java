/*
 * Declares an abstract byte transport (availability checks, read, write, close, abort) and a set
 * of static handlers for the script VM. Every handler shares the VM's int stack: it lowers
 * vm.intSp by its argument count, reads the arguments upward from the new intSp, and pushes a
 * result with a post-increment. Each handler catches any RuntimeException and rethrows it through
 * ErrorHelper.wrapException, with a StringTable string plus ')' as context.
 */
package unnamed;

import java.awt.Container;

public abstract class AbstractStream {
    static int modeValue;
    static TextEntry currentHandle;

    /**
     * Subclasses supply the actual transport; StreamBuffer drives it through writeBytes and close.
     */
    public abstract boolean hasAvailable(int length, byte dummy);

    public abstract int available(int dummy);

    public abstract void close(int dummy);

    public abstract void writeBytes(byte[] data, int offset, int length, int dummy);

    public abstract void abort(byte dummy);

    public abstract int readInto(byte[] data, int offset, int length, byte dummy);

    AbstractStream() {
    }

    /**
     * Pushes exactly one int: -2 when Client2.platform is 0, -1 when it is 1, and
     * Client2.platformCode for any other platform value.
     */
    static final void pushPlatformFlag(ScriptVm vm, int i) {
        try {
            if (Client2.platform == 0) {
                vm.intStack[vm.intSp++] = -2;
            } else if (Client2.platform == 1) {
                vm.intStack[vm.intSp++] = -1;
            } else {
                vm.intStack[vm.intSp++] = Client2.platformCode;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(11081) + ')');
        }
    }

    /**
     * Pops five ints in push order (from, to, low, high, value) and pushes from + (to - from) *
     * (value - low) / (high - low), using integer division that truncates toward zero. For
     * example, 0, 100, 10, 20, 15 gives 0 + 100 * 5 / 10 = 50. When high equals low the division
     * throws ArithmeticException, which is wrapped like any other RuntimeException.
     */
    static final void interpolate(ScriptVm vm, byte i) {
        try {
            // Net effect on the stack: five values popped and one pushed, so intSp ends one above
            // the base of the popped arguments.
            vm.intSp -= 5;
            int from = vm.intStack[vm.intSp];
            int to = vm.intStack[1 + vm.intSp];
            int low = vm.intStack[2 + vm.intSp];
            int high = vm.intStack[3 + vm.intSp];
            int value = vm.intStack[4 + vm.intSp];
            vm.intStack[vm.intSp++] = (from
                + (to - from) * (value - low) / (high - low));
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(14377) + ')');
        }
    }

    /**
     * Pops width, then height. A value that is zero or negative after the short cast falls back to
     * 256 for width and 205 for height. The cast wraps values above 32767: 40000 becomes -25536
     * and so falls back as well.
     */
    static final void setScreenSize(ScriptVm vm, int i) {
        try {
            vm.intSp -= 2;
            Client2.screenWidth = (short) vm.intStack[vm.intSp];
            if (Client2.screenWidth <= 0) {
                Client2.screenWidth = 256;
            }

            Client2.screenHeight = (short) vm.intStack[vm.intSp + 1];
            if (Client2.screenHeight <= 0) {
                Client2.screenHeight = 205;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(14743) + ')');
        }
    }

    /**
     * The steps run in a fixed order: release the world renderer, close the stream, reset game
     * state, release sprites, then ask for garbage collection. System.gc comes after the
     * references are dropped so the freed objects can be reclaimed before the cache offset is
     * changed.
     */
    final static void releaseResources(int i) {
        try {
            Client2.world.releaseRenderer((byte) 8);
            EmptyInputStream.close(1268026984);
            ScriptOpcodes3.resetGameState(true, -1663847334);
            SpriteFrame.releaseAll((byte) 27);
            System.gc();
            LocDefinition.caches.setOffset(2, 0);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(-15313) + ')');
        }
    }

    /**
     * Picks the first non-null of AppWindow.window and ViewLayout.mainFrame; failing both, it
     * returns ResourceEntry.applet exactly as it is.
     */
    public final static Container getActiveContainer(byte b) {
        try {
            if (AppWindow.window != null) {
                return AppWindow.window;
            }

            if (ViewLayout.mainFrame != null) {
                return ViewLayout.mainFrame;
            }

            return ResourceEntry.applet;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2684) + ')');
        }
    }

    /**
     * Pops four ints: baseX, baseY, then the x and y modes. Each mode is clamped to 0..4, so 7
     * becomes 4 and -3 becomes 0.
     */
    static final void applyLayout(ObjectDefinition5 def, EntityGroup group, ScriptVm vm, int i) {
        try {
            vm.intSp -= 4;
            def.baseX = vm.intStack[vm.intSp];
            def.baseY = vm.intStack[1 + vm.intSp];
            // Both offsets are zeroed on every call, so any earlier offset is discarded along with
            // the old base.
            def.offsetX = 0;
            def.offsetY = 0;
            int clampX = vm.intStack[2 + vm.intSp];
            if (clampX < 0) {
                clampX = 0;
            } else if (clampX > 4) {
                clampX = 4;
            }

            int clampY = vm.intStack[3 + vm.intSp];
            if (clampY < 0) {
                clampY = 0;
            } else if (clampY > 4) {
                clampY = 4;
            }

            def.xMode = (byte) clampX;
            def.yMode = (byte) clampY;
            LocalizedText.markRegionDirty(def, -903706483);
            SoundPlayer2.updateLocation(group, def, -1959938301);
            // The children are laid out again only while type is 0. The dirty mark and location
            // update always run.
            if (def.type == 0) {
                ComponentLayout.update(group, def, false, 112223880);
            }

        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(16318) + ')');
        }
    }
}
