/*
 * Caches decoded ScriptDef definitions by id, loading missing ones from dataFile, alongside two
 * further NodeCache instances, headCache and frameCache, that the lifecycle methods clear, trim or
 * expire together. loadModel checks definitionCache first; otherwise it reads the file entry,
 * decodes it into a fresh ScriptDef seeded with a copy of hints, runs init and stores the result.
 * Each cache is locked on its own monitor while touched, and every method rethrows
 * RuntimeException wrapped with a StringTable message.
 */
package unnamed;

public class ModelCache7 {

    NodeCache headCache;
    DisplayMode2 kind;
    /**
     * Created with size 64; the constructor creates headCache with 50 and frameCache with 5.
     */
    NodeCache definitionCache = new NodeCache(64);
    ResourceCache3 dataFile;
    ResourceCache3 fallbackFile;
    boolean active;
    int generation;
    NodeCache frameCache;
    CharInfo charInfo;
    /**
     * Six option strings copied into each new ScriptDef; the constructor decides how they are
     * filled.
     */
    String[] hints;

    public final ScriptDef loadModel(int id, int guard) {
        try {
            ScriptDef definition;
            // Only the cache access is locked, so the file read below runs outside
            // definitionCache's monitor.
            synchronized (definitionCache) {
                definition = (ScriptDef) definitionCache.get((long) id);
            }

            if (definition != null) {
                return definition;
            } else {
                byte[] data;
                synchronized (dataFile) {
                    // FieldFormat splits the id into the two indices that readChildFile takes.
                    data = dataFile.readChildFile(FieldFormat.instance.shiftValue(id, -790155853), FieldFormat.instance.maskValue(id, -576275965));
                }

                definition = new ScriptDef();
                definition.id = id;
                definition.owner = this;
                // Cloned so that changes one definition makes to its options reach neither the
                // shared hints array nor other definitions.
                definition.options = hints.clone();
                // With no file data the definition keeps its defaults but is still initialised and
                // cached, so later calls for the same id find it in definitionCache.
                if (data != null) {
                    definition.decode(new PacketBuffer(data), -975728899);
                }

                definition.init(1323410423);
                synchronized (definitionCache) {
                    definitionCache.put(definition, id);
                    return definition;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(6887) + ')');
        }
    }

    /**
     * Flipping active drops every cached entry, definitions included; passing the current value
     * does nothing.
     */
    public final void setActive(boolean value, byte guard) {
        try {
            if (active != value) {
                active = value;
                clearAll(-1071306617);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10184) + ')');
        }
    }

    /**
     * Stores the new generation and empties headCache and frameCache, leaving loaded definitions
     * in place.
     */
    public final void setGeneration(int value, int guard) {
        try {
            generation = value;
            synchronized (headCache) {
                headCache.clear();
            }

            synchronized (frameCache) {
                frameCache.clear();
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1541) + ')');
        }
    }

    public final void clearAll(int guard) {
        try {
            synchronized (definitionCache) {
                definitionCache.clear();
            }

            synchronized (headCache) {
                headCache.clear();
            }

            synchronized (frameCache) {
                frameCache.clear();
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25334) + ')');
        }
    }

    /**
     * Same as clearAll except that definitionCache is kept.
     */
    public final void clearTransient(byte guard) {
        try {
            synchronized (headCache) {
                headCache.clear();
            }

            synchronized (frameCache) {
                frameCache.clear();
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19072) + ')');
        }
    }

    public final void resetAll(int guard) {
        try {
            synchronized (definitionCache) {
                definitionCache.evictUnused();
            }

            synchronized (headCache) {
                headCache.evictUnused();
            }

            synchronized (frameCache) {
                frameCache.evictUnused();
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10648) + ')');
        }
    }

    /**
     * Passes the same limit to expire on all three caches, in definition, head, frame order.
     */
    public final void applyLimit(int limit, int guard) {
        try {
            synchronized (definitionCache) {
                definitionCache.expire(limit, 612752798);
            }

            synchronized (headCache) {
                headCache.expire(limit, -709168280);
            }

            synchronized (frameCache) {
                frameCache.expire(limit, -1808092959);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16591) + ')');
        }
    }

    public ModelCache7(DisplayMode2 kind, CharInfo charInfo, boolean active, ResourceCache3 dataFile, ResourceCache3 fallbackFile) {
        headCache = new NodeCache(50);
        frameCache = new NodeCache(5);
        this.kind = kind;
        this.charInfo = charInfo;
        this.active = active;
        this.dataFile = dataFile;
        this.fallbackFile = fallbackFile;
        if (this.dataFile != null) {
            int lastGroup = this.dataFile.getSubCount(2037724352) - 1;
            FieldFormat.instance.rangeSize((short) 12429);
            this.dataFile.getChildCountOf(lastGroup, 678420951);
        }

        // For DEFAULT_MODE only the last of the six hints holds localized text for charInfo; every
        // other mode starts with six nulls.
        if (DisplayMode2.DEFAULT_MODE == this.kind) {
            hints = new String[]{null, null, null, null, null, LocalizedText.defaultText.getText(this.charInfo, -875414210)};
        } else {
            hints = new String[6];
        }

    }

    final static void flushPending(int guard) {
        try {
            LoadingLayout.buffer.flush();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(6887) + ')');
        }
    }

    /**
     * Pops one component id. Its upper 16 bits (componentId >> 16) pick the sharedSlots entry, so
     * 0x00050003 selects slot 5.
     */
    final static void executeVertexOp(ScriptVm vm, int guard) {
        try {
            int componentId = vm.intStack[--vm.intSp];
            TimeFormat.popDataField(ScriptOps6.lookupComponent(componentId, (byte) -51), ModelCache6.sharedSlots[componentId >> 16], vm, 1226850164);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19555) + ')');
        }
    }
}
