/*
 * Holds a definition whose fields start at constructor defaults and are then overwritten from an
 * opcode stream. readFields reads one unsigned byte opcode at a time until it reads 0, and passes
 * each opcode to readField, which reads that opcode's operand from the PacketBuffer. The file also
 * carries static ScriptVm handlers that pop arguments from the int stack and push results to the
 * int or object stack. resetCaches empties many shared caches. Each method rethrows
 * RuntimeException through ErrorHelper.wrapException with a StringTable label.
 */
package unnamed;

import java.io.File;

public class LocDefinition {
    /**
     * Holds the same number the constructor gives key, and is set once when the class loads.
     */
    static int defaultKey;
    public static RasterContext caches;
    public static SpriteRenderer defs;
    public static CachedArchive[] nodes;
    /**
     * Source value that shiftIn appends and that opcode 8 copies to the owner.
     */
    int lowBits;
    public int mask;
    public int value;
    public int count;
    public int depth;
    public int height;
    public int index;
    public boolean flag;
    public int key;
    public int offset;
    Owner owner;
    public int textureId;
    public int width;
    public boolean enabled;
    public int sizeLimit;
    public boolean visible;

    /**
     * These defaults remain for any field whose opcode does not appear in the stream. index and
     * textureId start at -1, which is also the value opcode 3 stores for 65535.
     */
    LocDefinition() {
        this.offset = 0;
        this.index = -1;
        this.visible = true;
        this.textureId = -1;
        this.sizeLimit = 512;
        this.enabled = true;
        this.value = 8;
        this.flag = false;
        this.key = 1190717;
        this.width = 64;
        this.mask = 255;
        this.height = 63;
        this.count = 0;
        this.depth = 64;
    }

    /**
     * Shifts value one byte left and ORs in lowBits: value 8 with lowBits 3 becomes 2051 (0x803).
     * Bits shifted past 32 are lost, and lowBits is not masked, so a value above 255 overlaps the
     * shifted bits.
     */
    final void shiftIn(byte b) {
        try {
            this.value = this.value << 8 | this.lowBits;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(24216) + ')');
        }
    }

    /**
     * Reads the operand for one opcode and stores it. Each branch reads a fixed width (byte, short
     * or 3-byte medium) or reads nothing. Opcodes not handled here, such as 4, 6 or 15, read
     * nothing and change nothing.
     */
    private final void readField(final PacketBuffer packetBuffer, final int opcode, final short n2) {
        try {
            if (opcode == 1) {
                // offset and textureId both take a 3-byte value passed through
                // Codec.mapTransparent instead of being stored raw.
                this.offset = Codec.mapTransparent(packetBuffer.readMedium((byte)45), (byte)66);
            }
            else if (opcode == 2) {
                this.index = packetBuffer.readUnsignedByte();
            }
            else if (3 == opcode) {
                // 65535 is mapped to -1, so this opcode leaves index in 0..65534 or at -1. Opcode
                // 2 can only give 0..255.
                if ((this.index = packetBuffer.readUnsignedShort()) == 65535) {
                    this.index = -1;
                }
            }
            else if (5 == opcode) {
                // Opcodes 5, 10 and 12 carry no operand bytes and only set a flag.
                this.visible = false;
            }
            else if (opcode == 7) {
                this.textureId = Codec.mapTransparent(packetBuffer.readMedium((byte)212), (byte)71);
            }
            else if (opcode == 8) {
                // Reads no bytes and copies lowBits into owner. owner must be set before decoding,
                // or this throws and is wrapped.
                this.owner.lowBits = this.lowBits;
            }
            else if (opcode == 9) {
                // The unsigned short is multiplied by 4, so 128 gives 512, the constructor
                // default. The range is 0..262140.
                this.sizeLimit = packetBuffer.readUnsignedShort() << 2;
            }
            else if (10 == opcode) {
                this.enabled = false;
            }
            else if (11 == opcode) {
                this.value = packetBuffer.readUnsignedByte();
            }
            else if (opcode == 12) {
                this.flag = true;
            }
            else if (13 == opcode) {
                this.key = packetBuffer.readMedium((byte)224);
            }
            else if (opcode == 14) {
                // Also multiplied by 4: a byte of 16 gives the default 64, and the range is
                // 0..1020.
                this.width = packetBuffer.readUnsignedByte() << 2;
            }
            else if (16 == opcode) {
                this.mask = packetBuffer.readUnsignedByte();
            }
            else if (opcode == 20) {
                this.height = packetBuffer.readUnsignedShort();
            }
            else if (21 == opcode) {
                this.count = packetBuffer.readUnsignedByte();
            }
            else if (22 == opcode) {
                this.depth = packetBuffer.readUnsignedShort();
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(24228) + ')');
        }
    }

    /**
     * Opcodes are applied in stream order, so a repeated opcode overwrites the earlier value.
     */
    final void readFields(final PacketBuffer packetBuffer, final int n) {
        try {
            while (true) {
                final int opcode = packetBuffer.readUnsignedByte();
                // Opcode 0 ends the record, so the stream must hold a terminating 0 after the last
                // field.
                if (opcode == 0) {
                    break;
                }
                this.readField(packetBuffer, opcode, (short)8128);
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(24222) + ')');
        }
    }

    static {
        LocDefinition.defaultKey = 1190717;
    }

    /**
     * Pops three ints in one step. The deepest goes to savedA, the next to savedB and the top of
     * the stack to savedC, and then the component is marked dirty.
     */
    static final void restoreFrame(final ObjectDefinition5 objectDefinition5, final EntityGroup entityGroup, final ScriptVm scriptVm, final int n) {
        try {
            scriptVm.intSp -= 3;
            objectDefinition5.savedA = scriptVm.intStack[scriptVm.intSp];
            objectDefinition5.savedB = scriptVm.intStack[scriptVm.intSp + 1];
            objectDefinition5.savedC = scriptVm.intStack[2 + scriptVm.intSp];
            LocalizedText.markRegionDirty(objectDefinition5, -260828169);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10468) + ')');
        }
    }

    /**
     * Pops an index. The stored setting is pushed only when friendServerState is 2 and the index is
     * below friendCount. Otherwise 0 is pushed, so exactly one value always replaces the popped one.
     */
    static final void pushSetting(final ScriptVm scriptVm, final byte b) {
        try {
            final int index = scriptVm.intStack[--scriptVm.intSp];
            if (2 == Client2.friendServerState && index < Client2.friendCount) {
                scriptVm.intStack[scriptVm.intSp++] = Client2.settingValues[index];
            }
            else {
                scriptVm.intStack[scriptVm.intSp++] = 0;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(19429) + ')');
        }
    }

    static final void pushObjectField(final ScriptVm scriptVm, final int n) {
        try {
            // Pops a record id. A missing record pushes -1, otherwise its createdTime is pushed,
            // so the stack depth is unchanged.
            final Submission record = PacketCodec.getRecord(scriptVm.intStack[--scriptVm.intSp], -1477365564);
            int createdTime = -1;
            if (record != null) {
                createdTime = record.createdTime;
            }
            scriptVm.intStack[scriptVm.intSp++] = createdTime;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16948) + ')');
        }
    }

    static final void pushFilePath(final ScriptVm scriptVm, final int n) {
        try {
            // Each call pushes onto both stacks: a 1/0 ready flag on the int stack and a path on
            // the object stack. The path stays "" until the chooser finishes.
            boolean ready = false;
            String path = "";
            if (scriptVm.viewport != null && scriptVm.viewport.isDone(592860146)) {
                final File file = scriptVm.viewport.getChosenFile((short)(-10504));
                if (file != null) {
                    path = file.getPath();
                    if (path == null) {
                        path = "";
                    }
                }
                // A finished chooser is reported once, because the viewport is then dropped and
                // later calls push 0 and an empty path. A finished chooser with no file pushes 1
                // and an empty path.
                ready = true;
                scriptVm.viewport = null;
            }
            scriptVm.intStack[scriptVm.intSp++] = (ready ? 1 : 0);
            scriptVm.objectStack[scriptVm.objectSp++] = path;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21511) + ')');
        }
    }

    /**
     * Evicts the unused entries of every shared cache and table listed, each through its own call.
     */
    static final void resetCaches(final int n) {
        try {
            SoundCache.sharedPool.clear((byte)89);
            EntityDefinition3.sharedCache.reset(1757095308);
            MapDataCache.store.clear(682089220);
            Client2.world.getTextureStore(134727545).clearCaches(1599239758);
            ProfileStore.sharedCache.resetAll(343664164);
            RenderHost.platform.clear(75457779);
            WeakCache.activeScene.flush(-927634718);
            ScriptNode.scriptRegistry.flushCaches(1855785885);
            TileKey2.tileCache.reset(2005498704);
            NodeHashTable.sharedState.flush((byte)80);
            ConfigTypes.loader.clearCache(1240218712);
            ZoneCache.store.flush(2116049963);
            Viewport.store.clearAll((byte)119);
            MovementPath.regionStore.clear(242474592);
            ObjectSpawn.archiveCache.reset((byte)132);
            FieldFormat.cache.reset((byte)81);
            TileKey.keyCache.flush(758365461);
            DateFormatter.stateStore.resetCache(2090718480);
            StreamLoader.sharedState.reset(-1350735214);
            SpriteRenderer3.instance.reset(382411498);
            LocDefTable.cache.flush(122236875);
            InterpreterOps.sharedState.flush((short)(-15590));
            ResourceArchive.sharedCache.reset(-1069278127);
            ItemDefinition.flushCaches(-1852134831);
            BlendMode2.resetCaches(26517601);
            Definition.loader.releaseAll(-1647804880);
            ClientType.clearCache(-962878443);
            ModelGroupDef.flushCache((byte)(-41));
            Client2.timers.evictUnused();
            Client2.sceneState.evictUnused();
            Client2.sceneCache.evictUnused();
            ScriptState.valueTable.evictUnused();
            ScriptVarOps.sharedTable.evictUnused();
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10793) + ')');
        }
    }

    /**
     * Pushes 1 only when getLayer returns exactly 1. An out-of-range slot throws and is wrapped.
     */
    static final void pushCheckState(final ScriptVm scriptVm, final int n) {
        try {
            final int slot = scriptVm.intStack[--scriptVm.intSp];
            final int state = Client2.indexEntries[slot].getLayer(-574288948);
            scriptVm.intStack[scriptVm.intSp++] = ((1 == state) ? 1 : 0);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17810) + ')');
        }
    }
}
