/*
 * Defines five display mode constants and a set of unrelated static client helpers. Each mode
 * pairs a token and a label from StringTable with an index from 0 to 4. The helpers cover several
 * jobs: converting days to milliseconds, keeping ground item groups sorted by score, updating
 * sound links on an actor, running component actions and animations, and pushing a setting flag
 * onto the script stack. resetWorld is the largest helper. It clears caches, counters and
 * interface state, re-randomizes the camera offsets, and rebuilds the shared tables so that a new
 * world can load.
 */
package unnamed;

public class DisplayMode2 {
    // Predefined display modes
    public static DisplayMode2 FULLSCREEN;
    static DisplayMode2 WINDOWED;
    static DisplayMode2 BORDERLESS;

    static DisplayMode2 RESIZABLE;

    /**
     * Static initializers run in textual order, so this index-0 mode exists before the static
     * block creates modes 1 to 4. Its token is the lowercase form of its own label.
     */
    public static DisplayMode2 DEFAULT_MODE = new DisplayMode2(StringTable.instance.getString(772).toLowerCase(), StringTable.instance.getString(772), 0);

    public String token;
    public String label;
    public int index;
    static TextEntry sharedEntry;

    DisplayMode2(String token, String label, int index) {
        this.token = token;
        this.label = label;
        this.index = index;
    }

    static {
        FULLSCREEN = new DisplayMode2(StringTable.instance.getString(782), StringTable.instance.getString(794), 1);
        WINDOWED = new DisplayMode2(StringTable.instance.getString(807), StringTable.instance.getString(813), 2);
        BORDERLESS = new DisplayMode2(StringTable.instance.getString(820), StringTable.instance.getString(826), 3);
        RESIZABLE = new DisplayMode2(StringTable.instance.getString(833), StringTable.instance.getString(839), 4);
    }

    /**
     * Adds the fixed offset 11745 to days and multiplies by the 86400000 milliseconds in a day.
     * For example, days 0 gives 1014768000000.
     */
    public static final long dayToMillis(int days, int unused) {
        return 86400000L * (11745 + days);
    }


    /**
     * Does nothing while targetIds is null. pendingLink is copied from linkTarget only when the
     * looked-up value differs from the current one, so repeat calls with the same value leave it
     * alone.
     */
    static final void updateLinks(Actor player, int modeSeed, int unused) {
        try {
            if (player.targetIds != null) {
                // The looked-up pattern chooses which slot of targetIds to read through nextValue.
                BlendMode2 pattern = (BlendMode2) TagSlot.findById(StateHelper.buildToggleStates((byte) -26), modeSeed, (byte) 2);
                int targetId = player.targetIds[pattern.nextValue((byte) -118)];
                if (targetId != player.backwardPath.getSoundId(1579357241)) {
                    // The current delay is read and passed back in, so only the sound id changes.
                    player.backwardPath.playWithOffset(targetId, player.backwardPath.getDelay((short) 758), -684011169);
                    player.pendingLink = player.linkTarget;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12977) + ')');
        }
    }

    /**
     * Each (priority, x, depth) key holds one group, whose scratch list is kept in descending
     * score order. A new entry goes in front of the first entry with a strictly lower score.
     * Entries with equal scores therefore stay in arrival order.
     */
    static final void insertSorted(int priority, int depth, int x, IntPair entry, int unused) {
        try {
            // The shifts are done in int and the result is widened to long. For example, priority
            // 1, x 2 and depth 3 give 268435456 | 32768 | 3 = 268468227.
            long compositeKey = priority << 28 | x << 14 | depth;
            ScriptOps8 group = (ScriptOps8) Client2.groundItems.find(compositeKey);
            // A new group has nothing to compare against, so the entry is added without any
            // definition lookup.
            if (group == null) {
                group = new ScriptOps8();
                Client2.groundItems.put(group, compositeKey);
                group.scratch.addLast(entry);
                return;
            }

            ItemDef info = RenderHost.platform.getDefinition(entry.primary);
            long score = info.weight;
            // When renderMode is 1 the score scales with (1 + secondary). A weight of 10 with
            // secondary 4 scores 50.
            if (info.renderMode == 1) {
                score *= 1 + entry.secondary;
            }

            for (IntPair current = (IntPair) group.scratch.peekFirst(1766612795); current != null; current = (IntPair) group.scratch.next(49146)) {
                ItemDef currentInfo = RenderHost.platform.getDefinition(current.primary);
                long currentScore = currentInfo.weight;
                if (1 == currentInfo.renderMode) {
                    currentScore *= 1 + current.secondary;
                }

                if (score > currentScore) {
                    ResourceUtil.insertBefore(entry, current, 1979456016);
                    return;
                }
            }

            // Reaching this line means no existing entry scored lower, so the new entry becomes
            // the last.
            group.scratch.addLast(entry);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10923) + ')');
        }
    }

    static final void handleAction(ObjectDefinition5 component, int unused) {
        try {
            // The action script runs only for type 5 components that have a pending action, where
            // -1 means none.
            if (5 == component.type && -1 != component.pendingAction) {
                ScriptState2.execute(LocDefinition.actionScript, component, -1423422969);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13176) + ')');
        }
    }

    /**
     * The byte flag does matter. A culled match throws IllegalStateException unless the flag is
     * 1, and the recursive calls pass 1 so that culled nested entries are skipped instead.
     */
    static final void removeLinked(ObjectDefinition5[] components, int targetId, byte flag) {
        try {
            for (int idx = 0; idx < components.length; idx++) {
                ObjectDefinition5 entry = components[idx];
                if (entry != null && targetId == entry.layer) {
                    if (Client2.isCulled(entry)) {
                        if (flag != 1) {
                            throw new IllegalStateException();
                        }
                    } else {
                        // A type-0 entry passes the same step on to the entries whose layer is its id,
                        // first among the siblings, then among its children, then in its group.
                        if (entry.type == 0) {
                            removeLinked(components, entry.id, (byte) 1);
                            if (entry.children != null) {
                                removeLinked(entry.children, entry.id, (byte) 1);
                            }

                            ChildGroup group = (ChildGroup) Client2.openGroups.find((long) entry.id);
                            if (group != null) {
                                // An open group registered under this entry's id has its script
                                // run after the nested entries are processed.
                                ScriptRunner2.run(group.groupId, 587240851);
                            }
                        }

                        if (6 == entry.type && entry.modelAnimId != -1) {
                            // The shape is created on first use, and only for type 6 entries with
                            // an animation.
                            if (entry.shape == null) {
                                entry.shape = new TexturedRenderer();
                                entry.shape.playSoundId(entry.modelAnimId, -1878217807);
                            }

                            // The shape restarts only when advance reports progress and the
                            // animation has finished, which makes it loop.
                            if (entry.shape.advance(Client2.clientFlags, 1675733273) && entry.shape.isFinished(1621670182)) {
                                entry.shape.restart(507141034);
                            }
                        }
                    }
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14068) + ')');
        }
    }

    /**
     * The order matters here. rootInterface is processed before it is reset to -1, and the group
     * table is drained before it is replaced.
     */
    static final void resetWorld(int unused) {
        try {
            // The game caches are cleared only while gameState is 13. Every other step runs in any
            // state.
            if (13 == Client2.gameState) {
                AlphaSprite.clearGameCaches(-1611681764);
            }

            SettingsHelper.reset((byte) 76);
            Client2.stateTable.clear((byte) 113);
            DetailSettings.ready = true;
            FeatureFlags.reset((byte) 1);

            for (int idx = 0; idx < Client2.entities.length; idx++) {
                Client2.entities[idx] = null;
            }

            Client2.worldLoaded = false;
            Randomizer.reseed(-338598105);
            // Each offset is a random value centred near zero. jitterX falls in -50..49, jitterY
            // in -55..54, jitterZ in -40..39, shakeX in -60..59, and shakeY in -20..9.
            Client2.jitterX = (int) (Math.random() * 100.0D) - 50;
            Client2.jitterY = (int) (Math.random() * 110.0D) - 55;
            Client2.jitterZ = (int) (Math.random() * 80.0D) - 40;
            Client2.shakeX = (int) (Math.random() * 120.0D) - 60;
            Client2.shakeY = (int) (Math.random() * 30.0D) - 20;
            // The mask wraps the range -80..79 into 0..16383, so -80 becomes 16304.
            Client2.angleBase = (int) (Math.random() * 160.0D) - 80 & 16383;
            EngineUtil.resetFrameState(1944021119);

            // The loop clears 2048 player slots and does not use the array length, so players must
            // hold at least 2048 entries.
            for (int idx = 0; idx < 2048; idx++) {
                Client2.players[idx] = null;
            }

            Client2.localPlayer = null;
            Client2.tickCount = 0;
            Client2.frameIndex = 0;
            Client2.pendingQueue.flush((byte) -7);
            Client2.cacheA.clear((byte) 1);
            Client2.cacheB.clear((byte) -106);
            Client2.widgetCache.clear(585418023);
            Client2.groundItems.clear((byte) -42);
            LocChange.pendingChanges = new NodeRing2();
            LocChange.activeChanges = new NodeRing2();
            ScriptComponent.cache.clearAll(-1549621575);
            ObjectDefinition2.clearInterfaceState((byte) -108);
            ConfigDefinition.sceneCount = 0;
            FrameDescriptor.defaultFlags = 0;
            OpcodeTable.OP_B = 0;
            WindowRenderer.instanceCount = 0;
            EngineUtil.pendingCountB = 0;
            TerrainHeightMap.sharedCount = 0;
            Logger.targetTileY = 0;
            Transform2.instanceCount = 0;
            EntityItem.targetHeight = 0;
            ConfigCache.count = 0;

            // Slots whose MarkerState flag is set keep their values. Every other slot is reset to
            // -1.
            for (int idx = 0; idx < ArrayTable.values.length; idx++) {
                if (!MarkerState.flags[idx]) {
                    ArrayTable.values[idx] = -1;
                }
            }

            if (Client2.rootInterface != -1) {
                ScriptEventNode.clearSlot(Client2.rootInterface, -2042512871);
            }

            for (ChildGroup group = (ChildGroup) Client2.openGroups.first(1962409913); group != null; group = (ChildGroup) Client2.openGroups.next((byte) -39)) {
                // If the current group is no longer linked, iteration restarts from the first
                // group. The loop ends once the table is empty.
                if (!group.isLinked(-629325116)) {
                    group = (ChildGroup) Client2.openGroups.first(1772804345);
                    if (group == null) {
                        break;
                    }
                }

                MapObjectDef.unlinkEntity(group, true, false, -113822480);
            }

            Client2.rootInterface = -1;
            // The table is replaced only after the loop has unlinked every group in the old one.
            Client2.openGroups = new NodeHashTable2(8);
            SceneUtil.initArrays((short) 255);
            Client2.selectedTarget = null;

            // Eight player option slots are cleared: no text, no priority, and a cursor of -1.
            for (int idx = 0; idx < 8; idx++) {
                Client2.playerOptions[idx] = null;
                Client2.playerOptionPriority[idx] = false;
                Client2.playerOptionCursors[idx] = -1;
            }

            ScriptHelpers.flushQueue((byte) -40);
            Client2.mapReady = true;

            for (int idx = 0; idx < 113; idx++) {
                Client2.redrawFlags[idx] = true;
            }

            for (int idx = 0; idx < 6; idx++) {
                Client2.indexEntries[idx] = new IndexEntry();
            }

            Client2.world.getLandscape((byte) -46).requestRedraw(-1196946367);
            Client2.dirtyFlag = true;
            // One 256-entry array is shared by four fields, so a write through any one of them is
            // seen by all four.
            short[] lookup = new short[256];
            ItemDef.LUT = lookup;
            ScriptDef.lookupTable = lookup;
            CharClassifier.lookupTable = lookup;
            Dispatcher4.lookupTable = lookup;
            TileRenderer3.labelText = LocalizedText.defaultInstance.getText(SynthTone.sharedPatch, -875414210);
            IntState.owner2.process(IntState.owner2.modeSetting3Secondary, IntState.owner2.modeSetting3Primary.getMode(-2013953489), 185315871);
            Client2.sceneIndex = 0;
            LinkedListIterator.resetCaches(2108312995);
            UiComponent.buildInterface(-2137735375);
            TerrainHeightMap.sharedState = null;
            LandTile.timestamp = 0L;

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10243) + ')');
        }
    }

    static final void pushSettingFlag(ScriptVm stack, int unused) {
        try {
            // Pushes 1 if the named setting is enabled and 0 otherwise. The post-increment leaves
            // intSp pointing at the next free slot.
            stack.intStack[stack.intSp++] = SharedHolder.sharedData.isEnabled(StringTable.instance.getString(19003), -935061597) ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20988) + ')');
        }
    }
}
