/*
 * Caches decoded EntityDefinition records by id. getEntry checks entryCache, and on a miss reads
 * that id's bytes from indexStore, decodes them into a new entry and stores it. Each cache or
 * store access is locked on that one object, so the lock is released between the lookup, the read
 * and the insert. clearAll, removeEntry and reset each apply one operation to entryCache and then
 * to dataCache. The two static methods are script handlers that act on a ScriptVm.
 */
package unnamed;

public class IndexedCache {
    NodeCache dataCache = new NodeCache(20);
    NodeCache entryCache = new NodeCache(64);
    ResourceCache3 indexStore;
    ResourceCache3 fallbackStore;

    public IndexedCache(DisplayMode2 displayMode, CharInfo charInfo, ResourceCache3 store, ResourceCache3 fallback) {
        this.fallbackStore = fallback;
        this.indexStore = store;
        // Queries the child count for the definition type once, at construction; the returned
        // count is not kept.
        this.indexStore.getChildCountOf(FieldFormat.definitionFormat.typeId, -790264977);
    }

    public final EntityDefinition getEntry(int id, int filler) {
        try {
            EntityDefinition entry;
            synchronized(this.entryCache) {
                entry = (EntityDefinition)this.entryCache.get(id);
            }

            // A miss is not an error. When readChildFile returns null, the new entry keeps its
            // default fields and is still cached, so later calls for that id return the same blank
            // entry.
            if(entry != null) {
                return entry;
            } else {
                byte[] data;
                synchronized(this.indexStore) {
                    data = this.indexStore.readChildFile(FieldFormat.definitionFormat.typeId, id);
                }

                entry = new EntityDefinition();
                // Gives the decoded entry a reference back to the cache that created it.
                entry.context = this;
                if(data != null) {
                    entry.decodeAll(new PacketBuffer(data), -1860141420);
                }

                // The entryCache lock was dropped during the read, so two threads that miss on the
                // same id can both decode it and both call put.
                synchronized(this.entryCache) {
                    this.entryCache.put(entry, id);
                    return entry;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15016) + ')');
        }
    }

    public final void clearAll(short filler) {
        try {
            synchronized(this.entryCache) {
                this.entryCache.clear();
            }

            synchronized(this.dataCache) {
                this.dataCache.clear();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25238) + ')');
        }
    }

    public final void removeEntry(int id, int filler) {
        try {
            synchronized(this.entryCache) {
                this.entryCache.expire(id, -1794430367);
            }

            synchronized(this.dataCache) {
                this.dataCache.expire(id, -1227911326);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16699) + ')');
        }
    }

    public final void reset(int filler) {
        try {
            synchronized(this.entryCache) {
                this.entryCache.evictUnused();
            }

            synchronized(this.dataCache) {
                this.dataCache.evictUnused();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10756) + ')');
        }
    }

    static final void executeLocalScript(ScriptVm scriptVm, int filler) {
        try {
            // useAlternate picks alternateScope over defaultScope, and the chosen scope's entry
            // and owner go to ScriptOps2.setFlag.
            ModelLookup scope = scriptVm.useAlternate?scriptVm.alternateScope:scriptVm.defaultScope;
            ScriptOps2.setFlag(scope.entry, scope.owner, scriptVm, (byte)55);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9644) + ')');
        }
    }

    static final void executeIntScript(ScriptVm scriptVm, int filler) {
        try {
            // Pops one int as a component id, resolves it with lookupComponent and passes the
            // result to ValueType.invokeOp.
            ValueType.invokeOp(ScriptOps6.lookupComponent(scriptVm.intStack[--scriptVm.intSp], (byte)-22), scriptVm, (byte)0);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17966) + ')');
        }
    }
}
