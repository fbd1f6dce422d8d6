/*
 * Keeps a set of buffers and tables that the constructor allocates, plus two static client
 * actions: adding a friend and changing the game state. addFriend stops at the first check that
 * fails: list size, then every friend and ignore entry under current and previous names, then the
 * local player's own name. Each failed check posts a game message. Only a name that passes every
 * check is written into a packet and queued on the connection. setGameState runs its side effects
 * only on a real transition and stores the new state last. Both methods rethrow any
 * RuntimeException through ErrorHelper with a label from StringTable.
 */
package unnamed;

final public class ActionDispatcher {

    static int[] sharedTable;
    static int actionType;
    int maxRetries = 50;
    int lastCode;
    byte flagByte;
    int outPos;
    int[][] tables;
    int[] lengths;
    int blockCount;
    int tempBits;
    int bitPos = 0;
    byte[] inBuf;
    int[] heads = new int[16];
    int maxBlockSize = 18002;
    int maxCode;
    int checksum;
    int[] offsetTable = new int[257];
    int[][] codeLengths;
    boolean[] usedFlags = new boolean[16];
    int runLen;
    int minCode;
    boolean[] seen = new boolean[256];
    int altBitCount;
    int pos;

    byte[] symbolBuf = new byte[256];
    byte[] outBuffer;
    int[] histogram = new int[256];
    byte[] inputBuffer;

    int maxMatchLength = 258;
    int flagCount;
    int tableCount = 6;
    int windowSize = 4096;
    int groupSize = 16;
    byte[] window;
    int codeCount;
    byte[] tempBuf;

    int[][] frequencies;
    int bufferLen;
    int tailLen;


    /**
     * Repeats the defaults from the field initializers, then allocates the buffers. The scalar
     * assignments must come first because window, inBuf, tempBuf and the four tableCount-by-258
     * tables are sized from windowSize, maxBlockSize and tableCount.
     */
    ActionDispatcher() {
        this.maxMatchLength = 258;
        this.tableCount = 6;
        this.groupSize = 16;
        this.maxRetries = 50;
        this.maxBlockSize = 18002;
        this.bitPos = 0;
        this.outPos = 0;
        this.histogram = new int[256];
        this.offsetTable = new int[257];
        this.seen = new boolean[256];
        this.usedFlags = new boolean[16];
        this.symbolBuf = new byte[256];
        this.window = new byte[windowSize];
        this.heads = new int[16];
        this.inBuf = new byte[maxBlockSize];
        this.tempBuf = new byte[maxBlockSize];
        this.literalTable = new byte[tableCount][258];
        this.frequencies = new int[tableCount][258];
        this.codeLengths = new int[tableCount][258];
        this.tables = new int[tableCount][258];
        this.lengths = new int[tableCount];
    }

    public static ResourceCache3 logSink;


    byte[][] literalTable;



    public static final void addFriend(String name, int guard) {
        try {
            if(name != null) {
                // Both halves of the test come down to friendCount reaching 200, so membership
                // makes no difference. A full list posts the message and skips every name check.
                if(Client2.friendCount >= 200 && !Client2.member || Client2.friendCount >= 200) {
                    AbstractTextRenderer.addGameMessage(4,
                            LocalizedText.friendListFull.getText(SynthTone.sharedPatch, -875414210), (byte) -99);
                } else {
                    // Names are compared only after formatText, so two spellings that format to
                    // the same string count as the same person. A null result ends the call with
                    // no message.
                    String normalized = MapObjectDef.formatText(name, 554575211);
                    if(normalized != null) {
                        int index;
                        String other;
                        // Each friend is matched by current name and, when one is set, by previous
                        // name. The first match posts the "already on list" text after the typed
                        // name and returns.
                        for(index = 0; index < Client2.friendCount; ++index) {
                            other = MapObjectDef.formatText(Client2.friendNames[index], 460678269);
                            if(other != null && other.equals(normalized)) {
                                AbstractTextRenderer.addGameMessage(4,
                                        name + LocalizedText.alreadyOnFriends.getText(SynthTone.sharedPatch, -875414210), (byte) -72
                                );
                                return;
                            }

                            if(Client2.friendPreviousNames[index] != null) {
                                other = MapObjectDef.formatText(Client2.friendPreviousNames[index], -1697709934);
                                if(other != null && other.equals(normalized)) {
                                    AbstractTextRenderer.addGameMessage(4, name
                                            + LocalizedText.alreadyOnFriends.getText(SynthTone.sharedPatch,
                                            -875414210),
                                            (byte) -22);
                                    return;
                                }
                            }
                        }

                        // A name already on the ignore list is refused the same way. The message
                        // places the typed name between two pieces of localized text.
                        for(index = 0; index < Client2.ignoreCount; ++index) {
                            other = MapObjectDef.formatText(Client2.ignoreNames[index], 629913933);
                            if(other != null && other.equals(normalized)) {
                                AbstractTextRenderer.addGameMessage(4, LocalizedText.ignoreBefore
                                        .getText(SynthTone.sharedPatch, -875414210)
                                        + name + LocalizedText.ignoreAfter.getText(SynthTone.sharedPatch, -875414210),
                                        (byte) -89);
                                return;
                            }

                            if(Client2.ignorePreviousNames[index] != null) {
                                other = MapObjectDef.formatText(Client2.ignorePreviousNames[index], -1007795446);
                                if(other != null && other.equals(normalized)) {
                                    AbstractTextRenderer.addGameMessage(4, LocalizedText.ignoreBefore
                                            .getText(SynthTone.sharedPatch, -875414210) + name + LocalizedText.ignoreAfter
                                            .getText(SynthTone.sharedPatch, -875414210), (byte) -109
                                    );
                                    return;
                                }
                            }
                        }

                        // Adding the local player's own formatted name is refused with its own
                        // message.
                        if(MapObjectDef
                                   .formatText(Client2.localPlayer.name, -712250197).equals(normalized)) {
                            AbstractTextRenderer.addGameMessage(4, LocalizedText.selfAddRefused
                                                                        .getText(SynthTone.sharedPatch, -875414210),
                                                             (byte) -34);
                        } else {
                            // Reached only when the name passed every check. The packet is built
                            // on the connection's output queue and handed to enqueue after the
                            // name is written.
                            StreamBuffer stream = CharInfo.getConnection((short) 512);
                            ViewLayout packet = Transform2.createBuffer(EntityType.type89, stream.outputQueue,
                                                                      (byte) 14);
                            // The packet carries the encoded length of the name first, then the name as typed.
                            // This order is the packet layout.
                            packet.renderer.writeByte(ColorBlend.encodedLength(name, -92805385));
                            packet.renderer.writeCString(name, 2126537806);
                            stream.enqueue(packet, (byte) -112);
                        }
                    }
                }
            }
        } catch (RuntimeException ex) {
            // Wraps any runtime failure with a label from the string table, so the caller sees one
            // exception type.
            throw ErrorHelper
                    .wrapException(ex, StringTable.instance.getString(21950) + ')');
        }
    }


    /**
     * Nothing happens when the state is unchanged, so each side effect runs once per transition.
     * Client2.gameState is assigned last, so every check below that reads it sees the previous state.
     */
    public static final void setGameState(int gameState, int guard) {
        try {
            if(gameState != Client2.gameState) {
                // Cleared on every real transition, before any handler runs.
                Client2.pendingAction = 0;
                if(5 == gameState || 13 == gameState) {
                    TextAttributes.playAmbient(760519077);
                }

                // The pending render state is closed and dropped on every transition except one
                // into state 5. It survives only that switch.
                if(gameState != 5 && ScriptConditions.pendingRenderState != null) {
                    ScriptConditions.pendingRenderState.close(-2130986966);
                    ScriptConditions.pendingRenderState = null;
                }

                // Entering 19 resets with a flag that is true when the previous state was 8 or 2,
                // or when the default value's activeRegion differs from rootInterface. For
                // example, 8 to 19 always passes true.
                if(19 == gameState) {
                    WeakCache.resetState(8 == Client2.gameState || Client2.gameState == 2 || NodeHashTable2.defaultValue.activeRegion != Client2.rootInterface,
                                         -1608675861
                    );
                }

                if(gameState == 14) {
                    PingEventDispatcher.resetState(Client2.rootInterface != NodeHashTable2.defaultValue.baseId, -687019075);
                }

                // Only one branch of this chain runs. States 4 and 6 reset the UI. State 3, or 18
                // unless coming from 16, plays ambient. State 2 copies config. So 16 to 18 runs
                // none of them.
                if(4 == gameState || 6 == gameState) {
                    UiReset.reset((byte) -8);
                } else if(3 == gameState || gameState == 18 && Client2.gameState != 16) {
                    TextAttributes.playAmbient(1162411214);
                } else if(gameState == 2) {
                    IntCache2.copyConfig((byte) 0);
                }

                // For any state isSpecialType accepts, the world's loaded state and all sprite
                // caches are released.
                if(EntityDefinition.isSpecialType(gameState, -1178041789)) {
                    Client2.world.clearLoadedState((byte) 75);
                    SpriteRenderer2.releaseAllCaches(true, 1336561252);
                }

                if(17 == gameState || gameState == 19) {
                    TimerReset.resetTimer(-1734216597);
                }

                // Both states are classified the same way: 7, a standard shape, or the special
                // movement type. The audio and loader steps run only when that group membership
                // differs, so a move between two group members does nothing here.
                boolean lsState = 7 == gameState || LocShape.isStandardShape(gameState, 2038230333) || MovementPath
                        .isSpecialType(gameState, 1765230881);
                boolean prevState = 7 == Client2.gameState || LocShape
                        .isStandardShape(Client2.gameState, 2005988447) || MovementPath
                        .isSpecialType(Client2.gameState, 1765230881);
                if(lsState != prevState) {
                    if(lsState) {
                        // On entering the group, activeId takes pendingMode. A nonzero option flag
                        // fades to the track at that flag and clears the selection; a zero flag
                        // selects 2 instead.
                        AudioConfig.activeId = AudioConfig.pendingMode;
                        if(IntState.owner2.options.getFlag(-2145576299) != 0) {
                            GameStateController.fadeToTrack(2, StatTracker.counters, AudioConfig.pendingMode, 0,
                                                              IntState.owner2.options.getFlag(-2142499578), false, 1118626209);
                            ScriptRuntime2.clearSelection(-656326093);
                        } else {
                            Anim.select(2, 2140319778);
                        }

                        // processFlag gets false when the group is entered and true when it is
                        // left.
                        EventPump.sharedLoader.processFlag(false, -1153302935);
                    } else {
                        Anim.select(2, 1226990292);
                        EventPump.sharedLoader.processFlag(true, -1469822226);
                    }
                }

                // Location caches are cleared for special types and for states 5 and 13.
                if(EntityDefinition.isSpecialType(gameState, 299941911) || gameState == 5 || 13 == gameState) {
                    LocDefinition.caches.clear();
                }

                Client2.gameState = gameState;
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(6452) + ')');
        }
    }
}
