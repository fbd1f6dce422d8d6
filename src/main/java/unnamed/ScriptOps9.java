/*
 * Static script handlers that pop operands from a ScriptVm's intStack or objectStack and push
 * their results, plus an item-name search and an interface helper. A pop decrements intSp or
 * objectSp before reading, and a push writes and then increments. A handler that pops n values and
 * pushes one therefore leaves the pointer n-1 lower. Every method wraps a RuntimeException with
 * ErrorHelper and a StringTable message, so failures such as a stack index out of range surface as
 * that wrapped exception.
 */
package unnamed;

public class ScriptOps9 {
    static SpriteRenderer pendingFrame;
    public static int count;

    /**
     * Throws so the class is never instantiated; all use goes through the static members.
     */
    ScriptOps9() {
        throw new Error();
    }

    static final void pushSpriteLookup(ScriptVm scriptVm, int filler) {
        try {
            int componentId = scriptVm.intStack[--scriptVm.intSp];
            // The component id's upper 16 bits select the entry in ModelCache6.sharedSlots, so id
            // 0x00050003 uses slot 5.
            ScriptOps2.setFlag(ScriptOps6.lookupComponent(componentId, (byte)-36), ModelCache6.sharedSlots[componentId >> 16], scriptVm, (byte)1);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19650) + ')');
        }
    }

    static final void formatValue(ScriptVm scriptVm, int filler) {
        try {
            // Lowers intSp by four and reads the operands in push order, so mode is the earliest
            // pushed. One result is then pushed, leaving intSp three below where it started.
            scriptVm.intSp -= 4;
            int mode = scriptVm.intStack[scriptVm.intSp];
            int type = scriptVm.intStack[scriptVm.intSp + 1];
            int tableId = scriptVm.intStack[scriptVm.intSp + 2];
            int key = scriptVm.intStack[scriptVm.intSp + 3];
            // tableId picks the entry, and key picks the value within it.
            ResourceEntry entry = SettingDefaults.entries.getEntry(tableId, 1528209569);

            // type 115 ('s') pushes a string, anything else an int
            if(type == 115) {
                scriptVm.objectStack[scriptVm.objectSp++] = entry.getString(key, (byte)60);
            } else {
                scriptVm.intStack[scriptVm.intSp++] = entry.getValue(key, 2053522267);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17395) + ')');
        }
    }

    static final void pushRandomInt(ScriptVm scriptVm, int filler) {
        try {
            // Pushes IntState.owner2.random.nextInt and pops nothing.
            scriptVm.intStack[scriptVm.intSp++] = IntState.owner2.random.nextInt((byte)45);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10767) + ')');
        }
    }

    static final void pushLookup(ScriptVm scriptVm, int filler) {
        try {
            int key = scriptVm.intStack[--scriptVm.intSp];
            // Pops a key and pushes the computeMode result for it, so intSp ends where it began.
            scriptVm.intStack[scriptVm.intSp++] = IntState.owner2.lookup.computeMode(key, 1352882135);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14766) + ')');
        }
    }

    /**
     * Case-insensitive substring search over item names for indices below lastIndex. Items with a
     * primarySlot, tertiarySlot or secondarySlot other than -1 never match, and membersOnly keeps only
     * members items. A paramId of -1 disables the parameter filter.
     */
    static final void searchItems(String query, boolean membersOnly, int paramId, int intValue, String stringValue, boolean isStringParam, short filler) {
        try {
            String lowerQuery = query.toLowerCase();
            short[] results = new short[16];
            int defaultIntValue = -1;
            String defaultStringValue = null;
            // With a parameter filter, a missing definition or one whose kind disagrees with
            // isStringParam returns at once. AudioManager.sortedIndices and Engine2.labelIndex are
            // left as they were.
            if(-1 != paramId) {
                Definition paramDef = DateFormatter.stateStore.loadEntry(paramId, -871094304);
                if(paramDef == null || paramDef.isSpecialKind(1883696427) != isStringParam) {
                    return;
                }

                // The definition's name or size becomes the default that getStringParam or
                // getIntParam return for items that lack the parameter.
                if (paramDef.isSpecialKind(1883696427)) {
                    defaultStringValue = paramDef.name;
                } else {
                    defaultIntValue = paramDef.size;
                }
            }

            int matchCount = 0;

            for(int idx = 0; idx < RenderHost.platform.lastIndex; ++idx) {
                ItemDef item = RenderHost.platform.getDefinition(idx);
                // An item passes this gate only when all three slots are -1 and, if membersOnly is
                // set, flagA is true.
                if((!membersOnly || item.flagA) && -1 == item.primarySlot && -1 == item.tertiarySlot && item.secondarySlot == -1) {
                    if(item.contrast != 0) {
                        if(filler == 8221) {
                            return;
                        }
                        continue;
                    }

                    if(item.name.toLowerCase().indexOf(lowerQuery) == -1) {
                        if(filler == 8221) {
                            throw new IllegalStateException();
                        }
                        continue;
                    }

                    if(paramId != -1) {
                        if(isStringParam) {
                            if(!stringValue.equals(item.getStringParam(paramId, defaultStringValue, (short)24753))) {
                                if(filler == 8221) {
                                    throw new IllegalStateException();
                                }
                                continue;
                            }
                        } else if(intValue != item.getIntParam(paramId, defaultIntValue, -2091980999)) {
                            continue;
                        }
                    }

                    // too many matches: report none
                    if(matchCount >= 250) {
                        // Overflow is told apart from zero matches. Here labelIndex is -1 and
                        // sortedIndices is null, while no match at all leaves labelIndex 0 and an
                        // allocated array.
                        Engine2.labelIndex = -1;
                        AudioManager.sortedIndices = null;
                        return;
                    }

                    // The array doubles from 16 to 32, 64, 128 and 256; the 250-match cap means it
                    // never grows past 256.
                    if(matchCount >= results.length) {
                        short[] grown = new short[results.length * 2];

                        for(int copy = 0; copy < matchCount; ++copy) {
                            grown[copy] = results[copy];
                        }

                        results = grown;
                    }

                    results[matchCount++] = (short)idx;
                }
            }

            // sortedIndices may be longer than the match count; labelIndex holds how many leading
            // entries are valid.
            AudioManager.sortedIndices = results;
            ScriptExecutor.pendingCount = 0;
            Engine2.labelIndex = matchCount;
            String[] names = new String[Engine2.labelIndex];

            // names is built in the same order as results, so name i belongs to index i when both
            // arrays are handed to sortStringsByKey.
            for(int index = 0; index < Engine2.labelIndex; ++index) {
                names[index] = RenderHost.platform.getDefinition(results[index]).name;
            }

            ScriptOpcodes3.sortStringsByKey(names, AudioManager.sortedIndices, -1747372319);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8252) + ')');
        }
    }

    static final void executeAsyncScript(ScriptVm scriptVm, int filler) {
        try {
            ModelLookup scope = scriptVm.useAlternate?scriptVm.alternateScope:scriptVm.defaultScope;
            ScriptState.storeNamedString(scope.entry, scope.owner, scriptVm, -2016583860);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11346) + ')');
        }
    }

    static final void pushBoolean(ScriptVm scriptVm, byte filler) {
        try {
            // Pushes 1 when MapLoader2.isNotPaused returns true, else 0.
            scriptVm.intStack[scriptVm.intSp++] = MapLoader2.isNotPaused((byte) -27) ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9108) + ')');
        }
    }

    static final void pushActiveTarget(ScriptVm scriptVm, int filler) {
        try {
            boolean found;
            Zone region = CollisionRegistry.getActive(-598938437);

            // Every path pushes exactly two ints. After a hit these are buffer[1] and buffer[2];
            // with no active zone, or when collectPoint finds nothing, they are -1 and -1.
            if (region != null) {
                // The queried point is the GameState base plus ChatCommand.totalCount for x and
                // ConfigDefinition.currentMode for y.
                int pointX = GameState.baseX + ChatCommand.totalCount;
                int pointY = GameState.baseY + ConfigDefinition.currentMode;
                found = region.collectPoint(pointX, pointY, ScriptVarOps.buffer, -1054516511);
                if (found) {
                    scriptVm.intStack[scriptVm.intSp++] = ScriptVarOps.buffer[1];
                    scriptVm.intStack[scriptVm.intSp++] = ScriptVarOps.buffer[2];
                } else {
                    scriptVm.intStack[scriptVm.intSp++] = -1;
                    scriptVm.intStack[scriptVm.intSp++] = -1;
                }
            } else {
                scriptVm.intStack[scriptVm.intSp++] = -1;
                scriptVm.intStack[scriptVm.intSp++] = -1;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17462) + ')');
        }
    }

    public static final void openInterface(int interfaceId, byte filler) {
        try {
            // Looks up the cached entry for key type 1 and this id, then refreshes its expiry
            // through updateExpiry.
            LinkableEntry info = ScriptOps10.getCachedKey(1, interfaceId);
            info.updateExpiry(-1820151665);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14803) + ')');
        }
    }
}
