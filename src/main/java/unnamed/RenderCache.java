package unnamed;

import jaclib.ping.Ping;

/**
 * A bounded cache of CacheBase entries, kept both in a hash table keyed by long and in a recycler
 * list that runs from least to most recently used. lookup appends a hit to the end of the list,
 * and put fills free slots until skipCount reaches zero, after which it evicts from the front.
 * reset empties both structures. The class also holds static script handlers and a staged loader
 * that installs a source for every ValueKind and reports overall progress as a percentage.
 */
public final class RenderCache {
    /**
     * This object is held apart from the table, and when put's first eviction removes it, put
     * removes one more entry.
     */
    CacheBase current = new CacheBase();
    IntrusiveList recycler = new IntrusiveList();
    NodeHashTable2 table;
    int maxSize;
    /**
     * Counts the free slots left; it starts at maxSize, and eviction begins only once it reaches
     * zero.
     */
    int skipCount;
    public static ResourceCache3 contextFactory;

    public final CacheBase lookup(long key) {
        try {
            CacheBase entry = (CacheBase) this.table.find(key);
            if (entry != null) {
                // A hit is appended at the recycler's tail, so it becomes the last candidate for
                // eviction by put.
                this.recycler.addLast(entry, (byte) -98);
            }
            return entry;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(5517) + ')');
        }
    }

    public RenderCache(int size) {
        this.maxSize = size;
        this.skipCount = size;
        int tableSize = 1;
        // The loop stops at the smallest power of two whose double reaches size. Size 100 gives
        // 64, because 32 * 2 = 64 is below 100 but 64 * 2 = 128 is not; size 0 or 1 gives 1.
        while (tableSize + tableSize < size) {
            tableSize += tableSize;
        }
        this.table = new NodeHashTable2(tableSize);
    }

    public final void reset(int dummy) {
        try {
            this.recycler.clear(-710330872);
            this.table.clear((byte) -28);
            this.current = new CacheBase();
            // Restoring skipCount lets the next maxSize puts fill the emptied cache without
            // evicting.
            this.skipCount = this.maxSize;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25178) + ')');
        }
    }

    public final void put(CacheBase entry, long key) {
        try {
            // In a full cache the oldest entry is taken off both the list and the table by its two
            // unlink calls before the new entry goes in. With maxSize 3, the fourth put evicts
            // whichever entry was least recently put or looked up.
            if (0 == this.skipCount) {
                CacheBase oldest = this.recycler.removeFirst(-2130705221);
                oldest.unlinkSecondary(-1460969981);
                oldest.unlink(1224116599);
                if (oldest == this.current) {
                    CacheBase nextOldest = this.recycler.removeFirst(-2124650372);
                    nextOldest.unlinkSecondary(-1460969981);
                    nextOldest.unlink(-1522621021);
                }
            } else {
                this.skipCount--;
            }
            this.table.put(entry, key);
            // The new entry goes in at the tail, so it is the newest in eviction order.
            this.recycler.addLast(entry, (byte) -113);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(5511) + ')');
        }
    }

    static final void pushFieldValue(ScriptVm vm, int dummy) {
        try {
            ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -49);
            vm.intStack[vm.intSp++] = Client2.getComponentSettings(component).getValue((byte) 14);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18005) + ')');
        }
    }

    static final void pushConstant(ScriptVm vm, int dummy) {
        try {
            vm.intStack[vm.intSp++] = IntState.owner2.store.getValue(-1715403508);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10483) + ')');
        }
    }

    static final void invokeMethod(ScriptVm vm, int dummy) {
        try {
            int componentId = vm.intStack[--vm.intSp];
            ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte) 9);
            // The owning group is taken from the high 16 bits of the component id, the same
            // packing bindByIndex uses.
            EntityGroup group = ModelCache6.sharedSlots[componentId >> 16];
            ViewHandler.setFlagFromStack(component, group, vm, (byte) 88);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16063) + ')');
        }
    }

    public static final int initAndMeasure(int dummy) {
        try {
            // Across calls, loadStage moves from 0 to 1 to 2, and every call returns a percentage,
            // so the caller polls until it gets 100. Stage 0 returns 1 while the KIND_Z source is
            // below full progress.
            if (OpcodeHandlers3.loadStage == 0) {
                ValueKind.KIND_Z.setHandler(new NamedSource(StringTable.instance.getString(4833)), 1596959683);
                if (ValueKind.KIND_Z.getHandler(-1994130525).getProgress(1033369240) != 100) {
                    return 1;
                }
                if (!((NamedSource) ValueKind.KIND_Z.getHandler(-1994130525)).isFailed(-88973782)) {
                    Keyframe.game.initHighResTimer(1045646617);
                    NamedSource.initIfEnabled(1815020733);
                    // Any failure from Ping.init is swallowed, so loading continues without it.
                    try {
                        Ping.init();
                    } catch (Throwable t) {
                    }
                }
                OpcodeHandlers3.loadStage = 1;
            }
            if (OpcodeHandlers3.loadStage == 1) {
                GameException2.loadStages = ValueKind.values(498211090);
                ValueKind.KIND_R.setHandler(new ScriptOpcodes3(MessageSender.primaryStream), 1886459423);
                ValueKind.KIND_C.setHandler(new NamedSource(StringTable.instance.getString(4846)), 35492934);
                ValueKind.KIND_A.setHandler(new NamedSource(StringTable.instance.getString(2658)), 901862397);
                ValueKind.KIND_B.setHandler(new NamedSource(StringTable.instance.getString(-16915)), 894420181);
                ValueKind.KIND_F.setHandler(new NamedSource(StringTable.instance.getString(-9578)), 484486949);
                ValueKind.KIND_J.setHandler(new NamedSource(StringTable.instance.getString(19003)), 1559153600);
                ValueKind.KIND_I.setHandler(new ScriptOpcodes3(TileRenderer3.resourceCache), 63607433);
                ValueKind.KIND_S.setHandler(new ScriptOpcodes3(StoreHolder.source), 1106252958);
                ValueKind.KIND_D.setHandler(new ScriptOpcodes3(IndexIds.pendingSound), -82697463);
                ValueKind.KIND_E.setHandler(new ScriptOpcodes3(contextFactory), -43844989);
                ValueKind.KIND_G.setHandler(new ScriptOpcodes3(EntryTypeTable.sharedFile), 664247222);
                ValueKind.KIND_L.setHandler(new ScriptOpcodes3(Orientation.fileStore), 1643462211);
                ValueKind.KIND_K.setHandler(new ScriptOpcodes3(DateFormatter.assetSource), 1475366772);
                ValueKind.KIND_H.setHandler(new ScriptOpcodes3(OpcodeHandlers.handler), 2057866589);
                ValueKind.KIND_M.setHandler(new ScriptOpcodes3(ScriptOpcodes7.handler), 1522498653);
                ValueKind.KIND_N.setHandler(new ScriptOpcodes3(ModelCache5.sharedStore), 2023502986);
                ValueKind.KIND_O.setHandler(new ScriptOpcodes3(Definition.secondaryFile), 1517464080);
                ValueKind.KIND_P.setHandler(new ScriptOpcodes3(BlendMode.archive), 1685456867);
                ValueKind.KIND_U.setHandler(new ScriptOpcodes3(SettingDefaults.defaults), 1037096117);
                ValueKind.KIND_T.setHandler(new ScriptOpcodes3(CachedModel.slot), 4556211);
                ValueKind.KIND_Q.setHandler(new LocDefTable(Clock.clock, StringTable.instance.getString(-9960)), 827266290);
                ValueKind.kindQ.setHandler(new ScriptOpcodes3(HandlerList.sink), 650895714);
                ValueKind.KIND_V.setHandler(new ScriptOpcodes3(ConfigLoader.archive), 199698192);
                ValueKind.KIND_W.setHandler(new ScriptOpcodes3(MapObjectDef.sharedSprite), 70682511);
                ValueKind.KIND_X.setHandler(new NamedGroupSource(ScriptModeOps.dispatcher, StringTable.instance.getString(-9905)), -221178534);
                // Every ValueKind must have a handler by now, and a null one aborts loading with a
                // RuntimeException.
                for (int i = 0; i < GameException2.loadStages.length; i++) {
                    if (GameException2.loadStages[i].getHandler(-1994130525) == null) {
                        throw new RuntimeException();
                    }
                }
                // Progress already made at install time becomes baselineWeight, so the reported
                // percentage starts near 0. Each kind adds level times progress divided by 100,
                // truncated.
                int baseline = 0;
                for (ValueKind kind : GameException2.loadStages) {
                    baseline += (kind.getLevel(-1839796424) * kind.getHandler(-1994130525).getProgress(1033369240)) / 100;
                }
                OpcodeHandlers3.baselineWeight = baseline;
                OpcodeHandlers3.loadStage = 2;
            }
            if (GameException2.loadStages == null) {
                return 100;
            }
            int totalWeight = 0;
            int doneWeight = 0;
            boolean complete = true;
            for (ValueKind kind : GameException2.loadStages) {
                int weight = kind.getLevel(212846361);
                int progress = kind.getHandler(-1994130525).getProgress(1033369240);
                if (progress < 100) {
                    complete = false;
                }
                totalWeight += weight;
                doneWeight += (weight * progress) / 100;
            }
            if (complete) {
                // Preferences are read only when the KIND_J source did not fail.
                if (!((NamedSource) ValueKind.KIND_J.getHandler(-1994130525)).isFailed(104668639)) {
                    Client2.preferences = Keyframe.game.getPreferences(-2027084439);
                }
                GameException2.loadStages = null;
            }
            // With totalWeight 200, baseline 50 and doneWeight 125, the result is (75 * 100) / 150
            // = 50. When no weight is left beyond the baseline, the result is 100.
            int scaledDone = (doneWeight - OpcodeHandlers3.baselineWeight) * 100;
            int remaining = totalWeight - OpcodeHandlers3.baselineWeight;
            int percent = remaining > 0 ? scaledDone / remaining : 100;
            // An incomplete load is capped at 99, so 100 is reported only when every source has
            // reached full progress.
            if (!complete && 99 < percent) {
                percent = 99;
            }
            return percent;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(5517) + ')');
        }
    }

    static final void runOperation(ScriptVm vm, int dummy) {
        try {
            ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -46);
            ValueHolder.checkDepth(component, vm, 1480483039);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19983) + ')');
        }
    }
}
