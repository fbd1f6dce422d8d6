/*
 * Reads a sound request (id, volume, rate, loops) from a packet after the base fields. update
 * starts the sound and keeps its handle, and onStart releases that handle. The static helpers push
 * component fields for ScriptVm opcodes and fill KeyTable.keyCodes entries.
 */
package unnamed;

public class SpriteTextureLoader extends RenderableBase {

    @Override
    public final void update(int unused) {
        try {
            // Queues the sound from the stored fields; onStart is what releases it.
            this.sound = SoundPlayer.play(this.soundId, this.loops, 0, this.volume, false, this.rate, 1770406300);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12516) + ')');
        }
    }

    /**
     * soundId ranges from 0 to 65535. volume, rate and loops each range from 0 to 255.
     */
    int soundId;
    int loops;
    int volume;
    /**
     * Handle returned by SoundPlayer.play, or null once onStart has released it.
     */
    SceneNode sound;

    @Override
    final void onStart(int unused) {
        try {
            // The null check lets onStart run repeatedly, and it does nothing before update has
            // run.
            if (this.sound != null) {
                ModelLoader3.clearActiveTarget(this.sound, (short) 11811);
                this.sound = null;
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12305) + ')');
        }
    }

    int rate;

    SpriteTextureLoader(PacketBuffer buffer) {
        // Wire order after the base fields: soundId (u16), volume, rate, loops (u8 each).
        // Reordering these reads would misalign every field after it.
        super(buffer);
        this.soundId = buffer.readUnsignedShort();
        this.volume = buffer.readUnsignedByte();
        this.rate = buffer.readUnsignedByte();
        this.loops = buffer.readUnsignedByte();
    }

    static final void pushSeqField(ScriptVm vm, int unused) {
        try {
            ModelLookup scope = (vm.useAlternate ? vm.alternateScope : vm.defaultScope);
            ObjectDefinition5 component = scope.entry;
            vm.intStack[vm.intSp++] = component.flagValue;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22305) + ')');
        }
    }

    static final void initKeyTable(byte unused) {
        try {
            // Writes twelve fixed entries and leaves every other index untouched. keyCodes needs a
            // length of at least 521 for the last write.
            KeyTable.keyCodes[44] = 71;
            KeyTable.keyCodes[45] = 26;
            KeyTable.keyCodes[46] = 72;
            KeyTable.keyCodes[47] = 73;
            KeyTable.keyCodes[59] = 57;
            KeyTable.keyCodes[61] = 27;
            KeyTable.keyCodes[91] = 42;
            KeyTable.keyCodes[92] = 74;
            KeyTable.keyCodes[93] = 43;
            KeyTable.keyCodes[192] = 28;
            KeyTable.keyCodes[222] = 58;
            KeyTable.keyCodes[520] = 59;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(6255) + ')');
        }
    }

    static final void pushLightCount(ScriptVm vm, int unused) {
        try {
            // Pops a component id and pushes that component's categoryId. A failed lookup ends in
            // a wrapped exception.
            ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -74);
            vm.intStack[vm.intSp++] = component.categoryId;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8618) + ')');
        }
    }
}
