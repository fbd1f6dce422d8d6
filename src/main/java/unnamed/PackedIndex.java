/*
 * Checks raw index data and parses it into per-group tables keyed by group id. The constructor
 * first compares a CRC32 of the whole buffer with the expected checksum and, when a digest is
 * supplied, compares a 64-byte digest of the data. Only after both checks pass does parse
 * decompress the buffer and read the version 5 to 7 layout into the field arrays. The static
 * methods are separate script and lookup helpers that share only the error-wrapping pattern.
 */
package unnamed;

public class PackedIndex {

    byte[] digest;
    int checksum;
    int[] attributes;
    static int defaultVersion = 7;
    int[] counts;
    int[] groupIds;
    int groupCount;
    int[] lengths;
    Codec[] idSets;
    int[][] offsets;
    Codec idSet;
    int[][] indexTable;
    byte[][] blockKeys;
    int baseVersion;
    int[] ids;
    int maxId;
    int[] spanLengths;

    private final void parse(byte[] data, int dummy) {
        try {
            // The buffer is decompressed before any field is read, and its first byte is the
            // format version.
            PacketBuffer buffer = new PacketBuffer(ScriptOps15.decompressBuffer(data, -1012105553));
            int version = buffer.readUnsignedByte();
            // Only versions 5, 6 and 7 are accepted; any other version throws, and the catch at
            // the end rewraps the error.
            if (version < 5 || version > 7) {
                throw new RuntimeException();
            }
            // Version 6 and later carry a four-byte base version, and older data is given 0.
            if (version >= 6) {
                baseVersion = buffer.readInt(-6);
            } else {
                baseVersion = 0;
            }
            int flags = buffer.readUnsignedByte();
            // Bit 0 turns on the per-group id table and the per-child id tables, and bit 1 turns
            // on a 64-byte key per group.
            boolean hasIds = (flags & 1) != 0;
            boolean hasBlocks = (flags & 2) != 0;
            // Version 7 reads counts and deltas with readUnsignedSmart, while older versions read
            // them with readUnsignedShort; the same split repeats below.
            if (version >= 7) {
                groupCount = buffer.readUnsignedSmart(-2145456050);
            } else {
                groupCount = buffer.readUnsignedShort();
            }
            int runningId = 0;
            int maxIdSeen = -1;
            groupIds = new int[groupCount];
            int index;
            if (version >= 7) {
                for (index = 0; index < groupCount; index++) {
                    // Group ids are delta-coded: each value read is added to a running total. For
                    // example, deltas 3, 1, 5 give ids 3, 4, 9, so maxIdSeen is 9.
                    groupIds[index] = runningId += buffer.readUnsignedSmart(-1791555856);
                    if (groupIds[index] > maxIdSeen) {
                        maxIdSeen = groupIds[index];
                    }
                }
            } else {
                for (index = 0; index < groupCount; index++) {
                    groupIds[index] = runningId += buffer.readUnsignedShort();
                    if (groupIds[index] > maxIdSeen) {
                        maxIdSeen = groupIds[index];
                    }
                }
            }
            // Every table below is sized maxId and indexed by group id, not by position, so ids
            // that are not used leave gaps. With zero groups, maxIdSeen stays -1 and every table
            // is empty.
            maxId = maxIdSeen + 1;
            attributes = new int[maxId];
            if (hasBlocks) {
                blockKeys = new byte[maxId][];
            }
            counts = new int[maxId];
            lengths = new int[maxId];
            offsets = new int[maxId][];
            spanLengths = new int[maxId];
            if (hasIds) {
                ids = new int[maxId];
                // Slots that belong to no group keep -1.
                for (index = 0; index < maxId; index++) {
                    ids[index] = -1;
                }
                for (index = 0; index < groupCount; index++) {
                    ids[groupIds[index]] = buffer.readInt(-104);
                }
                idSet = new Codec(ids);
            }
            // Each field is stored for all groups in group order before the next field starts, so
            // these loops must run in exactly this order to stay aligned with the buffer.
            for (index = 0; index < groupCount; index++) {
                attributes[groupIds[index]] = buffer.readInt(-119);
            }
            if (hasBlocks) {
                for (index = 0; index < groupCount; index++) {
                    byte[] keys = new byte[64];
                    buffer.readBytes(keys, 0, 64, -953523806);
                    blockKeys[groupIds[index]] = keys;
                }
            }
            for (index = 0; index < groupCount; index++) {
                counts[groupIds[index]] = buffer.readInt(-83);
            }
            int id;
            if (version >= 7) {
                for (index = 0; index < groupCount; index++) {
                    lengths[groupIds[index]] = buffer.readUnsignedSmart(-2118512247);
                }
                for (index = 0; index < groupCount; index++) {
                    id = groupIds[index];
                    // Child ids are delta-coded in the same way, and spanLengths records the
                    // highest child id plus one.
                    int count = lengths[id];
                    int running = 0;
                    int maxSpan = -1;
                    offsets[id] = new int[count];
                    for (int k = 0; k < count; k++) {
                        int[] spans = offsets[id];
                        int span = running + buffer.readUnsignedSmart(-1695883199);
                        running = span;
                        spans[k] = span;
                        if (running > maxSpan) {
                            maxSpan = running;
                        }
                    }
                    spanLengths[id] = 1 + maxSpan;
                    // When the count equals the span, the offsets array is dropped and child k is
                    // taken to be id k. For example, deltas 0, 1, 1 give 0, 1, 2 with count 3 and
                    // span 3, so offsets becomes null. Deltas 0, 2 give span 3 with count 2, so
                    // offsets is kept. A group with no children also ends up null, because both
                    // the count and the span are 0.
                    if (count == 1 + maxSpan) {
                        offsets[id] = null;
                    }
                }
            } else {
                for (index = 0; index < groupCount; index++) {
                    lengths[groupIds[index]] = buffer.readUnsignedShort();
                }
                // This is the same child layout as the version 7 branch, read with unsigned
                // shorts.
                for (index = 0; index < groupCount; index++) {
                    id = groupIds[index];
                    int count = lengths[id];
                    int running = 0;
                    int maxSpan = -1;
                    offsets[id] = new int[count];
                    for (int k = 0; k < count; k++) {
                        int[] spans = offsets[id];
                        int span = running + buffer.readUnsignedShort();
                        running = span;
                        spans[k] = span;
                        if (running > maxSpan) {
                            maxSpan = running;
                        }
                    }
                    spanLengths[id] = 1 + maxSpan;
                    if (count == 1 + maxSpan) {
                        offsets[id] = null;
                    }
                }
            }
            if (hasIds) {
                // These tables have the same size as maxId and are also indexed by group id.
                indexTable = new int[1 + maxIdSeen][];
                idSets = new Codec[1 + maxIdSeen];
                for (index = 0; index < groupCount; index++) {
                    id = groupIds[index];
                    int count = lengths[id];
                    indexTable[id] = new int[spanLengths[id]];
                    int i;
                    // Child slots that no entry fills keep -1.
                    for (i = 0; i < spanLengths[id]; i++) {
                        indexTable[id][i] = -1;
                    }
                    for (i = 0; i < count; i++) {
                        int slot;
                        // A null offsets array means child i lands at slot i, which matches the
                        // contiguous case found while parsing.
                        if (offsets[id] != null) {
                            slot = offsets[id][i];
                        } else {
                            slot = i;
                        }
                        indexTable[id][slot] = buffer.readInt(46);
                    }
                    idSets[id] = new Codec(indexTable[id]);
                }
            }
        } catch (RuntimeException e) {
            // Any RuntimeException thrown during parsing, including a malformed buffer that runs
            // out, is rewrapped with a string from StringTable.
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16234) + ')');
        }
    }

    PackedIndex(byte[] data, int expectedChecksum, byte[] digest) {
        // The checksum is taken over the whole input and is kept in the field even though the call
        // throws on a mismatch.
        checksum = ScriptHelpers4.crc32(data, data.length, -1939068825);
        if (expectedChecksum != checksum) {
            throw new RuntimeException();
        }
        // Without a digest argument, the digest field stays null and only the checksum is checked.
        if (digest != null) {
            if (digest.length != 64) {
                throw new RuntimeException();
            }
            this.digest = AnimationSet.digest(data, 0, data.length, (byte) 28);
            for (int index = 0; index < 64; index++) {
                if (this.digest[index] != digest[index]) {
                    throw new RuntimeException();
                }
            }
        }
        parse(data, -1483175870);
    }

    public static final EntityDefinition2 lookupPending(int id, byte bid) {
        try {
            // Valid ids run from instanceCount to ByteUnpacker.lastId inclusive, and only while
            // active; the pool index is shifted down by instanceCount.
            if (!ByteUnpacker.loaded || id < DefinitionCache.instanceCount || id > ByteUnpacker.lastId) {
                return null;
            }
            // For example, with instanceCount 100, id 105 returns pools[5].
            return ModelCache3.pools[id - DefinitionCache.instanceCount];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16234) + ')');
        }
    }

    static final void pushObjectField(ScriptVm vm, int dummy) {
        try {
            // Pops a component id and pushes that component's objectId in its place, so the int
            // stack depth does not change.
            ObjectDefinition5 definition = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -58);
            vm.intStack[vm.intSp++] = definition.objectId;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17638) + ')');
        }
    }

    static final void runDebugCommand(ScriptVm vm, byte dummy) {
        try {
            // Pops one entry from the object stack and hands it to SceneState.log as a string.
            String cmd = (String) vm.objectStack[--vm.objectSp];
            SceneState.log(cmd, -1257906929);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9782) + ')');
        }
    }

    static final void pushActiveId(ScriptVm vm, short dummy) {
        try {
            // Pushes -1 when there is no active session.
            vm.intStack[vm.intSp++] = Client2.activeSession == null ? -1 : Client2.activeSession.id;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14268) + ')');
        }
    }

}
