/*
 * Loads ModelGroupDef records by id from child files of dataFile under the sprite format's type
 * id, and caches them in a NodeCache. getSprite checks the cache, reads and decodes on a miss,
 * then stores the result. The cache and dataFile are each locked only around their own access, one
 * at a time. The other methods are static ScriptVm handlers and a routine that finishes a pending
 * reset of a component.
 */
package unnamed;

public class SpriteLoader
{
    ResourceCache3 dataFile;
    NodeCache cache;
    ResourceCache3 indexFile;
    static SpriteRenderer logger;
    public static MapDefinition spriteSource;
    
    public SpriteLoader(final DisplayMode2 displayMode2, final CharInfo charInfo, final ResourceCache3 dataFile, final ResourceCache3 indexFile) {
        // Created with argument 64. Every cache access in this class synchronizes on this object.
        this.cache = new NodeCache(64);
        this.dataFile = dataFile;
        this.indexFile = indexFile;
        this.dataFile.getChildCountOf(FieldFormat.spriteFormat.typeId, -2109974583);
    }
    
    /**
     * Returns the cached record if there is one. Otherwise it reads child file id, decodes it and
     * caches the new record under id, so later calls for that id hit until the entry is cleared or
     * expired.
     */
    public final ModelGroupDef getSprite(final int id, final int n2) {
        try {
            ModelGroupDef modelGroupDef;
            synchronized (this.cache) {
                modelGroupDef = (ModelGroupDef)this.cache.get(id);
            }
            if (modelGroupDef != null) {
                return modelGroupDef;
            }
            byte[] data;
            synchronized (this.dataFile) {
                data = this.dataFile.readChildFile(FieldFormat.spriteFormat.typeId, id);
            }
            final ModelGroupDef created = new ModelGroupDef();
            created.source = this;
            // A null read still yields an empty ModelGroupDef that is cached and returned, so
            // callers get a non-null result even for an id with no data.
            if (data != null) {
                created.readBody(new PacketBuffer(data), 1546025245);
            }
            synchronized (this.cache) {
                this.cache.put(created, id);
            }
            return created;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(19867) + ')');
        }
    }
    
    public final void clearCache(final byte b) {
        try {
            synchronized (this.cache) {
                this.cache.clear();
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(25346) + ')');
        }
    }
    
    /**
     * clearCache drops every entry, but this only evicts the entries NodeCache treats as unused.
     */
    public final void clearEntries(final int n) {
        try {
            synchronized (this.cache) {
                this.cache.evictUnused();
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10636) + ')');
        }
    }
    
    /**
     * Expires one id, so the next getSprite for it rereads and decodes the file.
     */
    public final void removeEntry(final int id, final int n2) {
        try {
            synchronized (this.cache) {
                this.cache.expire(id, -1045157545);
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16579) + ')');
        }
    }
    
    static final void pushDraw(final ScriptVm scriptVm, final int n) {
        try {
            // useAlternate chooses which scope's entry and owner are handed on, along with the VM
            // itself.
            final ModelLookup modelLookup = scriptVm.useAlternate ? scriptVm.alternateScope : scriptVm.defaultScope;
            ConfigLoader.setFlagFromStack(modelLookup.entry, modelLookup.owner, scriptVm, (short)14954);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21741) + ')');
        }
    }
    
    static final void pushRequestOwner(final ScriptVm scriptVm, final int n) {
        try {
            scriptVm.intStack[scriptVm.intSp++] = scriptVm.request.owner;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14830) + ')');
        }
    }
    
    static final void pushLookup(final ScriptVm scriptVm, final int n) {
        try {
            final int value = scriptVm.intStack[--scriptVm.intSp];
            scriptVm.intStack[scriptVm.intSp++] = IntState.owner2.states.computeMode(value, 1352882135);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8853) + ')');
        }
    }
    
    static final void pushHasChild(final ScriptVm scriptVm, final int n) {
        try {
            // The script must be an ActorRef or the cast throws. A definition with an alternate is
            // resolved through ScriptComponent.cache and may become null, which pushes 0. A
            // definition without one pushes 1.
            ScriptDef scriptDef = ((ActorRef)scriptVm.script).definition;
            if (scriptDef.alternate != null) {
                scriptDef = scriptDef.resolve(ScriptComponent.cache, 1999627505);
            }
            scriptVm.intStack[scriptVm.intSp++] = ((scriptDef != null) ? 1 : 0);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22679) + ')');
        }
    }
    
    public static final void closeActive(final byte b) {
        try {
            // Runs only while pendingReset is set. The pending slot, target and flag are cleared
            // even when no child is found, and a Definition2 is queued only for a child that has
            // models.
            if (Client2.pendingReset) {
                final ObjectDefinition5 find = EntityLookup.getChild(ScriptHandlers.tempIndex, Client2.pendingId, -156511736);
                if (find != null && find.models != null) {
                    final Definition2 definition2 = new Definition2();
                    definition2.model = find;
                    definition2.extra = find.models;
                    ActionQueue.enqueue(definition2, (byte)77);
                }
                Client2.pendingSlot = -1;
                Client2.pendingTarget = -1;
                Client2.pendingReset = false;
                if (find != null) {
                    LocalizedText.markRegionDirty(find, -1858273017);
                }
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9796) + ')');
        }
    }
    
    static final void invokeHandler(final ScriptVm scriptVm, final byte b) {
        try {
            // Pops two ints; the first pushed becomes slot. With no appearance model, both values are
            // dropped.
            scriptVm.intSp -= 2;
            final int slot = scriptVm.intStack[scriptVm.intSp];
            final int modelId = scriptVm.intStack[scriptVm.intSp + 1];
            if (Client2.localPlayer.model != null) {
                Client2.localPlayer.model.setSlotFromStore(slot, modelId, RenderHost.platform, (byte)(-1));
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13944) + ')');
        }
    }
}
