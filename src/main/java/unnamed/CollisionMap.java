/*
 * Stores one byte of collision bits per cell in a grid indexed by level, x and z, and answers
 * movement queries from it. canStep checks bits on level 0 and on the target level, then calls
 * resolveLevel to map the level down through ground or bridge bits before comparing it with the
 * plane. isWalkable reads level 1 only. The static methods are separate helpers: they pop operands
 * from a ScriptVm's int stack, decode a small settings stream, hash text and unlink actor state.
 * Each method other than the constructor rethrows runtime failures through ErrorHelper with a
 * string-table context message.
 */
package unnamed;

public class CollisionMap {

    /**
     * The checks below test literal bits rather than reading these fields, so reassigning them
     * does not change collision results; FLAG_BRIDGE and FLAG_LINK_BELOW share the value 2.
     */
    public static int FLAG_FORCE_GROUND = 8;

    public static int FLAG_ROOF = 4;

    static int FLAG_LINK_BELOW = 2;

    public static int FLAG_BRIDGE = 2;

    static int FLAG_ORIGIN = 1;

    static int FLAG_WALL = 16;

    /**
     * The constructor allocates this grid rectangular, and clearFlags relies on that by taking
     * every level's sizes from level 0.
     */
    public byte[][][] flags;

    public final void clearFlags(int dummy) {
        try {
            // Empty dimensions are handled because flags[0] and flags[0][0] are only read once an
            // outer loop has been entered.
            for (int y = 0; y < flags.length; y++) {
                for (int x = 0; x < flags[0].length; x++) {
                    for (int z = 0; z < flags[0][0].length; z++) {
                        flags[y][x][z] = 0;
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25114) + ')');
        }
    }

    public final boolean isWalkable(int x, int z, int dummy) {
        try {
            // Only x and z are range-checked, so out-of-range coordinates such as x = -1 give
            // false instead of an exception, but a grid with fewer than two levels still throws
            // and is wrapped below.
            return x >= 0 && z >= 0 && x < this.flags[1].length && z < this.flags[1][x].length ? (this.flags[1][x][z] & 2) != 0 : false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(919) + ')');
        }
    }

    /**
     * Checks run in order: bit 2 on level 0 allows the step outright, bit 16 on the target level
     * blocks it, and otherwise the resolved level must equal plane.
     */
    public final boolean canStep(int plane, int level, int x, int z, byte dummy) {
        try {
            // There is no bounds check here, so an index outside the grid raises
            // ArrayIndexOutOfBoundsException, which the catch wraps. Example: plane 0, level 2 and
            // the bridge bit on level 1 resolve to 1, so the step is refused unless level 0
            // carries bit 2.
            return (this.flags[0][x][z] & 2) != 0 ? true : ((this.flags[level][x][z] & 16) != 0 ? false : (this.resolveLevel(level, x, z, 739061165) != plane ? false : true));
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12162) + ')');
        }
    }

    public CollisionMap(int y, int x, int z) {
        this.flags = new byte[y][x][z];
    }

    // Flag 8 forces the ground level; a bridge flag on level 1 lowers the level by one.
    private final int resolveLevel(int level, int x, int z, int dummy) {
        try {
            // Example: level 2 with the bridge bit on level 1 gives 1, level 0 stays 0, and bit 8 on
            // the cell gives 0 even when a bridge is present.
            return (this.flags[level][x][z] & 8) != 0 ? 0 : (level > 0 && (this.flags[1][x][z] & 2) != 0 ? level - 1 : level);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12156) + ')');
        }
    }

    static final void popCoordinates(ObjectDefinition5 widget, EntityGroup group, ScriptVm vm, int dummy) {
        try {
            // Both values are popped at once: the deeper slot, pushed first, becomes coordX and
            // the top slot becomes coordY.
            vm.intSp -= 2;
            widget.coordX = vm.intStack[vm.intSp];
            widget.coordY = vm.intStack[vm.intSp + 1];
            LocalizedText.markRegionDirty(widget, -147880968);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17150) + ')');
        }
    }

    static final void popSpawnObject(ScriptVm vm, int dummy) {
        try {
            --vm.intSp;
            int groupId = vm.intStack[vm.intSp];
            // Ids missing from openGroups, and groups of any type other than 3, are ignored
            // without error; a found node that is not a ChildGroup fails the cast, and the failure
            // is wrapped.
            ChildGroup group = (ChildGroup) Client2.openGroups.find((long) groupId);
            if (null != group && 3 == group.type) {
                MapObjectDef.unlinkEntity(group, true, true, -113822480);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16731) + ')');
        }
    }

    static final void popTileCoordinates(ScriptVm vm, byte dummy) {
        try {
            // The int holds two 14-bit fields, bits 14-27 for the first argument and the low 14
            // bits for the second; e.g. packed 81929 = (5 << 14) | 9 selects (5, 9), and bits
            // above 27 are discarded.
            int packed = vm.intStack[--vm.intSp];
            ContextCache.selectTile(packed >> 14 & 16383, packed & 16383, -548972447);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17274) + ')');
        }
    }

    public static final void releaseResources(int dummy) {
        try {
            Keyframe.stopAudioThread(1590487126);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(919) + ')');
        }
    }

    static final void decodeSettings(byte[] data, int dummy) {
        try {
            PacketBuffer buffer = new PacketBuffer(data);
            // Reads one-byte opcodes until it meets opcode 0; opcode 1 carries an unsigned short,
            // and other opcodes consume no payload, so the next byte is read as an opcode.
            while (true) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0) {
                    if (dummy == -475561782) {
                        throw new IllegalStateException();
                    }
                    return;
                }
                if (1 == opcode) {
                    int value = buffer.readUnsignedShort();
                    // The value is filled only while it is still -1, so an earlier setting is
                    // never overwritten and the first opcode 1 in the stream wins.
                    if (AudioConfig.preferredValue == -1) {
                        AudioConfig.preferredValue = value;
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9345) + ')');
        }
    }

    public static final int hashString(CharSequence text, int dummy) {
        try {
            int hash = 0;
            int length = text.length();
            for (int i = 0; i < length; i++) {
                // (hash << 5) - hash equals hash * 31, so two characters with bytes a and b give
                // 31a + b; longer text keeps multiplying and wraps on int overflow, and empty text
                // gives 0.
                hash = (hash << 5) - hash + PingThread.toCp1252Byte(text.charAt(i), 1088430238);
            }
            return hash;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(3138) + ')');
        }
    }

    static final void conditionalJump(ScriptVm vm, int dummy) {
        try {
            --vm.intSp;
            // Only the value 1 takes the branch; 0 or any other value falls through.
            boolean taken = vm.intStack[vm.intSp] == 1;
            if (taken) {
                // The constant-pool slot at pc holds a relative offset that is added to pc.
                vm.pc += vm.constantPool[vm.pc];
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12391) + ')');
        }
    }

    public static final void unlinkEntry(ActorRef actor, byte dummy) {
        try {
            // Walks lockB from its head and handles only the first state whose location is the
            // same actor reference; the loop repeats only on a mismatch and returns after one
            // unlink or at the end of the list.
            var state = (ActorState) ActorState.lockB.peekFirst(1766612795);
            while (true) {
                if (null != state) {
                    if (actor != state.location) {
                        state = (ActorState) ActorState.lockB.next(49146);
                        continue;
                    }
                    if (null != state.model) {
                        // The model is detached from the mixer and cleared before the node is
                        // unlinked, so no child is left behind in soundMixer.
                        ColorTables.soundMixer.removeChild(state.model);
                        state.model = null;
                    }
                    state.unlink(-1460969981);
                }
                return;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11607) + ')');
        }
    }
}
