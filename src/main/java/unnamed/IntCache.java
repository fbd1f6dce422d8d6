package unnamed;

/**
 * An absent key does not read as a stored value. The default for it comes from its ConfigTypes entry, so
 * it can be 0 or -1.
 */
public final class IntCache {
    // Lazily-initialised hashtable storing cached int values by key
    NodeHashTable2 cache;
    // Capacity passed to the NodeHashTable2 constructor on first use
    int capacity;
    public static int counter;

    // Creates a new cache whose hashtable is built with the given capacity
    IntCache(int capacity) {
        this.capacity = capacity;
    }

    // Stores {@code value} against {@code key}, creating an IntNode if one does not already exist.
    public final void putValue(int key, int value, int unused) {
        try {
            // Lazily initialise the underlying hashtable on first use
            if (this.cache == null) {
                this.cache = new NodeHashTable2(this.capacity);
            }

            // Look up the existing node for this key, if any
            IntNode node = (IntNode) this.cache.find(key);
            if (node != null) {
                // Key present — update the value in-place
                node.value = value;
            } else {
                // Key absent — allocate a new node and insert it
                IntNode newNode = new IntNode(value);
                this.cache.put(newNode, key);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11580) + ')');
        }
    }

    // Reads a bit field: looks up its descriptor, then masks and shifts the cached value of the descriptor's key.
    public final int getBitField(int id, byte unused) {
        try {
            // Look up the RecordReader descriptor for the requested bitfield ID
            RecordReader bitfieldDescriptor = BitFieldTable.registry.getEntry(id, -1438180456);
            // The descriptor's baseVar is the key of the cached value that holds the field
            int key = bitfieldDescriptor.baseVar;
            // 31 is special-cased because Java masks shift counts to five bits, so 1 << 32 would
            // give 1 and the mask would become 0. With lowBit 4, highBit 7 and a cached value of
            // 0x1234, the field read is 3.
            int bitMask = 31 == bitfieldDescriptor.highBit ? -1 : (1 << bitfieldDescriptor.highBit + 1) - 1;
            // Fetch the cached int value for this field and apply the mask, then shift down
            int cachedValue = this.getCachedValue(key, -1967259188);
            // Unsigned right-shift to avoid sign extension from the MSB of the bit range
            return (cachedValue & bitMask) >>> bitfieldDescriptor.lowBit;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21045) + ')');
        }
    }

    // Removes all entries from the cache
    public final void clearCache(byte unused) {
        try {
            // Guard against clearing an uninitialised (null) hashtable
            if (this.cache != null) {
                this.cache.clear((byte)-14);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14897) + ')');
        }
    }

    // Returns the cached int value for {@code key}, falling back to a default from its setting when missing.
    public final int getCachedValue(int key, int unused) {
        try {
            // Look up the cached value for this key; nothing is cached before the first put
            IntNode node = this.cache == null ? null : (IntNode) this.cache.find(key);
            if (node != null) {
                // Value is present in the cache — return it directly
                return node.value;
            }
            // Missing keys read as 0 when the key's config type is 'i', otherwise as -1
            else {
                // A stored value that equals the default cannot be told apart from a missing key.
                // Every miss also loads the key's config type.
                return 'i' == ConfigTypes.loader.loadFile(key, 1792178977).type ? 0 : -1;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21051) + ')');
        }
    }

    // Retrieves a {@code SceneRenderer} from the global pool, or creates a new one if the pool is empty
    public static final SceneRenderer obtainPooled(boolean enabled, int unused) {
        try {
            // Synchronise on the static pool so concurrent callers get exclusive access
            synchronized (SceneRenderer.pool) {
                SceneRenderer renderer;
                // Try to pop a pooled instance
                if (SceneRenderer.pool.isEmpty()) {
                    // No pooled instance available — allocate a fresh one
                    renderer = new SceneRenderer();
                } else {
                    // Reuse an existing instance (constructor field initialisers are skipped)
                    renderer = (SceneRenderer) SceneRenderer.pool.pop();
                }

                // Set the enabled flag and return the renderer
                renderer.enabled = enabled;
                return renderer;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14897) + ')');
        }
    }

    static final void dispatchStackOp(ScriptVm vm, int unused) {
        try {
            int packed = vm.intStack[--vm.intSp];
            // The upper 16 bits of the popped value select the shared slot, and the whole value
            // selects the component.
            AbstractStream.applyLayout(ScriptOps6.lookupComponent(packed, (byte)73), ModelCache6.sharedSlots[packed >> 16], vm, -1870622749);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17667) + ')');
        }
    }

    static final void dispatchCall(ScriptVm vm, byte unused) {
        try {
            // The scope is chosen per call from vm.useAlternate, so switching that flag redirects
            // this operation.
            ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            LocationDefinition.setFlagFromStack(scope.entry, scope.owner, vm, (byte)-38);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16374) + ')');
        }
    }

    /**
     * Pops one int. -1 drops the shape, and any other value applies it to a shape that is created
     * once and then reused.
     */
    static final void assignValue(ObjectDefinition5 entity, EntityGroup owner, ScriptVm vm, short unused) {
        try {
            int value = vm.intStack[--vm.intSp];
            if (value != entity.modelAnimId) {
                if (-1 != value) {
                    if (entity.shape == null) {
                        entity.shape = new TexturedRenderer();
                    }

                    entity.shape.playSoundId(value, -1614086942);
                } else {
                    entity.shape = null;
                }

                // The key is updated only after playSoundId returns, so if it throws, the same value
                // will be applied again on the next call.
                entity.modelAnimId = value;
                LocalizedText.markRegionDirty(entity, -1503687245);
            }

            // This runs on every call, even when the value did not change.
            if (-1 == entity.slot && !owner.isShared) {
                SceneObject3.openWidget(entity.id, -1349352488);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18522) + ')');
        }
    }

    // Returns the name of given {@link TextEntry},
    // or an empty string if ScriptState.debugFlag is set or the entry is null.
    public static final String getNameOrEmpty(TextEntry textEntry, int unused) {
        try {
            // Return an empty string if ScriptState.debugFlag is set or the TextEntry is null.
            if (ScriptState.debugFlag || textEntry == null) {
                return "";
            }
            // Otherwise, return the name field of the provided TextEntry.
            return textEntry.name;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7740) + ')');
        }
    }
}
