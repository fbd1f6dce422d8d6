/*
 * Holds a set of shared constant instances together with static client helpers: reading a config
 * archive from a cache file, either resetting or advancing the login flow, queuing int fields on a
 * cached entry, preparing locals and running a script, and testing for shared session data. The
 * helpers keep no state of their own; they read and write statics of other classes such as
 * Client2, and the vm passed in. Each helper rethrows a RuntimeException through
 * ErrorHelper.wrapException with a string-table text and ')' appended, and loadConfigArchive also
 * swallows every failure inside its read.
 */
package unnamed;

import java.io.IOException;

public class ClientStateType
{


    public static ClientStateType KIND_NINE;
    public static ClientStateType KIND_SEVEN;
    public static ClientStateType KIND_THREE;
    public static ClientStateType KIND_TWO;
    public static ClientStateType KIND_NINETEEN;
    public static ClientStateType KIND_SIX;
    public static ClientStateType KIND_FIVE;


    static SpriteRenderer[] typeTable;


    public static ClientStateType KIND_SIX_ALT;
    public static ClientStateType KIND_FIVE_ALT;
    public static ClientStateType KIND_MINUS_ONE;
    public static ClientStateType KIND_EIGHT;


    public static ClientStateType KIND_MINUS_ONE_ALT;

    public static ClientStateType KIND_SIXTEEN;


    public static ClientStateType KIND_EIGHT_ALT;
    public static ClientStateType KIND_SEVEN_ALT;

    static {
        KIND_SEVEN = new ClientStateType(7);
        KIND_THREE = new ClientStateType(3);
        KIND_TWO = new ClientStateType(2);
        KIND_NINETEEN = new ClientStateType(19);
        KIND_SIX = new ClientStateType(6);
        KIND_MINUS_ONE = new ClientStateType(-1);
        KIND_SIXTEEN = new ClientStateType(16);
        KIND_EIGHT_ALT = new ClientStateType(8);
        KIND_SIX_ALT = new ClientStateType(6);
        KIND_FIVE_ALT = new ClientStateType(5);
        KIND_SEVEN_ALT = new ClientStateType(7);
        KIND_EIGHT = new ClientStateType(8);
        KIND_MINUS_ONE_ALT = new ClientStateType(-1);
        KIND_NINE = new ClientStateType(9);
        KIND_FIVE = new ClientStateType(5);
    }

    /**
     * The kind argument is not stored, so instances are told apart only by reference; KIND_FIVE
     * and KIND_FIVE_ALT, both built with 5, are different objects.
     */
    ClientStateType(int kind)
    {
    }


    /**
     * Any exception while opening, reading or loading is swallowed, so a missing or short file
     * leaves ConfigArchive unloaded and the caller is not told.
     */
    static final void loadConfigArchive(int guard) {
        try {
            Socket2 file = null;

            try {
                file = Connector.openCacheFile(StringTable.instance.getString(22648), Client2.storage.path, false, -1804643872);
                byte[] data = new byte[(int)file.getLength(-1608358371)];

                int read;
                // A read may return fewer bytes than asked, so offset advances by each count until
                // the array is full; e.g. 1000 bytes read as 600 then 400 ends at offset 1000.
                for(int offset = 0; offset < data.length; offset += read) {
                    read = file.read(data, offset, data.length - offset, (short)1638);
                    // -1 means the file ended early; the IOException lands in the catch below and
                    // load is never called.
                    if(-1 == read) {
                        throw new IOException();
                    }
                }

                ConfigArchive.load(new PacketBuffer(data), (byte) 3);
            } catch (Exception exception) {
                ;
            }

            // Closing runs after the read try, so the file is closed even when reading failed; if
            // opening threw, file is still null and this is skipped.
            try {
                if(file != null) {
                    file.close(1765313968);
                }
            } catch (Exception exception) {
                ;
            }

        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-9935) + ')');
        }
    }

    /**
     * A new array is built on each call, in the order FLAG_TWO, FLAG_ONE, FLAG_ZERO, so callers
     * may change it freely.
     */
    static final ScriptOp[] getDefaultGroups(int guard) {
        try {
            return new ScriptOp[]{ScriptOp.FLAG_TWO, ScriptOp.FLAG_ONE, ScriptOp.FLAG_ZERO};
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-9615) + ')');
        }
    }

    static final void checkClientVersion(byte guard) {
        try {
            // The current environment is loaded first if it changed; the viewport is re-applied
            // only when the current one differs.
            SceneEntity.tryLoadCurrent(LocDefinition.caches, 556951212);
            if(Viewport.current != Client2.currentViewport) {
                ViewportUpdater.apply((short) -2730);
            }

        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-12206) + ')');
        }
    }

    static final void updateLoginScreen(int guard) {
        try {
            // If either check accepts the current game state, everything is reset and the
            // connection is left alone.
            if(MovementPath.isSpecialType(Client2.gameState, 1765230881) || LocShape.isStandardShape(Client2.gameState, 1927636725)) {
                ScriptOp2.resetAll(false, (byte) 23);
            } else {
                // The pending state is taken before connection.resetOutput runs; swapping them would
                // read it after the reset.
                ScriptConditions.pendingRenderState = Client2.connection.getStream(537308016);
                Client2.connection.resetOutput(865497912);
                ActionDispatcher.setGameState(5, 2010723010);
            }

        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(15841) + ')');
        }
    }

    /**
     * Marks the kind-4 cached entry for id as pending and fills its three int fields; callers pass
     * rows before depth, and each value goes to the field of the same name.
     */
    static final void sendIntPacket(int id, int rows, int depth, int columns, int guard) {
        try {
            LinkableEntry entry = ScriptOps10.getCachedKey(4, id);
            entry.markPending((byte) 123);
            entry.depth = depth;
            entry.rows = rows;
            entry.columns = columns;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10845) + ')');
        }
    }

    static final void invokeScript(ClientType type, int id, int subId, ScriptVm vm, int guard) {
        try {
            // With no block, ScriptOps6.decrementStackPointer is called and no script runs.
            ParameterBlock block = Connector.loadBlock(type, id, subId, -1499442878);
            if(block == null) {
                ScriptOps6.decrementStackPointer((byte) 83);
            } else {
                // For the mouse owners maxStack must be at least 2, and at least 1 for
                // typeTwentyThree, or the writes below throw.
                vm.intLocals = new int[block.maxStack];
                // Each run gets fresh arrays, so values from an earlier script never carry over.
                vm.objectLocals = new Object[block.maxLocals];
                vm.longLocals = new long[block.codeLength];
                if(block.owner == ClientType.typeFifteen || ClientType.typeSeventeen == block.owner || ClientType.typeSixteen == block.owner) {
                    int offsetX = 0;
                    int offsetY = 0;
                    // Offsets stay 0 when scratch is null, so slots 0 and 1 hold the raw mouse
                    // position.
                    if(HuffmanCodec.scratch != null) {
                        offsetX = HuffmanCodec.scratch.offsetX;
                        offsetY = HuffmanCodec.scratch.offsetY;
                    }

                    // E.g. countA 300 with offsetX 100 stores 200 in slot 0.
                    vm.intLocals[0] = Config.input.countA((byte) -93) - offsetX;
                    vm.intLocals[1] = Config.input.countB((byte) -71) - offsetY;
                } else if(block.owner == ClientType.typeTwentyThree) {
                    // For typeTwentyThree slot 0 gets vm.flags; any other owner starts with
                    // all-zero int locals.
                    vm.intLocals[0] = vm.flags;
                }

                NameTable.runScript(block, 200000, vm, -598583477);
            }

        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(13635) + ')');
        }
    }

    /**
     * True exactly when SharedHolder.sharedData is non-null.
     */
    public static final boolean hasActiveSession(int guard) {
        try {
            return SharedHolder.sharedData != null;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(387) + ')');
        }
    }
}
