/*
 * Loads object definitions by numeric id and builds CachedModel instances from them, and also
 * holds several static script operations that read and write a ScriptVm's stacks. loadModel gets a
 * definition through loadEntry, which looks in the NodeCache first and reads and parses bytes from
 * the ResourceCache3 store only on a miss. Every cache access is inside synchronized(cache), and
 * the store read uses its own lock; the two locks are taken one after the other and never nested.
 * clearCache, removeEntry and reset change the same cache under the same lock.
 */
package unnamed;

public class ModelCache4 {

    ResourceCache3 store;
    /**
     * Holds parsed ObjectDefinition objects keyed by id; loadEntry fills it, and clearCache,
     * removeEntry and reset change it.
     */
    NodeCache cache;
    static ResourceCache3 sharedStore;

    public final CachedModel loadModel(int id, int x, int y, int z, ModelCache3 models, byte guard) {
        try {
            BlobShadow[] shadows = null;
            // The definition comes from the cache or is freshly read; it is never null, because
            // loadEntry creates an empty definition when the store has no data.
            ObjectDefinition definition = this.loadEntry(id, 1130929596);
            // With no offsets, shadows stays null and CachedModel receives null rather than an
            // empty array; otherwise each offset yields one BlobShadow, in the same order.
            if (definition.offsets != null) {
                shadows = new BlobShadow[definition.offsets.length];
                for (int index = 0; index < shadows.length; index++) {
                    // Each offset picks a ModelData3 from the caller's models cache, and that
                    // entry's shadow fields are copied one by one into the BlobShadow constructor.
                    ModelData3 data = models.getModel(definition.offsets[index], -1248511043);
                    shadows[index] = new BlobShadow(data.shadowType, data.modelId, data.posX, data.posY, data.posZ, data.shadowRadius, data.shadowColour, data.directional, data.rotationX, data.rotationY, data.rotationZ);
                }
            }

            return new CachedModel(definition.anchor, shadows, definition.id, x, y, z, definition.shape, definition.scale);
        } catch (RuntimeException e) {
            // Any RuntimeException is rethrown through ErrorHelper.wrapException with a text from
            // StringTable followed by ')'; every method in this file follows the same pattern.
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24884) + ')');
        }
    }

    public final void clearCache(byte guard) {
        try {
            synchronized (this.cache) {
                this.cache.clear();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25262) + ')');
        }
    }

    public final void removeEntry(int id, int guard) {
        try {
            synchronized (this.cache) {
                this.cache.expire(id, 21848590);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16675) + ')');
        }
    }

    public final void reset(int guard) {
        try {
            synchronized (this.cache) {
                this.cache.evictUnused();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10732) + ')');
        }
    }

    private final ObjectDefinition loadEntry(int id, int guard) {
        try {
            ObjectDefinition definition;
            synchronized (this.cache) {
                // The int id is widened to a long key, and the same id is later passed to put.
                definition = (ObjectDefinition) this.cache.get((long) id);
            }

            if (definition != null) {
                return definition;
            } else {
                byte[] data;
                // The read runs under the store's lock after the cache lock has been released, so
                // other cache users are not blocked during the read.
                synchronized (this.store) {
                    data = this.store.readChildFile(FieldFormat.typeInfo.typeId, id);
                }

                definition = new ObjectDefinition();
                // When the store returns null, the blank definition is still cached, so later
                // calls for this id return it without reading the store again.
                if (data != null) {
                    definition.readAll(new PacketBuffer(data), (byte) -47);
                }

                synchronized (this.cache) {
                    this.cache.put(definition, id);
                    return definition;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20762) + ')');
        }
    }

    public ModelCache4(DisplayMode2 displayMode, CharInfo charInfo, ResourceCache3 store) {
        // The cache is created with the argument 16.
        this.cache = new NodeCache(16);
        this.store = store;
        // The child count for the definition group is requested here and its result is not kept.
        this.store.getChildCountOf(FieldFormat.typeInfo.typeId, -1713499559);
    }

    /**
     * Pops four ints, pushed in the order modelId, modelTag, slot flag, enabled flag. A flag of 1
     * selects slot type 9 or enables; any other value gives 8 or disabled.
     */
    static final void applyState(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int guard) {
        try {
            // Dropping the pointer by four leaves intSp at the first value pushed, so the four
            // values sit at intSp, intSp+1, intSp+2 and intSp+3 in push order.
            vm.intSp -= 4;
            component.modelId = vm.intStack[vm.intSp];
            component.modelTag = vm.intStack[1 + vm.intSp];
            if (1 == vm.intStack[vm.intSp + 2]) {
                component.modelType = 9;
            } else {
                component.modelType = 8;
            }

            if (vm.intStack[vm.intSp + 3] == 1) {
                component.stackable = true;
            } else {
                component.stackable = false;
            }

            // An animation is loaded only for a component whose slot is -1 and whose group is not
            // shared.
            if (-1 == component.slot && !group.isShared) {
                ScriptOperand.loadAnimation(component.id, 1592451280);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14206) + ')');
        }
    }

    static final void pushBuildName(ScriptVm vm, int guard) {
        try {
            // A null build name is pushed as an empty string, so this operation never places null
            // on the object stack.
            if (Client2.buildName != null) {
                vm.objectStack[vm.objectSp++] = Client2.buildName;
            } else {
                vm.objectStack[vm.objectSp++] = "";
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17121) + ')');
        }
    }

    static final void pushParentIndex(ScriptVm vm, int guard) {
        try {
            int componentId = vm.intStack[--vm.intSp];
            ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte) -76);
            // componentId >>> 16 picks the group in sharedSlots; for example, 0x00050003 gives
            // group 5. The search result decides what is pushed next, and a missing match pushes
            // -1.
            ObjectDefinition5 match = GameUtils2.findMatching(ModelCache6.sharedSlots[componentId >>> 16], component, -635605619);
            vm.intStack[vm.intSp++] = match == null ? -1 : match.id;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10507) + ')');
        }
    }

    public static final void checkMembership(int guard) {
        try {
            // The state changes to 2 only when the game state is 19 and both checks return false.
            if (19 == Client2.gameState && !MapLoader2.isNotPaused((byte) 16) && !SessionStateCheck.isSessionLoaded(-391880689)) {
                ActionDispatcher.setGameState(2, 1642271064);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20762) + ')');
        }
    }

    static final void pushHighNibble(ScriptVm vm, int guard) {
        try {
            int value = vm.intStack[--vm.intSp];
            // The shift is arithmetic, so the top four bits keep their sign: 0x70000000 gives 7,
            // while 0x80000000 gives -8, not 8.
            vm.intStack[vm.intSp++] = value >> 28;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13268) + ')');
        }
    }
}
