/*
 * Parses one config archive entry through an opcode loop, and supplies static script-VM operations
 * that pop from and push to a ScriptVm's intStack or objectStack. The constructor reads the entry,
 * wraps it in a PacketBuffer and loops over opcodes until a zero byte. decodeName turns a base-37
 * packed long back into text. Every method rethrows runtime failures through
 * ErrorHelper.wrapException with a message from StringTable.
 */
package unnamed;

public class ConfigLoader {
    public SpanChecker config;

    public static ResourceCache3 archive;

    public ConfigLoader(ResourceCache3 configArchive) {
        // The bytes come from the LEVEL_8 slot of the given archive, and parsing stops only at a
        // zero opcode.
        byte[] data = configArchive.readEntry(Resources.LEVEL_8.level, (byte) 11);
        PacketBuffer configBuffer = new PacketBuffer(data);
        // This constant must match the one readConfig checks at the end marker, otherwise
        // construction ends with an exception.
        readConfig(configBuffer, 1724191904);
    }

    private final void readConfig(PacketBuffer buf, int magic) {
        try {
            while (true) {
                // Values other than 0 and 1 are treated as opcodes with no payload, and the loop
                // moves on to the next byte.
                int opcode = buf.readUnsignedByte();

                // End of configuration data
                if (opcode == 0) {
                    // The constant is checked only on reaching the end marker; a mismatch throws
                    // and is wrapped like any other failure.
                    if (magic != 1724191904) {
                        throw new IllegalStateException();
                    }
                    return;
                }

                // Opcode 1: Read ObjectDef structure
                if (1 == opcode) {
                    // A repeated opcode 1 overwrites config, so the last block wins.
                    this.config = ObjectDef.decode(buf, (byte) -47);
                    continue;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9638) + ')');
        }
    }

    static final void runScriptOp(ScriptVm state, int unused) {
        try {
            // The popped value is used twice: in full for the component lookup, and its top 16
            // bits as the sharedSlots index. For example, 0x00030005 selects slot 3.
            int value = state.intStack[--state.intSp];
            ActorUtil.setProcessInt(ScriptOps6.lookupComponent(value, (byte) 58),
                    ModelCache6.sharedSlots[value >> 16], state, 1344346794);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16987) + ')');
        }
    }

    static final void pushSettingFlag(ScriptVm state, int unused) {
        try {
            // Push 1 if the setting is enabled, 0 otherwise onto intStack
            state.intStack[state.intSp++] = IntState.owner2.state.isEnabled(-575221319) ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16636) + ')');
        }
    }

    static final void copyArrayElement(ScriptVm state, byte unused) {
        try {
            // The index comes from intStack but the result goes to objectStack. An index outside
            // values throws and is wrapped.
            int index = state.intStack[--state.intSp];
            state.objectStack[state.objectSp++] = state.sourceTable.values[index];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18780) + ')');
        }
    }

    public static final String decodeName(long encoded) {
        try {
            String result = null;
            // Zero, negative values and values at or above the bound all return null.
            if (encoded > 0L && encoded < 6582952005840035281L) {
                // A lowest base-37 digit of zero returns null, since that digit would become the
                // last character.
                if (encoded % 37L == 0L) {
                    result = null;
                } else {
                    int length = 0;

                    // Counts base-37 digits only to size the builder.
                    for (long remaining = encoded; remaining != 0L; remaining /= 37L) {
                        length++;
                    }

                    StringBuilder builder = new StringBuilder(length);

                    // Digits come out lowest first as previous mod 37, and the reverse puts the
                    // highest first. For example, 75 = 2 * 37 + 1 appends base37Chars[1] and then
                    // base37Chars[2], and returns them swapped.
                    while (0L != encoded) {
                        long previous = encoded;
                        encoded /= 37L;
                        builder.append(LocationRegistry.base37Chars[(int) (previous - 37L * encoded)]);
                    }

                    result = builder.reverse().toString();
                }
            }

            return result;
        } catch (RuntimeException e) {
            throw ErrorHelper
                    .wrapException(e, StringTable.instance.getString(-11993) + ')');
        }
    }

    static final void setFlagFromStack(ObjectDefinition5 widget, EntityGroup ctx,
                                       ScriptVm state, short unused) {
        try {
            // Set widget.flag based on intStack value (1 = true, 0 = false)
            widget.flag = state.intStack[--state.intSp] == 1;

            // Mark widget dirty for redraw
            LocalizedText.markRegionDirty(widget, -275285651);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e,
                    StringTable.instance.getString(10166) + ')');
        }
    }

    static final void runScriptCall(ScriptVm state, byte unused) {
        try {
            // Pop the packed component value
            int value = state.intStack[--state.intSp];

            // Uses the same packing as runScriptOp: the full value finds the component and value
            // >> 16 picks the slot.
            DeferredTask.resetActor(ScriptOps6.lookupComponent(value, (byte) -91),
                    ModelCache6.sharedSlots[value >> 16], state, (byte) -121);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16927) + ')');
        }
    }

    static final void pushFlagArrayValue(ScriptVm state, int unused) {
        try {
            // Pop index from stack
            int index = state.intStack[--state.intSp];

            // Pushes 0 unless friendServerState is 2 and the index lies in [0, friendCount); a push
            // happens in every case.
            if (2 == Client2.friendServerState && index >= 0 && index < Client2.friendCount) {
                state.intStack[state.intSp++] = GameState2.flags[index] ? 1 : 0;
            } else {
                state.intStack[state.intSp++] = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19936) + ')');
        }
    }
}
