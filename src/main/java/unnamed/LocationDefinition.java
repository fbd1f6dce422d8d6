/*
 * Decodes a location definition from an opcode stream and answers queries about it. decode reads
 * opcodes until a zero byte, and decodeOpcode fills the matching fields. applyDefaults then fills
 * mapIcon and mapSceneId when the stream left them at -1. Integer and string params from opcode
 * 249 land in the overrides table, and getIntParam and getStringParam read them back. The static
 * helpers push values onto a ScriptVm stack, queue scene actor states, and pick the actor with the
 * largest score among those covering a tile.
 */
package unnamed;

public class LocationDefinition {

    /**
     * Stays -1 unless opcode 2 supplies a value.
     */
    public int sizeX = -1;
    public int sizeY = 0;

    public int contrast = 5;
    public boolean solid;
    public int modelRawIds[];
    public int[] modelPackedIds;
    public int[] modelOffsets;
    /**
     * Stays -1 unless opcode 6 sets it.
     */
    public int mapFunction = -1;
    public int rotation = -1;
    public int clipType = 2;
    /**
     * Supplies overlays for opcode 24 and models for allModelsLoaded, so it must be set before
     * either runs.
     */
    DefinitionCache archive;
    int width;
    public FlagTable sequence;
    /**
     * Filled by opcode 13. Its length sizes the per-set arrays that opcodes 19/119 and 20/120
     * create.
     */
    public int[][] modelSets;
    public int[] retextureFrom;
    public int ambientBrightness = 99;

    public boolean isObstruct = false;
    /**
     * Stays -1 until opcode 9 sets it or applyDefaults turns it into 0 or 2.
     */
    public int mapIcon = -1;
    public int[] retextureTo;
    public int[] modelTransparency;
    public boolean lowPriority = false;
    /**
     * Stays -1 until opcode 10 sets it or applyDefaults turns it into 0 or 2.
     */
    public int mapSceneId = -1;
    public static boolean sharedFlag = false;
    /**
     * Null until an opcode 249 block arrives. It then holds ConstantValue or IntNode entries keyed
     * by the 3-byte key read there.
     */
    NodeHashTable2 overrides;

    /**
     * Returns defaultValue when no opcode 249 block was decoded or the key is absent. A key stored
     * as an int fails the ConstantValue cast, and the error is wrapped.
     */
    public final String getStringParam(int key, String defaultValue, int hash) {
        try {
            if(overrides == null) {
                return defaultValue;
            }
            ConstantValue request = (ConstantValue) overrides.find((long) key);
            if(request == null) {
                return defaultValue;
            }
            return (String) request.value;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17381) + ')');
        }
    }

    private final void decodeOpcode(PacketBuffer data, int opcode, int hash) {
        try {
            // An opcode that matches no branch reads nothing, so the next byte is taken as the
            // next opcode.
            if(1 == opcode) {
                // Three blocks of len unsigned shorts follow: the raw ids, then the low halves of
                // the packed ids, then their high halves. For example, low 0x0005 and high 0x0002
                // give 0x00020005.
                int len = data.readUnsignedShort();
                modelRawIds = new int[len];
                for(int i = 0; i < len; i++) {
                    modelRawIds[i] = data.readUnsignedShort();
                }
                modelPackedIds = new int[len];
                for(int i = 0; i < len; i++) {
                    modelPackedIds[i] = data.readUnsignedShort();
                }
                // the high 16 bits of each packed id follow as a second block
                for(int i = 0; i < len; i++) {
                    modelPackedIds[i] += data.readUnsignedShort() << 16;
                }
            }
            else if(2 == opcode) {
                sizeX = data.readUnsignedShort();
            }
            else if(5 == opcode) {
                contrast = data.readUnsignedByte();
            }
            else if(6 == opcode) {
                mapFunction = data.readUnsignedShort();
            }
            else if(7 == opcode) {
                rotation = data.readUnsignedShort();
            }
            else if(opcode == 8) {
                ambientBrightness = data.readUnsignedByte();
            }
            else if(9 == opcode) {
                mapIcon = data.readUnsignedByte();
            }
            else if(10 == opcode) {
                mapSceneId = data.readUnsignedByte();
            }
            else if(opcode == 11) {
                clipType = data.readUnsignedByte();
            }
            else if(opcode == 12 || opcode == 112) {
                // Opcode 12 gives the count in one byte and 112 in two, so 112 can carry up to
                // 65535 offsets. The values are built from a low and a high 16-bit block, as with
                // opcode 1.
                int len;
                if(opcode == 12) {
                    len = data.readUnsignedByte();
                }
                else {
                    len = data.readUnsignedShort();
                }
                modelOffsets = new int[len];
                for(int i = 0; i < len; i++) {
                    modelOffsets[i] = data.readUnsignedShort();
                }
                for(int i = 0; i < len; i++) {
                    modelOffsets[i] += data.readUnsignedShort() << 16;
                }
            }
            else if(13 == opcode) {
                int len = data.readUnsignedShort();
                modelSets = new int[len][];
                for(int i = 0; i < len; i++) {
                    // A subLen of 0 leaves modelSets[i] null. The first entry is a 3-byte
                    // int and the rest are unsigned shorts.
                    int subLen = data.readUnsignedByte();
                    if(subLen > 0) {
                        modelSets[i] = new int[subLen];
                        modelSets[i][0] = data.readMedium((byte) 0);
                        for(int j = 1; j < subLen; j++) {
                            modelSets[i][j] = data.readUnsignedShort();
                        }
                    }
                }
            }
            else if(14 == opcode) {
                isObstruct = true;
            }
            else if(opcode == 15) {
                lowPriority = true;
            }
            else if(16 == opcode) {
                // opcode 16 carries no data
                ;
            }
            else if(18 == opcode) {
                solid = true;
            }
            else if(19 == opcode || opcode == 119) {
                // The array is sized from modelSets, so opcode 13 must come before any 19 or 119
                // in the stream. Sets never named keep 255. The array is made only once, so later
                // entries write into the same array.
                if(modelTransparency == null) {
                    modelTransparency = new int[modelSets.length];
                    for(int i = 0; i < modelSets.length; i++) {
                        modelTransparency[i] = 255;
                    }
                }
                int setId;
                // Opcode 19 names the set in one byte and 119 in two. setId must be below
                // modelSets.length.
                if(19 == opcode) {
                    setId = data.readUnsignedByte();
                }
                else {
                    setId = data.readUnsignedShort();
                }
                modelTransparency[setId] = data.readUnsignedByte();
            }
            else if(20 == opcode || opcode == 120) {
                // Both arrays are rebuilt together if either is missing. Each is sized from
                // modelSets and filled with 256 for sets never named.
                if(retextureFrom == null || retextureTo == null) {
                    retextureFrom = new int[modelSets.length];
                    retextureTo = new int[modelSets.length];
                    for(int i = 0; i < modelSets.length; i++) {
                        retextureFrom[i] = 256;
                        retextureTo[i] = 256;
                    }
                }
                int setId;
                if(opcode == 20) {
                    setId = data.readUnsignedByte();
                }
                else {
                    setId = data.readUnsignedShort();
                }
                // The from and to values for one set are read as a pair, in that order.
                retextureFrom[setId] = data.readUnsignedShort();
                retextureTo[setId] = data.readUnsignedShort();
            }
            else if(22 == opcode) {
                // value is read and discarded
                data.readUnsignedByte();
            }
            else if(23 == opcode) {
                // Two bytes are read and discarded, which keeps the stream aligned for the next
                // opcode.
                data.readUnsignedShort();
            }
            else if(24 == opcode) {
                // Resolved through archive at decode time, so archive must already be set.
                // applyDefaults later tests this overlay's flags.
                sequence = archive.getOverlay(data.readUnsignedShort());
            }
            else if(opcode == 249) {
                // Each entry is a flag byte (1 for a string), a 3-byte key, and then either a C
                // string or a 4-byte int.
                int len = data.readUnsignedByte();
                // The table is made once, sized from the first block's count; later 249 blocks add
                // to it.
                if(overrides == null) {
                    int capacity = BufferPool.nextPowerOfTwo(len, (byte) 16);
                    overrides = new NodeHashTable2(capacity);
                }
                for(int i = 0; i < len; i++) {
                    boolean usesString = data.readUnsignedByte() == 1;
                    int sethash = data.readMedium((byte) -17);
                    CacheNode configValue;
                    if(usesString) {
                        configValue = new ConstantValue(data.readCString(102394051));
                    }
                    else {
                        configValue = new IntNode(data.readInt(14));
                    }
                    // The entry's type decides which getter can read it back; the other getter's
                    // cast fails.
                    overrides.put(configValue, sethash);
                }
            }
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17061) + ')');
        }
    }

    final void applyDefaults(byte hash) {
        try {
            // Only values still at -1 after decode are replaced, so opcodes 9 and 10 take
            // precedence. A sequence with flags gives 2, otherwise 0.
            if(mapIcon == -1) {
                if(sequence != null && sequence.flags != null) {
                    mapIcon = 2;
                }
                else {
                    mapIcon = 0;
                }
            }
            if(-1 == mapSceneId) {
                if(sequence != null && sequence.flags != null) {
                    mapSceneId = 2;
                }
                else {
                    mapSceneId = 0;
                }
            }
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17049) + ')');
        }
    }

    public final boolean allModelsLoaded(int hash) {
        try {
            // With no opcode 1 block there are no models to wait for.
            if(modelPackedIds == null) {
                return true;
            }
            boolean allReady = true;
            for(int packedId : modelPackedIds) {
                // The high 16 bits of a packed id name the model file; for example, 0x00020005
                // gives file 2.
                int fileIdx = packedId >>> 16;
                // The loop does not stop at the first missing model, so getModel is called for
                // every id.
                if(archive.getModel(fileIdx, -1720040211) == null) {
                    allReady = false;
                }
            }
            return allReady;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24619) + ')');
        }
    }

    public final int getIntParam(int key, int defaultValue, int hash) {
        try {
            if(overrides == null) {
                return defaultValue;
            }
            // A key stored as a string fails the IntNode cast, and the error is wrapped. An absent
            // key or a missing table gives defaultValue.
            IntNode request = (IntNode) overrides.find((long) key);
            if(request == null) {
                return defaultValue;
            }
            return request.value;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17375) + ')');
        }
    }

    LocationDefinition() {
    }

    final void decode(PacketBuffer buffer, int hash) {
        try {
            for(;;) {
                // Each byte read here is an opcode, and decodeOpcode consumes only that opcode's
                // data.
                int opcode = buffer.readUnsignedByte();
                // opcode 0 ends the definition
                if(opcode == 0) {
                    break;
                }
                decodeOpcode(buffer, opcode, -1717065205);
            }
            if(hash >= -360107567) throw new IllegalStateException();
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17055) + ')');
        }
    }

    static final void pushGlobalIds(ScriptVm vm, int hash) {
        try {
            // Pushes two ints, primaryId first, so secondaryId ends on top.
            vm.intStack[vm.intSp++] = Client2.primaryId;
            vm.intStack[vm.intSp++] = Client2.secondaryId;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21650) + ')');
        }
    }

    /**
     * Builds one ActorState and files it under the first non-null source, checking classifier,
     * then actor, then npc. If all three are null, the state is stored nowhere.
     */
    public static final void addToScene(int id, int localX, int localY, int rotation, CharClassifier classifier, ActorRef actor, Npc npc, byte hash) {
        try {
            ActorState state = new ActorState();
            state.frameCount = id;
            // Tile coordinates become fine units through a left shift of 9, which gives 512 units
            // per tile.
            state.frameIndex = localX << 9;
            state.tileY = localY << 9;
            if(classifier != null) {
                state.definition = classifier;
                int footprint = classifier.sizeX;
                int baseDepth = classifier.sizeY;
                // rotations 1 and 3 swap the footprint axes
                if(rotation == 1 || rotation == 3) {
                    footprint = classifier.sizeY;
                    baseDepth = classifier.sizeX;
                }
                // Addition binds before the shift. So localX 3 with footprint 2 gives (3 + 2) << 9
                // = 2560 for the far edge, against 1536 for the near edge.
                state.sizeX = localX + footprint << 9;
                state.animFrame = localY + baseDepth << 9;
                state.currentId = classifier.soundId;
                state.hidden = classifier.isHidden;
                state.scaleShift = classifier.scaleShift << 9;
                state.heightOffset = classifier.heightOffset;
                state.ready = classifier.intervalMin;
                state.tileX = classifier.tileX;
                state.colors = classifier.colors;
                state.dirty = classifier.dirty;
                state.ambient = classifier.ambient;
                state.scale = classifier.scale;
                state.offsetY = classifier.offsetY << 9;
                // A definition with transforms marks the state visible and refreshes it at once.
                if(classifier.transforms != null) {
                    state.visible = true;
                    state.refresh(-2011876770);
                }
                if(state.colors != null) {
                    // Math.random is below 1, so the index falls from ready up to tileX - 1
                    // when tileX > ready.
                    state.cacheIndex = state.ready + (int) (Math.random() * (double) (state.tileX - state.ready));
                }
                // Classifier states go to lock, actor states go to lockB, and npc states go into
                // cache keyed by npc.index.
                ActorState.lock.addLast(state);
            }
            else if(actor != null) {
                state.location = actor;
                ScriptDef config;
                // When an alternate exists, the definition is resolved through
                // ScriptComponent.cache. If that yields null, the size and model fields keep their
                // defaults, but the state is still queued.
                if((config = actor.definition).alternate != null) {
                    state.visible = true;
                    config = config.resolve(ScriptComponent.cache, 1825815932);
                }
                if(config != null) {
                    state.sizeX = localX + config.size << 9;
                    state.animFrame = localY + config.size << 9;
                    state.currentId = ActorModels.getModelRef(actor, 2096811251);
                    state.hidden = config.hidden;
                    state.scaleShift = config.scaleShift << 9;
                    state.heightOffset = config.heightOffset;
                    state.ambient = config.ambient;
                    state.scale = config.scale;
                    state.offsetY = config.offsetY << 9;
                }
                ActorState.lockB.addLast(state);
            }
            else if(npc != null) {
                state.npc = npc;
                // The footprint is getStance tiles on each axis.
                state.sizeX = localX + npc.getStance() << 9;
                state.animFrame = localY + npc.getStance() << 9;
                state.currentId = Owner.getModelRef(npc, 2035612836);
                state.hidden = npc.running;
                state.scaleShift = npc.sceneScale << 9;
                state.heightOffset = npc.hashSeed;
                // Npc states use a fixed ambient and scale of 256 and no Y offset.
                state.ambient = 256;
                state.scale = 256;
                state.offsetY = 0;
                ActorState.cache.put(state, npc.index);
            }
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24619) + ')');
        }
    }

    static final void runStackCommand(ScriptVm vm, byte hash) {
        try {
            int id = vm.intStack[--vm.intSp];
            // The popped id's high 16 bits index sharedSlots, while the full id goes to
            // lookupComponent.
            ScriptOpcodes5.run(ScriptOps6.lookupComponent(id, (byte) 95), ModelCache6.sharedSlots[id >> 16], vm, (short) 28140);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18850) + ')');
        }
    }

    static final Actor findLargestObjectAt(int plane, int x, int y, byte hash) {
        try {
            // The tile comes from the current world renderer at plane, x, y; an empty tile gives
            // null.
            UiComponent tile = Client2.world.getRenderer(-1611682495).tiles[plane][x][y];
            if(tile == null) {
                return null;
            }
            Actor largest = null;
            int size = -1;
            for(PoolNode node = tile.config; node != null; node = node.nextFree) {
                TileRegion entity = node.payload;
                if(entity instanceof Actor) {
                    Actor candidate = (Actor) entity;
                    // reach is half a footprint in fine units, less 4: stance 1 gives 252 and
                    // stance 2 gives 508. With x at 1280, stance 1 covers tile 2 alone, while
                    // stance 2 spans tiles 1 to 3.
                    int reach = (candidate.getStance() - 1) * 256 + 252;
                    Vector32 position = candidate.getTransform().transform;
                    int minX = (int) position.x - reach >> 9;
                    int minY = (int) position.z - reach >> 9;
                    int maxX = reach + (int) position.x >> 9;
                    int maxY = reach + (int) position.z >> 9;
                    if(minX <= x && minY <= y && maxX >= x && maxY >= y) {
                        // The score runs from the queried tile to the far corner, not over the
                        // full footprint. The strict > keeps the first actor found when scores
                        // tie.
                        int area = (1 + maxX - x) * (maxY + 1 - y);
                        if(area > size) {
                            largest = candidate;
                            size = area;
                        }
                    }
                }
            }
            return largest;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14140) + ')');
        }
    }

    static final void setFlagFromStack(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, byte hash) {
        try {
            // Only a value of exactly 1 sets the flag; any other value clears it.
            definition.flag = vm.intStack[--vm.intSp] == 1;
            LocalizedText.markRegionDirty(definition, 2128713505);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16381));
        }
    }

    static final int randomPowerOfTwo(int min, int max, int dummy) {
        try {
            // An exponent is drawn uniformly between log2 min and log2 max, and 2 raised to it is
            // rounded. For example, an exponent of 5 gives 32, and 4.5 gives 23.
            double logMax = Math.log(max) / Math.log(2.0D);
            double logMin = Math.log(min) / Math.log(2.0D);
            double randomLog = Math.random() * (logMax - logMin) + logMin;
            return (int) (Math.pow(2.0D, randomLog) + 0.5D);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18572) + ')');
        }
    }
}
