package unnamed;

import java.io.File;

/**
 * Entries are available by index only when the archive was built with preload.
 */
public class SpriteArchive {
    // Entries read from the cache; only allocated when preloading.
    ObjectDefinition6[] entries;
    // Entry count for the total number of entries in the archive.
    int entryCount;
    // Cache the entries are read from.
    ResourceCache3 cache;
    public static int loadedCount;

    // Returns the entry at {@code index} in the backing entries array, or the first entry if that fails.
    public final ObjectDefinition6 getEntry(int index, int unused) {
        try {
            return this.entries[index];

            // Any RuntimeException returns the first entry.
        } catch (RuntimeException e) {
            // If entries is null or empty, this access throws as well, and that exception escapes
            // unwrapped.
            return this.entries[0];
        }
    }

    // Sums the sizeHint of every entry that meets the maximum of the given mapper.
    final int countMatching(ValueMapper mapper, int unused) {
        try {
            int matchCount = 0;
            // Every index below entryCount goes through getEntry, so a failing index contributes
            // the first entry's size.
            for (int i = 0; i < this.entryCount; i++) {
                ObjectDefinition6 m = this.getEntry(i, 245040087);
                if (m.meetsMaximum(mapper, -1717639697)) {
                    matchCount += m.sizeHint;
                }
            }
            return matchCount;
        } 
        // Re-throw any RuntimeException wrapped with the ErrorHelper.
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8183) + ')');
        }
    }

    public SpriteArchive(DisplayMode2 mode, CharInfo info, ResourceCache3 cache, boolean preload) {
        this.cache = cache;
        // A null cache gives zero entries, so the preload loop never runs and never locks on null.
        if (this.cache != null) {
            this.entryCount = this.cache.getChildCountOf(FieldFormat.indexFormat.typeId, -941078932);
        } else {
            this.entryCount = 0;
        }
        if (preload) {
            this.entries = new ObjectDefinition6[this.entryCount];
            for(int i = 0; i < this.entryCount; ++i) {
                byte[] data;
                // Reads from the shared cache are serialized so other users of the same cache do
                // not interleave with this read.
                synchronized(this.cache) {
                    data = this.cache.readChildFile(FieldFormat.indexFormat.typeId, i);
                }
                ObjectDefinition6 sprite = new ObjectDefinition6();
                // A missing file still yields an entry, because applyDefaults runs either way.
                // Every slot is therefore non-null after preload.
                if (data != null) {
                    PacketBuffer buffer = new PacketBuffer(data);
                    sprite.readAll(buffer, -1666342024);
                }
                sprite.applyDefaults(234785741);
                this.entries[i] = sprite;
                this.entries[i].ruleSet = this;
            }
        }
    }

    // Pops an index, reads the corresponding client slot value, and pushes 1 if the result is zero, else 0.
    static final void pushIsZero(ScriptVm vm, byte unused) {
        try {
            int slot = vm.intStack[--vm.intSp];
            int value = Client2.indexEntries[slot].getLayer(-574288948);
            vm.intStack[vm.intSp++] = value == 0 ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20697) + ')');
        }
    }
    // Stores the given configuration query as the shared handler,
    // Throws an {@link IllegalStateException} if one is already stored.
    public static final void setActiveHandler(ConfigQuery configQuery, byte unused) {
        try {
            // Throw an IllegalStateException if a handler is already stored.
            if (SharedHolder.sharedData != null) {
                throw new IllegalStateException("");
            }
            // Store the given configuration query as the shared handler.
            SharedHolder.sharedData = configQuery;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9436) + ')');
        }
    }

    // Reads the whole contents of the given {@code File} as a {@code byte[]}.
    public static final byte[] readFileBytes(File file, int unused) {
        try {
            // File.length is 0 for a missing file. The int cast keeps only the low 32 bits, so
            // sizes above Integer.MAX_VALUE do not pass through unchanged.
            return ActorUtil.readFileBytes(file, (int)file.length(), 1835792429);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(15792) + ')');
        }
    }

    // Pops an index and pushes the saved value at it when friendServerState is 2 and the index is below friendCount, otherwise 0.
    static final void pushSaved(ScriptVm vm, byte unused) {
        try {
            int index = vm.intStack[--vm.intSp];
            // A negative index passes the count test and then throws on the array access, and the
            // exception is wrapped.
            if (2 == Client2.friendServerState && index < Client2.friendCount) {
                vm.intStack[vm.intSp++] = Client2.savedValues[index];
            } else {
                vm.intStack[vm.intSp++] = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17660) + ')');
        }
    }

}
