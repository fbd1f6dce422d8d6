package unnamed;

import java.awt.Canvas;

/**
 * Holds a pairing of an EntityGroup and one of its ObjectDefinition5 entries. The pairing is bound
 * from a group and slot or from a packed index, and both fields are cleared to null when a lookup
 * fails. The static members are script handlers that pop from and push onto the ScriptVm stacks,
 * plus a rendering benchmark and an audio settings setter.
 */
public class ModelLookup {
    EntityGroup owner;
    ObjectDefinition5 entry;

    /**
     * The lookup binds only when the group is non-null and has an entry for slotId. Otherwise both
     * fields are cleared, so a stale pairing never survives a failed bind.
     */
    final boolean bind(EntityGroup group, int slotId, int entryId, int flags) {
        try {
            if (group != null) {
                ObjectDefinition5 found = group.getEntry(slotId, (short) 15753);
                if (found != null) {
                    this.owner = group;
                    this.entry = found;
                    return true;
                }
            }
            clear((byte) 38);
            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16093) + ')');
        }
    }

    final boolean bindByIndex(int index, int entryType, int flags) {
        try {
            ObjectDefinition5 found = EntityLookup.getChild(index, entryType, -156511736);
            if (found != null) {
                // The group comes from the high 16 bits of index, so index 0x00050003 uses
                // sharedSlots[5].
                this.owner = ModelCache6.sharedSlots[index >> 16];
                this.entry = found;
                return true;
            }
            clear((byte) 92);
            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16439) + ')');
        }
    }

    final ObjectDefinition5 getCurrent(int dummy) {
        try {
            // The entry is fetched again from the owner by its stored id rather than returned from
            // the field. Calling this while unbound throws a NullPointerException, which is then
            // wrapped.
            return this.owner.getEntry(this.entry.id, (short) 10433);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9564) + ')');
        }
    }

    private final void clear(byte dummy) {
        try {
            this.owner = null;
            this.entry = null;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16099) + ')');
        }
    }

    ModelLookup() {
    }

    static final void setFlag(ScriptVm vm, short dummy) {
        try {
            // One int is popped; only the value 1 sets muted, and any other value clears it.
            GameState.muted = vm.intStack[--vm.intSp] == 1;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22476) + ')');
        }
    }

    /**
     * Draws 10000 shaded triangles onto a 100 by 100 canvas and returns the Clock.now difference
     * narrowed to int. The raster is disposed before returning.
     */
    public static final int benchmark(byte dummy) {
        try {
            Canvas canvas = new Canvas();
            canvas.setSize(100, 100);
            RasterContext raster = GameUtils2.createCanvasView(0, canvas, null, null, 0, -1071815074);
            long start = Clock.now((byte) 1);
            for (int i = 0; i < 10000; i++) {
                raster.drawShadedTriangle(5, 10, 100.0f, 75, 50, 100.0f, 15, 90, 100.0f, -65536, -65536, -65536, 1);
            }
            int elapsed = (int) (Clock.now((byte) 1) - start);
            raster.drawSprite(0, 0, 100, 100, -16777216, (byte) 7);
            raster.dispose(1538379056);
            return elapsed;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16439) + ')');
        }
    }

    static final void pushEntryField(ScriptVm vm, int dummy) {
        try {
            ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) 54);
            vm.intStack[vm.intSp++] = component.fieldValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19133) + ')');
        }
    }

    static final void pushScaledTime(ScriptVm vm, int dummy) {
        try {
            // The right shift by 3 divides the tick count by 8, so 100 ticks push 12.
            vm.intStack[vm.intSp++] = Client2.elapsedTicks >> 3;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12505) + ')');
        }
    }

    static final void pushState(TextEntry entry, ScriptVm vm, byte dummy) {
        try {
            // One int and then three objects are pushed in a fixed order, and scripts that pop
            // these results rely on that order.
            vm.intStack[vm.intSp++] = BaseNetworkHandler.classifyItem(entry, (byte) -65);
            vm.objectStack[vm.objectSp++] = IntCache.getNameOrEmpty(entry, 533229453);
            vm.objectStack[vm.objectSp++] = Anim.resolve(entry, (byte) 14);
            vm.objectStack[vm.objectSp++] = TextEntryLookup.resolve(entry, -532801249);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7343) + ')');
        }
    }

    public static final void configureAudio(int sampleRate, boolean highQuality, int lastCount, int extra) {
        try {
            // Rates from 8000 to 48000 inclusive are accepted. Any other rate throws before a
            // SoundMixer field changes.
            if (sampleRate < 8000 || sampleRate > 48000) {
                throw new IllegalArgumentException();
            }
            SoundMixer.sampleRate = sampleRate;
            SoundMixer.highQuality = highQuality;
            SoundMixer.lastCount = lastCount;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9564) + ')');
        }
    }
}
