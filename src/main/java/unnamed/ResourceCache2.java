/*
 * Loads CharClassifier records by id from mainArchive and keeps them in objectCache, next to
 * sprite, anim and map caches that are cleared, expired or evicted together. Each cache is guarded
 * by synchronizing on the cache object itself, one lock at a time with none nested, and archive
 * reads lock mainArchive. loadModel checks the cache, reads and decodes the entry on a miss,
 * applies the membersOnly filter and stores the result. setMembers clears every cache when the
 * flag changes, so records filtered under the old value are loaded again.
 */
package unnamed;

public class ResourceCache2 {

    Model2[] models;
    CharInfo loader;
    boolean membersOnly;
    ResourceCache3 mainArchive;
    ResourceCache3 fallbackArchive;
    /**
     * Read when objectCache is initialized, so changing it affects only instances created
     * afterwards.
     */
    public static int DEFAULT_CAPACITY = 256;
    NodeCache objectCache = new NodeCache(DEFAULT_CAPACITY);
    NodeCache spriteCache = new NodeCache(500);
    NodeCache mapCache;
    NodeCache animCache = new NodeCache(30);
    int maxSize;
    /**
     * Six-slot name template that loadModel clones into each new record.
     */
    String[] names;
    DisplayMode2 source;
    ObjectPair tempNode;

    public final void setMembers(boolean members, int extra) {
        try {
            if (this.membersOnly != members) {
                this.membersOnly = members;
                this.reset(1159892995);
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10172) + ')');
        }
    }

    public final void setSize(int size, int extra) {
        try {
            // objectCache is left alone here; only the other three caches are emptied.
            this.maxSize = size;
            synchronized (this.spriteCache) {
                this.spriteCache.clear();
            }

            synchronized (this.animCache) {
                this.animCache.clear();
            }

            synchronized (this.mapCache) {
                this.mapCache.clear();
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1559) + ')');
        }
    }

    public final void resizeObjectCache(int capacity, byte extra) {
        try {
            // The old cache and its entries are dropped. A thread already synchronized on the old
            // object keeps working on that object, not on the new one.
            this.objectCache = new NodeCache(capacity);
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1318) + ')');
        }
    }

    public final void reset(int extra) {
        try {
            synchronized (this.objectCache) {
                this.objectCache.clear();
            }

            synchronized (this.spriteCache) {
                this.spriteCache.clear();
            }

            synchronized (this.animCache) {
                this.animCache.clear();
            }

            synchronized (this.mapCache) {
                this.mapCache.clear();
            }

            // Fresh models and tempNode match what the constructor sets up.
            this.models = new Model2[4];
            this.tempNode = new ObjectPair(null, null);
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(25340) + ')');
        }
    }

    public final void resizeCaches(int value, byte extra) {
        try {
            synchronized (this.objectCache) {
                // The same value goes to expire on every cache.
                this.objectCache.expire(value, -798729587);
            }

            synchronized (this.spriteCache) {
                this.spriteCache.expire(value, -1754602717);
            }

            synchronized (this.animCache) {
                this.animCache.expire(value, 466618917);
            }

            synchronized (this.mapCache) {
                this.mapCache.expire(value, -855180536);
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-16585) + ')');
        }
    }

    public final void clearCaches(int extra) {
        try {
            synchronized (this.objectCache) {
                this.objectCache.evictUnused();
            }

            synchronized (this.spriteCache) {
                this.spriteCache.evictUnused();
            }

            synchronized (this.animCache) {
                this.animCache.evictUnused();
            }

            synchronized (this.mapCache) {
                this.mapCache.evictUnused();
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10642) + ')');
        }
    }

    public ResourceCache2(DisplayMode2 displayMode, CharInfo charInfo, boolean membersOnly, ResourceCache3 mainArchive, ResourceCache3 fallbackArchive) {
        this.mapCache = new NodeCache(50);
        this.models = new Model2[4];
        this.tempNode = new ObjectPair(null, null);
        this.source = displayMode;
        this.loader = charInfo;
        this.membersOnly = membersOnly;
        this.mainArchive = mainArchive;
        this.fallbackArchive = fallbackArchive;
        if (this.mainArchive != null) {
            // The last group index is the sub count minus 1, e.g. 10 groups give 9, and that
            // group's child count is then queried.
            int lastChild = this.mainArchive.getSubCount(1680210708) - 1;
            FieldFormat.defaultFormat.rangeSize((short) 23751);
            this.mainArchive.getChildCountOf(lastChild, -1017296855);
        }

        // In DEFAULT_MODE only slot 5 of the template gets localized text from loader. In other
        // modes all six slots stay null.
        if (this.source == DisplayMode2.DEFAULT_MODE) {
            this.names = new String[]{null, null, null, null, null, LocalizedText.defaultText.getText(this.loader, -875414210)};
        } else {
            this.names = new String[6];
        }

    }

    public final CharClassifier loadModel(int id) {
        try {
            CharClassifier model;
            synchronized (this.objectCache) {
                // A hit returns the shared cached instance, so every caller holding it sees
                // changes made to it.
                model = (CharClassifier) this.objectCache.get(id);
            }

            if (model != null) {
                return model;
            }

            byte[] data;
            synchronized (this.mainArchive) {
                // The id is split into the two parts that readChildFile takes, using shiftValue
                // and maskValue of the default FieldFormat.
                int fieldId = FieldFormat.defaultFormat.shiftValue(id, -1875026798);
                int entryId = FieldFormat.defaultFormat.maskValue(id, -1955117131);
                data = this.mainArchive.readChildFile(fieldId, entryId);
            }

            model = new CharClassifier();
            model.id = id;
            model.owner = this;
            // The template array is cloned so a record can change its own names without touching
            // the template or other records; the strings themselves are shared.
            model.localNames = (String[]) this.names.clone();
            // With no data the record keeps its defaults, yet it is still finalized and cached, so
            // a missing entry is not read again until the cache drops it.
            if (data != null) {
                PacketBuffer buffer = new PacketBuffer(data);
                model.decode(buffer, -1780393822);
            }

            model.finalizeLoad(-231037911);
            // A resetOnLoad record goes back to stage 0 and not ready, after finalizeLoad has run.
            if (model.resetOnLoad) {
                model.stage = 0;
                model.ready = false;
            }

            // When membersOnly is false, a member-restricted record loses its names and cached
            // text. setMembers clears the caches so a change of the flag applies on reload.
            if (!this.membersOnly && model.memberRestricted) {
                model.localNames = null;
                model.cachedText = null;
            }

            // No cache lock is held while decoding, so two threads missing the same id may both
            // decode and put it, each returning its own instance.
            synchronized (this.objectCache) {
                this.objectCache.put(model, id);
                return model;
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(3105) + ')');
        }
    }

    static final void executeScript(ScriptVm vm, short extra) {
        try {
            // Pops one int. Its upper 16 bits, by arithmetic shift, select the shared slot, while
            // the full value picks the component, e.g. 0x00030005 gives slot 3.
            int value = vm.intStack[--vm.intSp];
            int index = value >> 16;
            ObjectDefinition5 definition = ScriptOps6.lookupComponent(value, (byte) -1);
            LightingState.setFieldFromStack(definition, ModelCache6.sharedSlots[index], vm, (byte) -45);
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(20739) + ')');
        }
    }

    static final DisplayConfig[] getSlotTypes(int extra) {
        try {
            // A new array on each call, with SLOT_TYPE_n at index n - 1 for n from 1 to 125.
            return new DisplayConfig[]{DisplayConfig.SLOT_TYPE_1, DisplayConfig.SLOT_TYPE_2, DisplayConfig.SLOT_TYPE_3, DisplayConfig.SLOT_TYPE_4, DisplayConfig.SLOT_TYPE_5, DisplayConfig.SLOT_TYPE_6, DisplayConfig.SLOT_TYPE_7, DisplayConfig.SLOT_TYPE_8, DisplayConfig.SLOT_TYPE_9, DisplayConfig.SLOT_TYPE_10, DisplayConfig.SLOT_TYPE_11, DisplayConfig.SLOT_TYPE_12, DisplayConfig.SLOT_TYPE_13, DisplayConfig.SLOT_TYPE_14, DisplayConfig.SLOT_TYPE_15, DisplayConfig.SLOT_TYPE_16, DisplayConfig.SLOT_TYPE_17, DisplayConfig.SLOT_TYPE_18, DisplayConfig.SLOT_TYPE_19, DisplayConfig.SLOT_TYPE_20, DisplayConfig.SLOT_TYPE_21, DisplayConfig.SLOT_TYPE_22, DisplayConfig.SLOT_TYPE_23, DisplayConfig.SLOT_TYPE_24, DisplayConfig.SLOT_TYPE_25, DisplayConfig.SLOT_TYPE_26, DisplayConfig.SLOT_TYPE_27, DisplayConfig.SLOT_TYPE_28, DisplayConfig.SLOT_TYPE_29, DisplayConfig.SLOT_TYPE_30, DisplayConfig.SLOT_TYPE_31, DisplayConfig.SLOT_TYPE_32, DisplayConfig.SLOT_TYPE_33, DisplayConfig.SLOT_TYPE_34, DisplayConfig.SLOT_TYPE_35, DisplayConfig.SLOT_TYPE_36, DisplayConfig.SLOT_TYPE_37, DisplayConfig.SLOT_TYPE_38, DisplayConfig.SLOT_TYPE_39, DisplayConfig.SLOT_TYPE_40, DisplayConfig.SLOT_TYPE_41, DisplayConfig.SLOT_TYPE_42, DisplayConfig.SLOT_TYPE_43, DisplayConfig.SLOT_TYPE_44, DisplayConfig.SLOT_TYPE_45, DisplayConfig.SLOT_TYPE_46, DisplayConfig.SLOT_TYPE_47, DisplayConfig.SLOT_TYPE_48, DisplayConfig.SLOT_TYPE_49, DisplayConfig.SLOT_TYPE_50, DisplayConfig.SLOT_TYPE_51, DisplayConfig.SLOT_TYPE_52, DisplayConfig.SLOT_TYPE_53, DisplayConfig.SLOT_TYPE_54, DisplayConfig.SLOT_TYPE_55, DisplayConfig.SLOT_TYPE_56, DisplayConfig.SLOT_TYPE_57, DisplayConfig.SLOT_TYPE_58, DisplayConfig.SLOT_TYPE_59, DisplayConfig.SLOT_TYPE_60, DisplayConfig.SLOT_TYPE_61, DisplayConfig.SLOT_TYPE_62, DisplayConfig.SLOT_TYPE_63, DisplayConfig.SLOT_TYPE_64, DisplayConfig.SLOT_TYPE_65, DisplayConfig.SLOT_TYPE_66, DisplayConfig.SLOT_TYPE_67, DisplayConfig.SLOT_TYPE_68, DisplayConfig.SLOT_TYPE_69, DisplayConfig.SLOT_TYPE_70, DisplayConfig.SLOT_TYPE_71, DisplayConfig.SLOT_TYPE_72, DisplayConfig.SLOT_TYPE_73, DisplayConfig.SLOT_TYPE_74, DisplayConfig.SLOT_TYPE_75, DisplayConfig.SLOT_TYPE_76, DisplayConfig.SLOT_TYPE_77, DisplayConfig.SLOT_TYPE_78, DisplayConfig.SLOT_TYPE_79, DisplayConfig.SLOT_TYPE_80, DisplayConfig.SLOT_TYPE_81, DisplayConfig.SLOT_TYPE_82, DisplayConfig.SLOT_TYPE_83, DisplayConfig.SLOT_TYPE_84, DisplayConfig.SLOT_TYPE_85, DisplayConfig.SLOT_TYPE_86, DisplayConfig.SLOT_TYPE_87, DisplayConfig.SLOT_TYPE_88, DisplayConfig.SLOT_TYPE_89, DisplayConfig.SLOT_TYPE_90, DisplayConfig.SLOT_TYPE_91, DisplayConfig.SLOT_TYPE_92, DisplayConfig.SLOT_TYPE_93, DisplayConfig.SLOT_TYPE_94, DisplayConfig.SLOT_TYPE_95, DisplayConfig.SLOT_TYPE_96, DisplayConfig.SLOT_TYPE_97, DisplayConfig.SLOT_TYPE_98, DisplayConfig.SLOT_TYPE_99, DisplayConfig.SLOT_TYPE_100, DisplayConfig.SLOT_TYPE_101, DisplayConfig.SLOT_TYPE_102, DisplayConfig.SLOT_TYPE_103, DisplayConfig.SLOT_TYPE_104, DisplayConfig.SLOT_TYPE_105, DisplayConfig.SLOT_TYPE_106, DisplayConfig.SLOT_TYPE_107, DisplayConfig.SLOT_TYPE_108, DisplayConfig.SLOT_TYPE_109, DisplayConfig.SLOT_TYPE_110, DisplayConfig.SLOT_TYPE_111, DisplayConfig.SLOT_TYPE_112, DisplayConfig.SLOT_TYPE_113, DisplayConfig.SLOT_TYPE_114, DisplayConfig.SLOT_TYPE_115, DisplayConfig.SLOT_TYPE_116, DisplayConfig.SLOT_TYPE_117, DisplayConfig.SLOT_TYPE_118, DisplayConfig.SLOT_TYPE_119, DisplayConfig.SLOT_TYPE_120, DisplayConfig.SLOT_TYPE_121, DisplayConfig.SLOT_TYPE_122, DisplayConfig.SLOT_TYPE_123, DisplayConfig.SLOT_TYPE_124, DisplayConfig.SLOT_TYPE_125};
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(3105) + ')');
        }
    }

}
