/*
 * Loads and prepares a MIDI sequence in steps: state 0 loads the sequence, state 1 prepares notes
 * on the synthesizer, and state 2 means done. pumpSamples is called repeatedly until isDone holds,
 * and it returns false while a step is still waiting. Static helpers push VM values, queue sounds,
 * and update scene nodes and cached entries.
 */
package unnamed;

public class SoundPlayer {

    MidiSequence entry;
    static int activeCount = 1;
    MidiSynthesizer player;
    ResourceCache3 resources;
    /**
     * Names the state values 0 and 2, which state, pumpSamples and isDone use as literals.
     */
    static int STATE_NEW = 0;
    static int STATE_DONE = 2;
    GlyphFontCache format = null;
    public int soundId;
    /**
     * 0 means loading, 1 preparing and 2 done; only pumpSamples advances it.
     */
    int state = 0;
    public static int pendingCount;
    public static int queuedCount;
    static int serverFlags;
    static int serverType;

    final MidiSequence getEntry(int hash) {
        try {
            return entry;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14521) + ')');
        }
    }

    final MidiSynthesizer getPlayer(int hash) {
        try {
            return player;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14540) + ')');
        }
    }

    public final boolean isDone(byte hash) {
        try {
            if(state == 2) {
                return true;
            }
            return false;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14554) + ')');
        }
    }

    public final boolean pumpSamples(byte hash) {
        try {
            // Runs on every call, before any state check.
            ChannelReset.run(-727077730);
            // A null sequence leaves state at 0, so the next call tries again. A loaded sequence
            // moves on to note preparation within the same call.
            if(state == 0) {
                entry = MidiSequence.create(resources, soundId, 0);
                if(entry == null) {
                    return false;
                }
                format = new GlyphFontCache(TimeFormat.dateCache, TimeFormat.clockCache);
                state = 1;
            }
            // A player that is already done returns true at once.
            if(1 != state) {
                return true;
            }
            // Notes are prepared at 22050 Hz. True marks the player done; false means pumpSamples
            // must be called again.
            if(player.prepareNotes(entry, TimeFormat.layoutCache, format, 22050, -1303478218)) {
                state = 2;
                return true;
            }
            return false;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12396) + ')');
        }
    }

    public SoundPlayer(ResourceCache3 idx, int soundId) {
        resources = idx;
        this.soundId = soundId;
        player = new MidiSynthesizer();
        player.setProgram(9, 128, 346222187);
    }

    static final void pushFieldValue(ScriptVm vm, byte hash) {
        try {
            // useAlternate selects the alternate scope instead of the default one.
            ModelLookup current = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            ObjectDefinition5 data = current.entry;
            vm.intStack[vm.intSp++] = data.fieldValue;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16297) + ')');
        }
    }

    static final void pushSettingValue(ScriptVm vm, int hash) {
        try {
            // Pushes the game window's current setting value.
            vm.intStack[vm.intSp++] = GameWindow.getInstance(2134288170).getSetting(694163818);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21173) + ')');
        }
    }

    static final void playSoundEffect(int id, int offset, int volume, boolean flag, int dummy) {
        try {
            // Nothing is laid out when the interface is not loaded.
            if(ArrayUtil.ensureLoaded(id, null, -1346924535)) {
                ClientHelpers.updateEntities(ModelCache6.sharedSlots[id].baseArray, -1, offset, volume, flag, (short) -10580);
            }
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12089) + ')');
        }
    }

    /**
     * Queues a sound with no position, as GameUtils.addEntry does: move type 3 for a voice (mixed at
     * the voice volume), 2 for any other sound. rate 256 is normal speed. Returns the queued entry,
     * or null when nothing is queued. Guessed: the move types and guards, taken from the other
     * sound-queueing op; no sound-setting check.
     */
    static final SceneNode play(int id, int loops, int delay, int volume, boolean voice, int rate, int dummy) {
        // Nothing is queued when loops is 0, when id is -1, or when 50 entries are already held.
        // Otherwise count grows by one for the new entry.
        if (loops != 0 && AudioConfig.count < 50 && id != -1) {
            SceneNode entry = new SceneNode((byte)(voice ? 3 : 2), id, loops, delay, volume, 0, rate, null);
            AudioConfig.entries[AudioConfig.count++] = entry;
            return entry;
        }
        return null;
    }

    static final void setSlotFlag(int id, boolean flag, int hash) {
        try {
            LinkableEntry entry = ScriptOps10.getCachedKey(21, id);
            // The entry is marked pending before depth is set to 1 or 0.
            entry.markPending((byte) 33);
            entry.depth = flag ? 1 : 0;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11395) + ')');
        }
    }

    static final void playTrack(ScriptVm vm, int dummy) {
        try {
            // The current scope's entry and owner are passed to updateSceneNode.
            ModelLookup current = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            EngineUtil.updateSceneNode(current.entry, current.owner, true, 1, vm, 390526000);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10633) + ')');
        }
    }
}
