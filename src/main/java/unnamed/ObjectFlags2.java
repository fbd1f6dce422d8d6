/*
 * Tests bits of the int field flags through four accessors, each masking one static constant:
 * solid 1, transparent 2, locked 4, hidden 8. The file also holds static VM handlers that push a
 * constant-pool lookup and a setting value, a helper that rescales the low seven bits of a packed
 * value, and a tick bump.
 */
package unnamed;

public abstract class ObjectFlags2 {
    /**
     * bitmask is a separate field; none of the accessors read it, only flags.
     */
    public int bitmask;
    /**
     * These constants are static but not final, so reassigning one changes the bit that every
     * instance's accessor tests.
     */
    static int FLAG_TRANSPARENT = 2;
    static int FLAG_LOCKED = 4;
    static int FLAG_HIDDEN = 8;

    public final boolean isTransparent(byte b) {
        try {
            return (flags & FLAG_TRANSPARENT) != 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16910) + ')');
        }
    }

    public int flags;
    static int FLAG_SOLID = 1;
    public static FlagsOwner owner2;
    static AbstractTextRenderer owner;
    public final boolean isLocked(int i) {
        try {
            return (flags & FLAG_LOCKED) != 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16904) + ')');
        }
    }

    int slotNumber;
    ObjectFlags2() {
    }

    public final boolean isHidden(int i) {
        try {
            return (flags & FLAG_HIDDEN) != 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16916) + ')');
        }
    }

    public final boolean isSolid(int i) {
        try {
            return (flags & FLAG_SOLID) != 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16898) + ')');
        }
    }

    /**
     * Reads the key at the current pc of the constant pool without advancing pc, then pushes the
     * value cached under that key.
     */
    static final void pushLookup(ScriptVm vm, int i) {
        try {
            int key = vm.constantPool[vm.pc];
            vm.intStack[vm.intSp++] = ScriptComponent.cache.getValue(key, (byte) 38);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(19548) + ')');
        }
    }

    static final void pushSetting(ScriptVm vm, byte i) {
        try {
            vm.intStack[vm.intSp++] = IntState.owner2.settings.getValue(-2143352335);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(22235) + ')');
        }
    }

    /**
     * Three cases. For i == -2 it returns the fixed value 12345678 and ignores value. For i == -1
     * it returns value clamped to 2..126. Otherwise it scales the low seven bits of i by
     * value/128, clamps the result to 2..126, and keeps bits 7..15 of i. Example: i = 448 (0x1C0)
     * and value 100 give low bits 64, 64 * 100 >> 7 = 50, plus 448 & 0xff80 = 384, so the result
     * is 434.
     */
    public static final int scaleValue(int i, int value, byte b) {
        try {
            if (i == -2) {
                return 12345678;
            }

            if (i == -1) {
                if (value < 2) {
                    value = 2;
                } else if (value > 126) {
                    value = 126;
                }

                return value;
            }

            int scaled = (i & 0x7f) * value >> 7;
            if (scaled < 2) {
                scaled = 2;
            } else if (scaled > 126) {
                scaled = 126;
            }

            // Bits of i above bit 15 are dropped by the 0xff80 mask.
            return (i & 0xff80) + scaled;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(-15340) + ')');
        }
    }

    public static int counter = 0;

    /**
     * Bumps Client2.ticks, not this class's counter, and raises Client2.dirtyFlag. It returns true
     * whenever no exception occurs.
     */
    final static boolean incrementCounter(int i) {
        try {
            Client2.ticks++;
            Client2.dirtyFlag = true;
            return true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(-10838) + ')');
        }
    }
}
