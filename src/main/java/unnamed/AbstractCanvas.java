/*
 * Declares abstract setters for values of several kinds: floats, vectors of two to four floats, a
 * float array with a count, several Matrix4 layouts and a unit plus TextureBinding pair. Most
 * kinds come in two forms, one addressed through a TypedDefinition and one through an int
 * location, and subclasses supply these and isReady. The class also hosts static helpers that work
 * on shared global state: audio start-up, tooltip placement, and three handlers that read or write
 * a ScriptVm's stacks. getCaption and each static helper catch RuntimeException and rethrow it
 * through ErrorHelper.wrapException with a StringTable text ending in ')'.
 */
package unnamed;

public abstract class AbstractCanvas implements Callback {
    protected String title;
    protected String alias;
    protected String caption;
    static int counter;
    public static ThreadState resources;
    abstract void setMat2x4At(final int location, final Matrix4 matrix);

    final String getCaption(final int n) {
        try {
            return this.caption;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2939) + ')');
        }
    }

    abstract void setVec2(final TypedDefinition definition, final float x, final float y);

    abstract void setVec3(final TypedDefinition definition, final float x, final float y, final float z);

    abstract void setVec4(final TypedDefinition definition, final float x, final float y, final float z, final float w);

    abstract void setVec4Array(final TypedDefinition definition, final float[] values, final int count);

    abstract void setMat4(final TypedDefinition definition, final Matrix4 matrix);

    abstract void setSampler(final TypedDefinition definition, final int unit, final TextureBinding texture);

    abstract void setVec3At(final int location, final float x, final float y, final float z);

    abstract void setVec4At(final int location, final float x, final float y, final float z, final float w);

    abstract void setVec4ArrayAt(final int location, final float[] values, final int count);

    abstract void setMat3x4At(final int location, final Matrix4 matrix);

    abstract void setMat4At(final int location, final Matrix4 matrix);

    abstract void setSamplerAt(final int location, final int unit, final TextureBinding texture);

    abstract void setFloat(final TypedDefinition definition, final float value);

    abstract void setFloatAt(final int location, final float value);

    abstract void setMat2x4(final TypedDefinition definition, final Matrix4 matrix);

    AbstractCanvas() {
        // caption starts as null, so getCaption returns null until something assigns it.
        this.caption = null;
    }

    public abstract boolean isReady();

    /**
     * The steps run in a fixed order because later ones use what earlier ones create: the output
     * streams must be open before the mixer can be attached, and the resampler is built last from
     * the configured rate.
     */
    public static final void initSoundSystem(final int n) {
        try {
            // The second argument is true only when the sound option's current value is exactly 1;
            // any other value passes false.
            ModelLookup.configureAudio(22050, IntState.owner2.soundOption.currentValue((byte)(-26)) == 1, 2, 1957376607);
            AudioConfig.stream = AudioOutputFactory.openStream(RenderSurfaceBase.sharedCanvas, 0, 22050, -1310188777);
            AudioManager.init(true, ScriptUtil2.copyWithDefaults((MidiSynthesizer)null, -1887308031), 1581194982);
            // A second stream is opened on the same shared canvas with index 1 and a size of 2048,
            // unlike the first stream's 22050.
            ScriptRuntime.context = AudioOutputFactory.openStream(RenderSurfaceBase.sharedCanvas, 1, 2048, -139744037);
            ColorTables.soundMixer = new MixerNode();
            // setSink needs the mixer created on the line above and the stream opened two lines
            // up, so these three lines cannot be reordered.
            ScriptRuntime.context.setSink(ColorTables.soundMixer, 1746054467);
            // The resampler converts from the fixed 22050 rate to whatever SoundMixer.sampleRate
            // holds.
            BlendMode2.resampler = new SincResampler(22050, SoundMixer.sampleRate);
            ScriptRuntime2.clearSelection(-874181924);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2939) + ')');
        }
    }

    /**
     * Uses the alternate scope when useAlternate is set and the default scope otherwise, and
     * passes that scope's entry and owner on with the VM.
     */
    static final void runScope(final ScriptVm scriptVm, final int n) {
        try {
            final ModelLookup modelLookup = scriptVm.useAlternate ? scriptVm.alternateScope : scriptVm.defaultScope;
            AbstractStream.applyLayout(modelLookup.entry, modelLookup.owner, scriptVm, -1300595818);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16311) + ')');
        }
    }

    static final void placeTooltip(int x, int y, final byte b) {
        try {
            // Centres a tooltip on x and keeps it inside MiscUtil.canvasWidth by ParameterNode.canvasHeight.
            // Nothing happens when display 1 is current, or when debug is on, display 2 is current
            // and its label matches matchText, unless defaultValue.active is set.
            if (NodeHashTable2.defaultValue.active || ScriptState.currentDisplay != 1 && (!SessionLink.debugEnabled || 2 != ScriptState.currentDisplay || !ScriptState.secondaryTable.label.equals(LocalizedText.matchText.getText(SynthTone.sharedPatch, -875414210)))) {
                final TextMetrics metrics = SceneRenderer2.chooseLayout(-2044946043);
                // The header text sets the starting width, so the tooltip is never narrower than
                // its header.
                int width = metrics.textWidth(LocalizedText.headerText.getText(SynthTone.sharedPatch, -875414210), -917382772);
                int height;
                if (!ScriptState.isActive) {
                    // Each entry in the primary list is measured, and the widest one wins.
                    for (TextEntry textEntry = (TextEntry)ScriptState.primaryList.peekFirst(1766612795); textEntry != null; textEntry = (TextEntry)ScriptState.primaryList.next(49146)) {
                        final int w = Sizer.measure(textEntry, metrics, 692106883);
                        if (w > width) {
                            width = w;
                        }
                    }
                    width += 8;
                    // Tooltip.height is always one more than height, plus 4 when soundReady. Both grow
                    // by one row step per counted item.
                    height = 21 + ScriptState.defaultSeed * -411680299 * ScriptState.currentDisplay;
                    Tooltip.height = 22 + ((!ScriptState.soundReady) ? 0 : 4) + ScriptState.defaultSeed * -411680299 * ScriptState.currentDisplay;
                }
                else {
                    // In the active case, groups are measured instead of single entries.
                    for (CountedEntryList group = (CountedEntryList)ScriptState.valueList.advanceCursor(-1195719541); group != null; group = (CountedEntryList)ScriptState.valueList.takeCursor(1977524177)) {
                        int entryWidth;
                        // A group holding one reference is measured by its last entry alone, and
                        // larger groups are measured as a whole through GroupMetrics.
                        if (1 == group.refCount) {
                            entryWidth = Sizer.measure((TextEntry)group.entries.sentinel.previous, metrics, 692106883);
                        }
                        else {
                            entryWidth = GroupMetrics.measure(group, metrics, 1340388103);
                        }
                        if (entryWidth > width) {
                            width = entryWidth;
                        }
                    }
                    width += 8;
                    height = 21 + ScriptState.frameCounter * (ScriptState.defaultSeed * -411680299);
                    Tooltip.height = 22 + ((!ScriptState.soundReady) ? 0 : 4) + ScriptState.defaultSeed * -411680299 * ScriptState.frameCounter;
                }
                // Together with the earlier +8, this adds 18 to the widest text, so a widest entry
                // of 100 gives width 118; the tooltip is then centred by moving x left by half, so
                // x = 200 becomes 141.
                width += 10;
                x -= width / 2;
                // The right edge is clamped before the left, so a tooltip wider than the screen
                // ends at x = 0. The same holds for y, which is clamped using height rather than
                // Tooltip.height.
                if (x + width > MiscUtil.canvasWidth) {
                    x = MiscUtil.canvasWidth - width;
                }
                if (x < 0) {
                    x = 0;
                }
                if (y + height > ParameterNode.canvasHeight) {
                    y = ParameterNode.canvasHeight - height;
                }
                if (y < 0) {
                    y = 0;
                }
                // The final position and width go into shared statics that other code reads when
                // drawing the tooltip.
                ActionRouter.menuX = x;
                ScriptOps4.counter = y;
                SpawnDefinition.instanceCount = width;
                // Math.random() * 24 truncated to an int gives an offset from 0 to 23.
                ScriptState.randomOffset = (int)(Math.random() * 24.0);
                ScriptState.debugFlag = true;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16258) + ')');
        }
    }

    static final void pushStaticField(final ScriptVm scriptVm, final int n) {
        try {
            // Reads the id of the entry in whichever scope useAlternate selects, and the int stack
            // grows by one.
            final ObjectDefinition5 entry = (scriptVm.useAlternate ? scriptVm.alternateScope : scriptVm.defaultScope).entry;
            scriptVm.intStack[scriptVm.intSp++] = entry.id;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16834) + ')');
        }
    }

    static final void pushObjectField(final ScriptVm scriptVm, final int n) {
        try {
            // Pops one id from the int stack and pushes the joined name of the object loaded for
            // it onto the object stack, so each stack changes by one.
            final int id = scriptVm.intStack[--scriptVm.intSp];
            scriptVm.objectStack[scriptVm.objectSp++] = LinkedListIterator.linkCache.loadSprite(id, (short)(-5435)).joinNameParts((byte)(-114));
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17645) + ')');
        }
    }
}
