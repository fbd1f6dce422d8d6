/*
 * Keeps per-connection request queues and hosts a set of unrelated static helpers for the script
 * VM, packet reading and frame drawing. createNode packs two ids into a ProgressBuffer key and
 * appends it to pendingQueue or sendQueue. It throws once pendingQueue plus receiveQueue reaches
 * 50, or once sendQueue plus outputBuffer reaches 20. hasPendingOutput and isOutputBlocked test
 * those same limits, so callers can check before creating a node. Subclasses supply the processing
 * through the abstract methods. Most concrete methods rethrow any RuntimeException wrapped by
 * ErrorHelper together with a StringTable message.
 */
package unnamed;

import java.io.IOException;

public abstract class BaseNetworkHandler {

    /**
     * Counted together with {@link #sendQueue} by {@link #getTotalQueued(int)}.
     */
    IntrusiveList outputBuffer;

    /**
     * Non-pending nodes added by {@link #createNode(int, int, byte, boolean, int)}.
     */
    IntrusiveList sendQueue;

    PacketBuffer requestBuffer;

    static int bufferCapacity;

    static int threshold;

    int idleTime;

    byte xorKey;

    /**
     * Pending nodes added by {@link #createNode(int, int, byte, boolean, int)}.
     */
    IntrusiveList pendingQueue;

    static int receiveLimit;

    /**
     * Counted together with {@link #pendingQueue} by {@link #getReceiveCount(int)}.
     */
    IntrusiveList receiveQueue;

    PacketBuffer headerBuffer;

    long timestamp;

    /**
     * Volatile, so a write from one thread is visible to reads in other threads; the constructor
     * starts it at 0.
     */
    public volatile int errorCount;

    static int spareCount;

    public volatile int lastError;

    ProgressBuffer currentNode;

    public static long lastTime;

    /**
     * Builds the node and its key before checking the limit, but links the node only after the
     * check passes, so a rejected node is never in a list. For example, archiveId 3 and groupId 5
     * give the key 0x0000000300000005.
     */
    final ProgressBuffer createNode(int archiveId, int groupId, byte trailerSize, boolean isPending, int ignoredParam) {
        try {
            // Both ids are packed into a single long key.
            long key = ((long) archiveId << 32) + groupId;

            ProgressBuffer node = new ProgressBuffer();
            node.key = key;
            node.trailerSize = trailerSize;
            // A pending node is also marked paused, so its state matches the queue it goes into.
            node.paused = isPending;

            if (isPending) {
                // With 49 nodes across pendingQueue and receiveQueue the call succeeds; at 50 it
                // throws. Nodes in receiveQueue count against this limit even though createNode
                // never adds to that list.
                if (getReceiveCount(2080324549) >= 50) {
                    throw new RuntimeException();
                }
                pendingQueue.addLast(node, (byte) -14);
            } else {
                // Non-pending nodes are limited by sendQueue plus outputBuffer, so 20 or more
                // nodes in total rejects the call.
                if (getTotalQueued(144457290) >= 20) {
                    throw new RuntimeException();
                }
                sendQueue.addLast(node, (byte) -22);
            }

            return node;
        } catch (RuntimeException e) {
            // Wraps both the limit exceptions and any failure from the list calls.
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12014) + ')');
        }
    }

    /**
     * Returns true exactly when a pending createNode call would throw, that is when pendingQueue
     * plus receiveQueue holds 50 or more nodes.
     */
    final boolean hasPendingOutput(byte ignoredParam) {
        try {
            if (getReceiveCount(1959855858) >= 50) {
                return true;
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12033) + ')');
        }
    }

    final int getTotalQueued(int ignoredParam) {
        try {
            return sendQueue.size((short) -13891) + outputBuffer.size((short) -16314);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11996) + ')');
        }
    }

    /**
     * Every list and buffer is allocated here; the count methods and createNode dereference them
     * without null checks.
     */
    BaseNetworkHandler() {
        pendingQueue = new IntrusiveList();
        receiveQueue = new IntrusiveList();
        sendQueue = new IntrusiveList();
        outputBuffer = new IntrusiveList();
        requestBuffer = new PacketBuffer(6);
        xorKey = 0;
        errorCount = 0;
        lastError = 0;
        headerBuffer = new PacketBuffer(10);
    }

    public abstract void processFlag(boolean ignoredParam, int ignoredParam2);

    public abstract void processObject(Object ignoredParam, boolean ignoredParam2, int ignoredParam3);

    public abstract void flushBuffer(byte param);

    public abstract void updateState(byte param);

    /**
     * True exactly when a non-pending createNode call would be rejected, that is at 20 or more
     * nodes across sendQueue and outputBuffer.
     */
    final boolean isOutputBlocked(byte ignoredParam) {
        try {
            if (getTotalQueued(-938507058) >= 20) {
                return true;
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11990) + ')');
        }
    }

    public final int getReceiveCount(int ignoredParam) {
        try {
            return pendingQueue.size((short) -18478) + receiveQueue.size((short) -10486);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12020) + ')');
        }
    }

    public abstract boolean isReady(int ignoredParam);

    public abstract void onTick(short ignoredParam);

    abstract void onUpdate(int param);

    /**
     * Resets ConnectionBuffers.size, then decodes visibility data and extra data from the same
     * reader in that order. It then checks that the reader stopped exactly at expectedPosition;
     * for example, position 118 against an expected 120 throws with both numbers in the message.
     * Any failure is printed before it is rethrown wrapped.
     */
    static final void validatePacket(BitReader buffer, int expectedPosition, int ignoredParam) {
        try {
            ConnectionBuffers.size = 0;
            PlayerView.decodeVisibility(buffer, (byte) -53);
            LocationDef.readExtra(buffer, -2052480320);
            if (buffer.position != expectedPosition) {
                throw new RuntimeException(buffer.position + StringTable.instance.getString(2964) + expectedPosition);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11990) + ')');
        }
    }

    static final void setFlagFromStack(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int ignoredParam) {
        try {
            // Pops one int; only the value 1 enables the component, so 0, 2 and -1 all disable it.
            component.enabled = vm.intStack[--vm.intSp] == 1;
            LocalizedText.markRegionDirty(component, -270865215);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13027) + ')');
        }
    }

    static final void executeStackOp(ScriptVm vm, byte ignoredParam) {
        try {
            int componentId = vm.intStack[--vm.intSp];
            // The high 16 bits of the popped id select the slot array; for example, 0x00050003
            // uses sharedSlots[5].
            ScriptVarOps.opSetFlag(ScriptOps6.lookupComponent(componentId, (byte) 36), ModelCache6.sharedSlots[componentId >> 16], vm, (byte) 16);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13738) + ')');
        }
    }

    /**
     * Closes the stream output first and then disposes the context output (both sound mixers),
     * skipping whichever is null. Neither field is cleared afterwards.
     */
    public static final void shutdown(int ignoredParam) {
        try {
            if (AudioConfig.stream != null) {
                AudioConfig.stream.close(720263824);
            }

            if (ScriptRuntime.context != null) {
                ScriptRuntime.context.dispose(-1003086851);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25364) + ')');
        }
    }

    /**
     * Checks run in a fixed order and the first match wins. debugFlag gives 6 before the entry is
     * looked at, even when it is null. A kind of 16 gives 8 only if none of the four earlier
     * predicates or LocDefEntry.matches accept it. Anything left over gives 5.
     */
    public static final int classifyItem(TextEntry entry, byte ignoredParam) {
        try {
            int result;
            if (ScriptState.debugFlag) {
                result = 6;
            } else if (entry == null) {
                result = 0;
            } else {
                int kind = entry.action;
                if (FileChooserDialog.isSpecialOpcode(kind, 1867074090)) {
                    result = 1;
                } else if (FrameSet.isFrameSetKind(kind, (short) 300)) {
                    result = 2;
                } else if (DefinitionCache.isModalId(kind, (byte) 55)) {
                    result = 3;
                } else if (LinkNode.isControlKey(kind, -1710245740)) {
                    result = 4;
                } else if (LocDefEntry.matches(kind, (byte) 120)) {
                    result = 7;
                } else if (16 == kind) {
                    result = 8;
                } else {
                    result = 5;
                }
            }

            return result;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7747) + ')');
        }
    }

    /**
     * Always pushes exactly two ints, so the caller's stack grows by two either way. A missing
     * entry pushes -1 twice.
     */
    static final void pushLocation(ScriptVm vm, int ignoredParam) {
        try {
            ConfigSlot entry = ScriptOps15.lookupEntry(1470671507);
            if (entry == null) {
                vm.intStack[vm.intSp++] = -1;
                vm.intStack[vm.intSp++] = -1;
            } else {
                vm.intStack[vm.intSp++] = entry.defaultValue;
                // index goes into bits 28 and up, x into bits 14-27 and y into bits 0-13; each
                // coordinate must stay below 16384 to keep its field separate. For example, index
                // 1 with x 3200 and y 3200 gives 268435456 + 52428800 + 3200 = 320867456.
                int packed = (entry.index << 28) | ((GameState.baseX + entry.valueB) << 14) | (GameState.baseY + entry.limit);
                vm.intStack[vm.intSp++] = packed;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17733) + ')');
        }
    }

    public static final String buildDebugString(int value, int ignoredParam) {
        try {
            return StringTable.instance.getString(12499) + value + StringTable.instance.getString(7363);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12014) + ')');
        }
    }

    static final void pushMenuState(ScriptVm vm, int ignoredParam) {
        try {
            ModelLookup.pushState(InterpreterOps.getHandle(1476588124), vm, (byte) 0);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7336) + ')');
        }
    }

    /**
     * The result of processPacket is passed through. An IOException returns false after resetting
     * output only in gameState 18, and returns true after updating the login screen in any other
     * mode. Any other exception is logged and everything is reset, which also returns true.
     */
    static final boolean tryReadPacket(StreamBuffer stream, int ignoredParam) {
        try {
            try {
                return PacketHandler.processPacket(stream, -1028317786);
            } catch (IOException ioException) {
                if (18 == Client2.gameState) {
                    stream.resetOutput(1607816785);
                    return false;
                } else {
                    ClientStateType.updateLoginScreen(-196070211);
                    return true;
                }
            } catch (Exception exception) {
                // The report holds the opcodes of the current, spare and active slots (-1 for a
                // null slot), then writeIndex, then the local player's world x and y, then the
                // leading buffer bytes.
                Movement callerPos = Client2.world.getPosition(681479919);
                String message = (stream.currentSlot != null ? stream.currentSlot.opcodeId : -1) + NumberSeparators.stringValueD + (stream.spareSlot != null ? stream.spareSlot.opcodeId : -1) + NumberSeparators.stringValueD + (stream.activeSlot != null ? stream.activeSlot.opcodeId : -1) + StringTable.instance.getString(2964) + stream.writeIndex + NumberSeparators.stringValueD + (callerPos.x + Client2.localPlayer.pathX[0]) + NumberSeparators.stringValueD + (callerPos.y + Client2.localPlayer.pathZ[0]) + StringTable.instance.getString(2964);

                // At most the first 50 inBuffer bytes are appended, and never more than writeIndex.
                for (int index = 0; index < stream.writeIndex && index < 50; ++index) {
                    message = message + stream.inBuffer.buffer[index] + NumberSeparators.stringValueD;
                }

                Logger.report(message, exception, (short) -6614);
                // The reset runs after the report, so the report still records the stream state
                // from the time of the failure.
                ScriptOp2.resetAll(false, (byte) 71);
                return true;
            }
        } catch (RuntimeException e) {
            // The inner catch of Exception already handles RuntimeException from processPacket, so
            // this catch only sees failures raised inside the handlers themselves, such as from
            // resetOutput or Logger.report.
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12115) + ')');
        }
    }

    /**
     * Images are loaded lazily and only once all three sprite groups are available. Each group's
     * first sprite is turned into an image, and for two groups the sprite is flipped and turned
     * into a second, mirrored image. Drawing needs the three checked images and uses the two
     * mirrored ones too, which are set in the same block.
     */
    static final void drawTiledFrame(RasterContext renderer, int x, int y, int width, int height, int topOffset, int ignoredParam) {
        try {
            if ((ScriptOps2.sharedStream == null || WeakCache.sceneStore == null || TileType.renderer == null) && ScriptWidgetOps.dispatcher.hasChildFile(DataTable.instanceCount, -457216440) && ScriptWidgetOps.dispatcher.hasChildFile(ColorPalette.groupId, -457216440) && ScriptWidgetOps.dispatcher.hasChildFile(OpcodeHandlers.depth, -457216440)) {
                Sprite sprite = Sprite.loadFirstFromGroup(ScriptWidgetOps.dispatcher, ColorPalette.groupId, 0);
                WeakCache.sceneStore = renderer.createImageFromIndexed(sprite, true);
                // The flip must come after the first image is created so that cacheTable becomes
                // the mirror of sceneStore rather than a copy of it.
                sprite.flipHorizontal();
                ScriptEventNode.cacheTable = renderer.createImageFromIndexed(sprite, true);
                ScriptOps2.sharedStream = renderer.createImageFromIndexed(Sprite.loadFirstFromGroup(ScriptWidgetOps.dispatcher, DataTable.instanceCount, 0), true);
                sprite = Sprite.loadFirstFromGroup(ScriptWidgetOps.dispatcher, OpcodeHandlers.depth, 0);
                TileType.renderer = renderer.createImageFromIndexed(sprite, true);
                sprite.flipHorizontal();
                LocDefinition.defs = renderer.createImageFromIndexed(sprite, true);
            }

            if (ScriptOps2.sharedStream != null && WeakCache.sceneStore != null && TileType.renderer != null) {
                // Bottom edge tiles fill the width between the two corners. For example, width
                // 200, corner size 20 and tile size 16 give (200 - 40) / 16 = 10 tiles; a negative
                // result draws none.
                int columns = (width - TileType.renderer.getSize() * 2) / ScriptOps2.sharedStream.getSize();

                int tiles;
                for (tiles = 0; tiles < columns; ++tiles) {
                    ScriptOps2.sharedStream.drawAt(x + TileType.renderer.getSize() + tiles * ScriptOps2.sharedStream.getSize(), y + height - ScriptOps2.sharedStream.getHeight());
                }

                // Side rows fill the height below topOffset and above the corners, with the
                // remainder dropped. For example, height 150, topOffset 10, corner height 20 and
                // row height 16 give 120 / 16 = 7 rows.
                tiles = (height - topOffset - TileType.renderer.getHeight()) / WeakCache.sceneStore.getHeight();

                for (int row = 0; row < tiles; ++row) {
                    WeakCache.sceneStore.drawAt(x, topOffset + y + row * WeakCache.sceneStore.getHeight());
                    ScriptEventNode.cacheTable.drawAt(x + width - ScriptEventNode.cacheTable.getSize(), topOffset + y + row * WeakCache.sceneStore.getHeight());
                }

                TileType.renderer.drawAt(x, y + height - TileType.renderer.getHeight());
                // The right corner is the mirrored corner sprite, so its x is based on the size of
                // the unmirrored one.
                LocDefinition.defs.drawAt(x + width - TileType.renderer.getSize(), y + height - TileType.renderer.getHeight());
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16272) + ')');
        }
    }

    /**
     * Pops two ints, the packed key below targetId, and always pushes a single 1 or 0, so the
     * stack shrinks by one. The key uses the same 14-bit layout that pushLocation builds; for
     * example, (3200 << 14) | 3201 splits into 3200 and 3201.
     */
    static final void hasMatchingEntry(ScriptVm vm, byte ignoredParam) {
        try {
            vm.intSp -= 2;
            int packedKey = vm.intStack[vm.intSp];
            int targetId = vm.intStack[1 + vm.intSp];
            int keyHigh = packedKey >> 14 & 16383;
            int keyLow = packedKey & 16383;
            IntrusiveList owner = EntityLookup.getBucket(keyHigh, keyLow);
            boolean found = false;
            Zone zone = (Zone) owner.advanceCursor(1544902477);

            // Stops at the first zone whose id matches; an empty bucket leaves found false and
            // pushes 0.
            while (zone != null) {
                if (zone.id == targetId) {
                    found = true;
                    break;
                }
                zone = (Zone) owner.takeCursor(1578702645);
            }

            if (found) {
                vm.intStack[vm.intSp++] = 1;
            } else {
                vm.intStack[vm.intSp++] = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21899) + ')');
        }
    }

    /**
     * Always pops one value, but acts only when it differs from the stored value and
     * AudioConfig.currentMode equals AudioConfig.activeId.
     */
    static final void setSecondaryState(ScriptVm vm, int ignoredParam) {
        try {
            int newValue = vm.intStack[--vm.intSp];
            int currentValue = IntState.owner2.stateKey.getValue(-2143149199);
            if (newValue != currentValue && AudioConfig.currentMode == AudioConfig.activeId) {
                // Going from 0 to nonzero applies the new value, going to 0 resets native state,
                // and a change between two nonzero values updates the global index. All of this is
                // skipped for special client modes. The value is still stored and saveOptions
                // still runs.
                if (!AnimationData.isSpecialCode(Client2.gameState, (byte) 33)) {
                    if (currentValue == 0) {
                        ModelStore.startTrack(StatTracker.counters, AudioConfig.activeId, 0, newValue, false, -2072200222);
                        ScriptRuntime2.clearSelection(791572932);
                        AudioConfig.pending = false;
                    } else if (newValue == 0) {
                        SpawnDefinition.resetNativeState((byte) -3);
                        AudioConfig.pending = false;
                    } else {
                        IntCache2.setMusicVolume(newValue, -1911723714);
                    }
                }

                IntState.owner2.process(IntState.owner2.stateKey, newValue, -1422708524);
                ScriptRuntime.saveOptions(656179282);
                Client2.ready = false;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18223) + ')');
        }
    }

    public static final boolean isPrintableChar(char ch, int ignoredParam) {
        try {
            // Accepts printable ASCII (32-126), Latin-1 160-255, and five further code points: the
            // euro sign, Œ, œ, Ÿ and the em dash. Control characters, including tab and 127-159,
            // are rejected.
            if (ch >= ' ' && ch <= '~') {
                return true;
            } else if (ch >= '\u00a0' && ch <= 'ÿ') {
                return true;
            } else if (ch == 8364 || '\u0152' == ch || ch == 8212 || ch == 339 || ch == 376) {
                return true;
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18274) + ')');
        }
    }

    static final void clearMatchingNodes(int ignoredParam) {
        try {
            // Removes the same entries that classifyItem would map to 1, using the same
            // FileChooserDialog.isSpecialOpcode test.
            for (TextEntry entry = (TextEntry) ScriptState.primaryList.peekFirst(1766612795); entry != null; entry = (TextEntry) ScriptState.primaryList.next(49146)) {
                if (FileChooserDialog.isSpecialOpcode(entry.action, 1804726647)) {
                    ColorTables.removeNode(entry, (byte) 5);
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12117) + ')');
        }
    }

    static {
        // These values are assigned here rather than at their declarations; the methods in this
        // class compare against literal numbers instead.
        bufferCapacity = 512;
        threshold = 20;
        receiveLimit = 50;
        spareCount = 3;
    }
}
