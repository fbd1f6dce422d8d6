/*
 * Combines an opcode decoder for one archive entry with static script and scene helpers. The
 * constructor marks both single slots -1, wraps the entry in a PacketBuffer and decodes opcodes
 * until a zero byte; opcode 1 must appear, or construction fails. The static methods work on the
 * ScriptVm int stack and on Client2 frame state. Each one rethrows any RuntimeException through
 * ErrorHelper, adding a string from StringTable.
 */
package unnamed;

/**
 * The equipment slot layout read from one archive entry: the slot list and two slots, each with the slots it links to.
 */
public class ModelLoader3 {
    public int[] slotTypes;
    public int primarySlot;
    public static int loadedCount;
    static int marker = 2;
    public int secondarySlot;

    public static int flagOne = 1;
    public int[] primaryLinkedSlots;
    public int[] secondaryLinkedSlots;

    /**
     * -1 marks fields that were never set. Opcode 1 is required, and without it the constructor
     * throws.
     */
    public ModelLoader3(ResourceCache3 archive) {
        // -1 stays in primarySlot or secondarySlot when the entry has no opcode 3 or 4.
        primarySlot = -1;
        secondarySlot = -1;
        byte[] entryData = archive.readEntry(Resources.LEVEL_6.level, (byte) 105);
        PacketBuffer buf = new PacketBuffer(entryData);
        // This magic differs from 773233530, so the terminator returns normally and zero slot
        // types never stop decoding.
        readFields(buf, 1286712749);
        // An opcode 1 with a count of 0 leaves an empty array, which passes this check; only a
        // missing opcode 1 fails it.
        if (this.slotTypes == null) {
            throw new RuntimeException("");
        }
    }

    /**
     * Reads opcodes until zero. An unknown opcode is printed but its payload is not consumed, so
     * any bytes that follow are read as opcodes.
     */
    private final void readFields(PacketBuffer buf, int magic) {
        try {
            while (true) {
                // Opcodes may come in any order and may repeat; a repeated opcode replaces the
                // earlier value or array.
                int opcode = buf.readUnsignedByte();

                // Exit on terminator
                if (opcode == 0) {
                    if (magic == 773233530) {
                        throw new IllegalStateException();
                    }
                    return;
                }

                // Opcode 1: read face order as array of ints
                if (1 == opcode) {
                    // Counts and values are single unsigned bytes, so each array holds 0 to 255
                    // entries in the range 0 to 255.
                    int count = buf.readUnsignedByte();
                    // The bytes 1, 3, 5, 2, 7, 0 decode as opcode 1 with a count of 3, giving
                    // slotTypes {5, 2, 7}, followed by the terminator.
                    this.slotTypes = new int[count];
                    for (int i = 0; i < this.slotTypes.length; i++) {
                        this.slotTypes[i] = buf.readUnsignedByte();
                        // A zero entry stops parsing early only under magic 773233530, which the
                        // constructor never passes.
                        if (this.slotTypes[i] == 0) {
                            if (magic == 773233530) {
                                return;
                            }
                            continue;
                        }
                        if (2 == this.slotTypes[i]) {
                            continue;
                        }
                    }
                    continue;
                }

                // Opcode 3: read ambient light
                if (3 == opcode) {
                    // Opcode 3 stores one unsigned byte, 0 to 255, in primarySlot; opcode 4 does
                    // the same for secondarySlot.
                    this.primarySlot = buf.readUnsignedByte();
                    continue;
                }

                // Opcode 4: read default color
                if (4 == opcode) {
                    this.secondarySlot = buf.readUnsignedByte();
                    continue;
                }

                // Opcode 5: read face colors array
                if (5 == opcode) {
                    int count = buf.readUnsignedByte();
                    // Opcodes 5 and 6 read a count byte and then that many bytes, as opcode 1
                    // does, into the two linked-slot arrays.
                    this.primaryLinkedSlots = new int[count];
                    for (int i = 0; i < this.primaryLinkedSlots.length; i++) {
                        this.primaryLinkedSlots[i] = buf.readUnsignedByte();
                    }
                    continue;
                }

                // Opcode 6: read face alphas array
                if (6 == opcode) {
                    int count = buf.readUnsignedByte();
                    this.secondaryLinkedSlots = new int[count];
                    for (int i = 0; i < this.secondaryLinkedSlots.length; i++) {
                        this.secondaryLinkedSlots[i] = buf.readUnsignedByte();
                    }
                    continue;
                }

                // Unknown opcode - log error
                System.out.println(StringTable.instance.getString(-9603) + opcode);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException raised while decoding is rethrown, wrapped with a string from
            // StringTable.
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9595) + ')');
        }
    }

    /**
     * Pushes 1 or 0 onto the int stack and advances intSp; a full stack throws inside the try, and
     * that exception is wrapped.
     */
    static final void pushWorldFlag(ScriptVm state, byte unused) {
        try {
            // Push 1 if game ready, 0 otherwise
            state.intStack[state.intSp++] = GameState2.readyFlag ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10626) + ')');
        }
    }

    /**
     * A null node throws a NullPointerException, which the catch wraps like any other failure.
     */
    public static final void clearActiveTarget(SceneNode node, short unused) {
        try {
            // Release the skeleton if present, otherwise reset the width
            if (node.skeleton != null) {
                ColorTables.soundMixer.removeChild(node.skeleton);
            } else {
                // Integer.MIN_VALUE is the reset value used when there is no skeleton to release.
                node.width = Integer.MIN_VALUE;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e,
                    StringTable.instance.getString(-12311) + ')');
        }
    }

    /**
     * Runs once per frame. It updates animations, runs the root interface script and rotates the
     * redraw flags, then resets the clips while a root is open. Last it starts the caches' frame,
     * dispatches events and dispatches the chosen scene index.
     */
    static final void refreshScene(int unused) {
        try {
            // The order matters. The pending script runs before the flags rotate, so it still sees
            // this frame's redrawFlags.
            AnimationSet.updateAll(LocDefinition.caches, Client2.renderTime);

            // Draw the root interface if one is open
            if (Client2.rootInterface != -1) {
                ScriptRunner2.runScript(Client2.rootInterface, 186134073);
            }


            // Copy current flags to previous flags, then clear current flags
            for (int i = 0; i < Client2.clipCount; i++) {
                // After this loop, prevFlags holds the frame just ended and redrawFlags starts
                // out all false.
                Client2.prevFlags[i] = Client2.redrawFlags[i];
                // Only the first clipCount entries rotate; entries past that count keep their old
                // values.
                Client2.redrawFlags[i] = false;
            }

            // Update last frame time
            Client2.lastRenderTime = Client2.renderTime;

            // Reset the clip count if a root interface is open
            if (-1 != Client2.rootInterface) {
                // clipCount and the channels are reset only in frames where a root interface
                // is open.
                Client2.clipCount = 0;
                Anim.reset(-710389872);
            }


            // beginFrame comes before dispatchEvent, so events are dispatched only after the frame
            // has begun.
            LocDefinition.caches.beginFrame();
            ScriptOpcodes8.dispatchEvent(LocDefinition.caches, (byte) 74);


            // Determine scene ID
            int sceneIndex = SpriteLabel.findHoveredItemIndex(-185727929);
            // Falls back from the hovered index to pendingSceneId and then to fallbackIndex, so the
            // result is -1 only if all three are -1.
            if (-1 == sceneIndex) {
                // For example, hovered -1 with pendingSceneId 7 gives 7; hovered -1 with pending
                // -1 and fallbackIndex 3 gives 3.
                sceneIndex = Client2.pendingSceneId;
            }
            if (-1 == sceneIndex) {
                sceneIndex = Client2.fallbackIndex;
            }

            Dispatcher.dispatch(sceneIndex, 614001892);

            // pendingFlags is cleared last, after the scene dispatch, so an exception raised
            // earlier leaves it set.
            Client2.pendingFlags = 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e,
                    StringTable.instance.getString(-14003) + ')');
        }
    }

    /**
     * Pops nothing: the top int is used as a key into sharedLog and is overwritten by that entry's
     * value, so intSp is unchanged. An empty stack indexes -1, and the resulting exception is
     * wrapped.
     */
    static final void lookupDefinitionField(ScriptVm state, int unused) {
        try {
            // Replace the top of the stack with the value of the looked-up entry
            state.intStack[state.intSp - 1] = BufferedStreamReader.sharedLog.getEntry(
                    state.intStack[state.intSp - 1], 245040087).value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16609) + ')');
        }
    }
}
