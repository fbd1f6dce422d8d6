/*
 * Holds one interface component definition that decode fills from a PacketBuffer in a fixed field
 * order, and then serves fonts, sprite shapes, minimap sprites, scene models and keyed int or
 * string params from it. Results are kept in four static NodeCaches, each keyed by a long packed
 * from the fields that affect the result. The static lookupMissed flag reports whether the last
 * lookup that sets it failed to load its data. id must be assigned before decode, because decode
 * and readObjectArray take the high 16 bits of id. The static methods at the end read and write
 * the int stack of a ScriptVm.
 */
package unnamed;

/**
 * An interface component decoded from a packed buffer, with render and sprite lookups cached in shared
 * static caches. It also holds static script stack handlers.
 */
public class ObjectDefinition5 {
    /**
     * Source values for retexturing, parallel to retextureTo. Both arrays are created together
     * with five entries by setRetexture. getModelForScene folds them into its cache key and
     * applies them to a fresh mesh through setUvScale.
     */
    short[] retextureFrom;
    public static int MAX_ID_OFFSET = 1;
    /**
     * Like the other Object[] lists, this is filled by readObjectArray during decode. It is null
     * when the buffer gave a count of zero or the list was filtered out, and clearModelData sets
     * it to null again.
     */
    public Object[] models;
    public static int VALUE_328;
    public Object[] modelsAlt;
    public static int VALUE_1403;
    public int mergeIndex;
    public static int VALUE_1339;
    public static int VALUE_1400;
    public static int VALUE_1401;
    public static int VALUE_1405;
    public static int VALUE_1406;
    public static int VALUE_1407;
    public static int VALUE_1408;
    public static int VALUE_1409;
    public int targetIndex;
    public static int SIZE_5 = 5;
    /**
     * Holds the SpriteRenderers built by getMinimapModel. Each entry is weighted by the renderer's
     * clip width times clip height times 4, so the first constructor argument bounds the total of
     * those weights.
     */
    public static NodeCache sceneCache;
    /**
     * Holds the SpriteFrames built by getShape, keyed by id in the high 32 bits and slot in the
     * low 32 bits.
     */
    static NodeCache smallCache;
    public Object[] extraObjects;
    /**
     * Holds the raw-model meshes that getModelForScene builds when modelType is 1. The key also
     * carries raster.slotIndex and the recolor and retexture hash.
     */
    public static NodeCache modelCache;
    /**
     * getModelForScene and getMinimapModel clear this at the start and set it when a load returns
     * null. getFont and getMetrics set it to whether their result is null. Because it is static,
     * it always describes the most recent call on any instance.
     */
    public static boolean lookupMissed;
    public int overrideIndex;
    public int anchorX;
    /**
     * Stays -1 until the owner assigns it. decode adds its high 16 bits to layer, readObjectArray
     * compares them with the filter tag, and getShape puts all 32 bits in the high half of its
     * cache key.
     */
    public int id = -1;
    public int x;
    /**
     * Holds only the low 7 bits of the decoded type byte. When the byte's top bit is set, decode
     * reads ownerName right after it.
     */
    public int type;
    public int interactType;
    public byte xMode;
    public byte yMode;
    public byte widthMode;
    public byte heightMode;
    public Object[] paramValues;
    /**
     * Read by getModelForScene. For modelType 7 its upper and lower 16-bit halves are passed as
     * two separate values, and for modelType 1 a value of -1 means no model.
     */
    public int modelId;
    public SoundPlayer2 shape;
    public int heightValue;
    /**
     * Used with id to form the getShape cache key. Its 32 bits are masked so that a negative value
     * does not spill into the id half.
     */
    public int slot = -1;
    public int y;
    public int width;
    public Object[] objectList;
    public int aspectNum;
    public int baseY;
    public int layer;
    public boolean hidden;
    public int height;
    public int recolorMode;
    public Object[] queuedObjects;
    public boolean noClickThrough;
    public int scrollX;
    public int scrollY;
    public int scrollWidth;
    public int scrollHeight;
    public int colour;
    public boolean filled;
    public Object[] subModels;
    public int borderWidth;
    public boolean flipped;
    public int textureId;
    public int keyMid;
    public Object[] listValues;
    public int fadeLevel;
    public int altModelId;
    public boolean flipX;
    public boolean flipY;
    public boolean hasTransparent;
    public boolean isVisible;
    public boolean enabled;
    public boolean locked;
    public boolean booleanFlag;
    /**
     * Selects the branch in getModelForScene: 0 gives no model, 1 builds a raw mesh, and 2, 3, 4,
     * 6 and 7 go to other loaders. Any other value gives null. decode sets it to 1 only for type
     * 6.
     */
    public int modelType;
    /**
     * Allocated by decode with 11 slots, together with modelOrientations and modelIndices, but
     * only when the slot list in the buffer is not empty.
     */
    public byte[] modelTypes;
    public boolean hasBlend;
    public boolean centred;
    public int[] textureIds;
    public int[] soundIds;
    public int yaw;
    public int lineSpacing;
    public int roll;
    public int offsetX;
    public int offsetY;
    public String[] actions;
    public boolean tiled;
    public int layerDepth;
    public int sourceHeight;
    public boolean usesLights;
    public Object[] secondaryList;
    public int contrast;
    public int keyHigh;
    /**
     * Target values for retexturing, matching retextureFrom index by index.
     */
    short[] retextureTo;
    /**
     * Recolor sources, created together with recolorTo by setRecolor. In getModelForScene they are
     * hashed after the retexture pairs and applied through setSize.
     */
    short[] recolorFrom;
    public static int COUNT_5 = 5;
    public static int VALUE_2;
    public int parentId;
    public int ambientColor;
    public Object[] secondaryObjects;
    public int fontId;
    public boolean isInteractable;
    public String text;
    public boolean stackable;
    public int colorPalette;
    public int linkIndex;
    public boolean hasShadow;
    public int maxLines;
    /**
     * Created lazily by addToScene, and created again when the old one reports released. It stays
     * null while the model has neither faces nor cells.
     */
    public LightConfig sceneModelCache;
    /**
     * ObjectFlags.EMPTY until decode builds one from the 24-bit settings value and baseSlot.
     */
    public ObjectFlags sizeClass;
    public boolean hasCollision;
    public int sourceWidth;
    public byte[] modelOrientations;
    public int opacity;
    public static int FLAG_BIT_0 = 1;
    public static int FLAG_BIT_1 = 2;
    public static int FLAG_BIT_2 = 4;
    public static int FLAG_BIT_3 = 8;
    public String description;
    public Object[] stringParams;
    public String interactionText;
    /**
     * Slots that were never written hold -1 when decode builds the array or setModelIndex fills a
     * gap in an existing array.
     */
    public int[] modelIndexArray;
    public int varpIndex;
    public ObjectDefinition5 parentDefinition;
    short[] recolorTo;
    public int modelFlags;
    public int kind;
    public String actionText;
    public boolean dirty;
    public int retainFlags;
    public Object[] eventHandlers;
    public int groupSize;
    public int aspectDen;
    public Object[] objectParams;
    public Object[] handlerList;
    public Object[] childObjects;
    public boolean isMembers;
    public Object[] optionalHandlers;
    public int modelTag;
    public Object[] triggerList;
    public Object[] triggerQueue;
    public int tint;
    public int cullFlags;
    public int widthValue;
    public int[] modelIndicesAlt;
    public Object[] interactionOps;
    public int[] intList;
    public Object[] dataArray;
    public int[] storedInts;
    public String ownerName;
    public int[] valueArray;
    public Object[] actionValues;
    public int pitch;
    public Object[] nodeList;
    public Object[] choiceList;
    public static int VALUE_1338;
    public static int DEFAULT_FLAGS = 0;
    public Object[] storedObjects;
    public Object[] retainedObjects;
    public static int VALUE_1337;
    public Object[] cachedArgs;
    public Object[] savedArgs;
    public int secondaryId;
    public Object[] heldArgs;
    public Object[] bufferedArgs;
    public Object[] spareArgs;
    public int[] modelIndices;
    public Object[] trailingArgs;
    public int counter;
    /**
     * One table holds both IntNode and ConstantValue nodes, keyed by int, so each key belongs to
     * one kind. It is created with size 16 on the first put and is never cleared by
     * clearModelData.
     */
    NodeHashTable2 params;
    public int itemId;
    public int itemCount;
    public int itemFlag;
    public int offsetZ;
    public int modelKeyId;
    public int zoom;
    public Object[] extraArgs;
    public int baseX;
    public Object[] reserveArgs;
    public int resolvedX;
    public int linkedSlot;
    public int modelAnimId;
    public int frame;
    public int stateValue;
    public int scriptValue;
    public int fieldValue;
    public Object[] extraEntries;
    public ObjectDefinition5[] children;
    public ObjectDefinition5[] childrenAlt;
    public boolean isStatic;
    public boolean isRenderable;
    /**
     * Holds the CachedModel results of getCachedModel, keyed by four 16-bit fields packed into one
     * long.
     */
    static NodeCache miscCache;
    public int resolvedIndex;
    public int resolvedY;
    public int resolvedWidth;
    public int resolvedHeight;
    public int resolvedOffsetX;
    public int resolvedOffsetY;
    public int slotIndex;
    public int keyTop;
    public int[] tintValues;
    public int lightKey;
    /**
     * Passed on to the cache7 loaders in getModelForScene for modelTypes 2 and 6.
     */
    public ModelData4 modelData;

    /**
     * Returns fallback when there is no params table or no node for key. Otherwise the node is
     * cast to ConstantValue, so key must have been stored as a string entry.
     */
    public final String getStringParam(int key, String fallback, int salt)
    {
        try {
        	if (params == null) {
                return fallback;
            } else {
                ConstantValue node = (ConstantValue)params.find((long)key);
                if (node == null) {
                    return fallback;
                } else {
                    return (String)node.value;
                }
            }
        } catch (RuntimeException runtimeexception) {
            // Every method here catches RuntimeException and rethrows it through
            // ErrorHelper.wrapException, adding a label string from StringTable followed by ')'.
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(16518) + ')');
        }
    }

    /**
     * Reads fields strictly in buffer order, so every conditional read below must match the writer
     * exactly, or each later field shifts. firstByte acts as a level that gates optional fields:
     * below 0 (raw 255), 0 or more, 2 or more, and 3 or more.
     */
    final void decode(PacketBuffer buf, int salt) {
        try {
        	// The raw value 255 becomes -1, which turns off every block guarded by firstByte >= 0.
        	int firstByte = buf.readUnsignedByte();
            if(firstByte == 0xff)
            	firstByte = -1;
            type = buf.readUnsignedByte();
            // Bit 128 of the type byte only signals that an owner string follows. It is cleared,
            // so type keeps values 0 to 127 for the block checks below.
            if((type & 128) != 0) {
                type &= 127;
                ownerName = buf.readCString(-53135184);
            }
            this.interactType = buf.readUnsignedShort();
            baseX = buf.readShort(1719356411);
            baseY = buf.readShort(2010058143);
            widthValue = buf.readUnsignedShort();
            heightValue = buf.readUnsignedShort();
            this.widthMode = buf.readByte();
            heightMode = buf.readByte();
            xMode = buf.readByte();
            yMode = buf.readByte();
            layer = buf.readUnsignedShort();
            // 65535 means no layer. Any other value gets the high 16 bits of id, so
            // id must be set before decode. For example, id 0x00030000 and raw 5
            // give 0x00030005.
            if(65535 == layer) {
                layer = -1;
            } else {
                layer += id & -65536;
            }
            // Bit 1 always gives hidden. Bit 2 counts only under the condition just below.
            int flagBits = buf.readUnsignedByte();
            hidden = (flagBits & 1) != 0;
            // With a non-negative first byte noClickThrough is flag bit 2. With -1 it comes instead
            // from a separate byte inside the type 0 block.
            if(firstByte >= 0) {
                noClickThrough = (flagBits & 2) != 0;
            }
            if(type == 0) {
                // The scroll size is read only for type 0. At level -1 the noClickThrough byte
                // follows it.
                scrollWidth = buf.readUnsignedShort();
                scrollHeight = buf.readUnsignedShort();
                if(firstByte < 0) {
                    noClickThrough = buf.readUnsignedByte() == 1;
                }
            }
            if(type == 5) {
                // These type 5 fields are what getShape and getMinimapModel build sprites from,
                // and opacity, tint and colour are shared with other types.
                textureId = buf.readInt(91);
                lightKey = buf.readUnsignedShort();
                int bits5 = buf.readUnsignedByte();
                tiled = (bits5 & 1) != 0;
                hasTransparent = (bits5 & 2) != 0;
                opacity = buf.readUnsignedByte();
                fadeLevel = buf.readUnsignedByte();
                tint = buf.readInt(-62);
                flipX = buf.readUnsignedByte() == 1;
                flipY = buf.readUnsignedByte() == 1;
                colour = buf.readInt(-1);
                // A buffer below level 3 leaves isVisible at the constructor's true.
                if(firstByte >= 3) {
                    isVisible = buf.readUnsignedByte() == 1;
                }
            }
            if(6 == type) {
                modelType = 1;
                // Each id in this block is read with readSmartNullable, so the buffer may encode
                // an absent id.
                modelId = buf.readSmartNullable(1235052657);
                int bits6 = buf.readUnsignedByte();
                int hasBasicView = 1 == (bits6 & 1) ? 1 : 0;
                centred = (bits6 & 2) == 2;
                usesLights = 4 == (bits6 & 4);
                hasBlend = 8 == (bits6 & 8);
                // Two layouts: the basic one has six fields with an unsigned zoom. The
                // special one adds offsetZ and reads zoom signed. With neither bit set,
                // none of these are read.
                if(hasBasicView != 0) {
                    offsetX = buf.readShort(1863144228);
                    offsetY = buf.readShort(1761728846);
                    yaw = buf.readUnsignedShort();
                    pitch = buf.readUnsignedShort();
                    roll = buf.readUnsignedShort();
                    zoom = buf.readUnsignedShort();
                } else if(centred) {
                    offsetX = buf.readShort(1670425609);
                    offsetY = buf.readShort(1566977554);
                    offsetZ = buf.readShort(1594666911);
                    yaw = buf.readUnsignedShort();
                    pitch = buf.readUnsignedShort();
                    roll = buf.readUnsignedShort();
                    zoom = buf.readShort(1622637773);
                }
                modelAnimId = buf.readSmartNullable(1235052657);
                // The source sizes are present only when the matching size mode byte read above is
                // non-zero, so those mode bytes must be decoded first.
                if(this.widthMode != 0) {
                    sourceWidth = buf.readUnsignedShort();
                }
                if(heightMode != 0) {
                    sourceHeight = buf.readUnsignedShort();
                }
            }
            if(type == 4) {
                // Type 4 has text fields. The interactable byte exists only at level 2 or above,
                // and the text string passes through TextFixer.stripMarkers before it is stored.
                fontId = buf.readSmartNullable(1235052657);
                if(firstByte >= 2) {
                    isInteractable = buf.readUnsignedByte() == 1;
                }
                text = TextFixer.stripMarkers(buf.readCString(332948556));
                lineSpacing = buf.readUnsignedByte();
                colorPalette = buf.readUnsignedByte();
                mergeIndex = buf.readUnsignedByte();
                hasShadow = buf.readUnsignedByte() == 1;
                colour = buf.readInt(30);
                opacity = buf.readUnsignedByte();
                if(firstByte >= 0) {
                    maxLines = buf.readUnsignedByte();
                }
            }
            // Types 3 and 9 each read a colour and two more fields. colour is assigned by
            // whichever type block runs.
            if(3 == type) {
                colour = buf.readInt(-80);
                filled = buf.readUnsignedByte() == 1;
                opacity = buf.readUnsignedByte();
            }
            if(9 == type) {
                borderWidth = buf.readUnsignedByte();
                colour = buf.readInt(-33);
                flipped = buf.readUnsignedByte() == 1;
            }
            // A 24-bit settings value. It is checked below by AudioManager.hasFlag and finally
            // stored inside sizeClass.
            int settingsFlags = buf.readMedium((byte) 8);
            // A first byte of zero means there is no slot list, and the three slot arrays stay
            // null.
            int entry = buf.readUnsignedByte();
            if(entry != 0) {
                modelTypes = new byte[11];
                modelOrientations = new byte[11];
                modelIndices = new int[11];
                // Each entry packs the slot in the high nibble and a 12-bit value, ended by a zero byte
                for(; entry != 0; entry = buf.readUnsignedByte()) {
                    // Example: entry 0x23 followed by byte 0x45 gives idx 2 - 1 = 1 and value
                    // (0x2345 & 0xFFF) = 0x345 = 837. A 12-bit value of 4095 is stored as -1.
                    int idx = (entry >> 4) - 1;
                    int value = (entry << 8 | buf.readUnsignedByte()) & 0xFFF;
                    if(value == 4095) {
                        value = -1;
                    }
                    // This local byte shadows the type field, so the field keeps the component
                    // type. Any non-zero slot type sets hasCollision.
                    byte type = buf.readByte();
                    if(type != 0) {
                        hasCollision = true;
                    }
                    byte orientation = buf.readByte();
                    modelIndices[idx] = value;
                    modelTypes[idx] = type;
                    modelOrientations[idx] = orientation;
                }
            }
            description = buf.readCString(506985626);
            // The low nibble counts action strings and the high nibble counts model index pairs.
            // For example, 0x23 gives 3 actions and 2 pairs.
            int packedCounts = buf.readUnsignedByte();
            int actionCount = packedCounts & 15;
            int valueCount = packedCounts >> 4;
            if(actionCount > 0) {
                actions = new String[actionCount];
                for(int index = 0; index < actionCount; index++) {
                    actions[index] = buf.readCString(-1637502084);
                }
            }
            if(valueCount > 0) {
                // The first pair's slot sets the array length to slot + 1 and fills it with -1
                // before storing the value.
                int slot = buf.readUnsignedByte();
                modelIndexArray = new int[slot + 1];
                for(int index = 0; index < modelIndexArray.length; index++) {
                    modelIndexArray[index] = -1;
                }
                modelIndexArray[slot] = buf.readUnsignedShort();
            }
            if(valueCount > 1) {
                // The second pair writes into the array sized by the first pair, so its slot must
                // be below that length.
                int slot = buf.readUnsignedByte();
                modelIndexArray[slot] = buf.readUnsignedShort();
            }
            interactionText = buf.readCString(-1953229569);
            // An empty interaction string is kept as null rather than "".
            if(interactionText.equals("")) {
                interactionText = null;
            }
            retainFlags = buf.readUnsignedByte();
            modelFlags = buf.readUnsignedByte();
            kind = buf.readUnsignedByte();
            actionText = buf.readCString(-1171596112);
            int baseSlot = -1;
            // When the settings flag is set, three unsigned shorts follow. Each maps 65535 to -1,
            // and baseSlot is passed only to the ObjectFlags built below.
            if(AudioManager.hasFlag(settingsFlags, (byte) 111) != 0) {
                baseSlot = buf.readUnsignedShort();
                if(baseSlot == 65535) {
                    baseSlot = -1;
                }
                altModelId = buf.readUnsignedShort();
                if(altModelId == 65535) {
                    altModelId = -1;
                }
                recolorMode = buf.readUnsignedShort();
                if(65535 == recolorMode) {
                    recolorMode = -1;
                }
            }
            if(firstByte >= 0) {
                secondaryId = buf.readUnsignedShort();
                if(65535 == secondaryId) {
                    secondaryId = -1;
                }
            }
            sizeClass = new ObjectFlags(settingsFlags, baseSlot);
            // Params exist only at level 0 or above: first the int entries, then the string
            // entries, each with a 24-bit key. A key written twice gets a second node, because put
            // is called without a lookup first.
            if(firstByte >= 0) {
                int intCount = buf.readUnsignedByte();
                for(int index = 0; index < intCount; index++) {
                    int key = buf.readMedium((byte) 10);
                    int value = buf.readInt(29);
                    if(params == null) {
                        params = new NodeHashTable2(16);
                    }
                    params.put(new IntNode(value), key);
                }
                int stringCount = buf.readUnsignedByte();
                for(int index = 0; index < stringCount; index++) {
                    int key = buf.readMedium((byte) 19);
                    String s = buf.readStringMarked(681479919);
                    if(params == null) {
                        params = new NodeHashTable2(16);
                    }
                    params.put(new ConstantValue(s), key);
                }
            }
            // The list order here is the buffer order. optionalHandlers sits in the middle and is
            // read only at level 0 or above, so that condition must stay in place.
            dataArray = readObjectArray(buf, 422796707);
            handlerList = readObjectArray(buf, 1852122968);
            modelsAlt = readObjectArray(buf, 747815110);
            models = readObjectArray(buf, -1548123654);
            triggerList = readObjectArray(buf, 1097191149);
            listValues = readObjectArray(buf, 1634014672);
            subModels = readObjectArray(buf, -756661481);
            interactionOps = readObjectArray(buf, 1661043786);
            secondaryObjects = readObjectArray(buf, 1194567641);
            choiceList = readObjectArray(buf, 1382442228);
            if(firstByte >= 0) {
                optionalHandlers = readObjectArray(buf, -699098198);
            }
            childObjects = readObjectArray(buf, 1910073926);
            eventHandlers = readObjectArray(buf, 1197869623);
            nodeList = readObjectArray(buf, -894827658);
            paramValues = readObjectArray(buf, 281193138);
            objectParams = readObjectArray(buf, -2041361593);
            extraEntries = readObjectArray(buf, 138548004);
            extraObjects = readObjectArray(buf, 756814807);
            stringParams = readObjectArray(buf, 22261945);
            secondaryList = readObjectArray(buf, -354820234);
            objectList = readObjectArray(buf, 749663504);
            // The five int lists come last and have no kind bytes, unlike the lists above.
            textureIds = readIntArray(buf, 1930385253);
            modelIndicesAlt = readIntArray(buf, 1885577185);
            intList = readIntArray(buf, 2036299454);
            storedInts = readIntArray(buf, 1866337228);
            valueArray = readIntArray(buf, 1808578494);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(11855) + ')');
        }
    }

    /**
     * Reads a count byte and then, for each item, a kind byte: 0 reads an Integer, 1 reads a
     * string, and any other kind reads nothing and leaves that slot null. A count of zero returns
     * null without touching dirty.
     */
    private final Object[] readObjectArray(PacketBuffer buf, int salt) {
        try {
            // The tag is the high 16 bits of id, compared with the first number of the
            // filter text.
            int tag = id >> 16;
            int count = buf.readUnsignedByte();
            if(count == 0) {
                return null;
            }
            Object[] values = new Object[count];
            for(int index = 0; index < count; index++) {
                int kind = buf.readUnsignedByte();
                if(kind == 0) {
                    values[index] = new Integer(buf.readInt(52));
                } else if(kind == 1) {
                    values[index] = buf.readCString(1069755759);
                }
            }
            // Set on every non-empty list, including one dropped by the filter below.
            dirty = true;
            // The filter text holds a tag followed by first values whose lists are dropped for that tag
            if(TextSettings.statusText.length() > 0) {
                // For example, if the parts parse to 3, 7 and 9 and tag is 3, a list whose first
                // value is the Integer 7 or 9 comes back null. With any other tag the list is
                // returned unchanged. A part that does not parse throws and is wrapped.
                String[] parts = TextSettings.statusText.split(StringTable.instance.getString(11867));
                int[] ids = new int[parts.length];
                for(int index = 0; index < ids.length; index++) {
                    ids[index] = Integer.parseInt(parts[index]);
                }
                if(tag == ids[0]) {
                    for(int index = 1; index < ids.length; index++) {
                        if(((Integer) values[0]).intValue() == ids[index]) {
                            return null;
                        }
                    }
                    return values;
                } else {
                    return values;
                }
            } else {
                return values;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11870) + ')');
        }
    }

    /**
     * Loads the font resource fontId through cache. isInteractable is passed as one of the load
     * flags.
     */
    public final AbstractTextRenderer getFont(ResourceCache cache, ByteDecoder decoder, int salt) {
        try {
        	AbstractTextRenderer obj = (AbstractTextRenderer) cache.loadObject(decoder, fontId, false, isInteractable, -2063324548);
            lookupMissed = obj == null;
            return obj;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16400) + ')');
        }
    }

    /**
     * Sets the shared lookupMissed flag the same way getFont does.
     */
    public final TextMetrics getMetrics(ResourceCache cache, ByteDecoder decoder, byte salt) {
        try {
        	// Looks up fontId the same way getFont does, but through getResource.
        	TextMetrics resource = cache.getResource(decoder, fontId, 522165232);
            lookupMissed = resource == null;
            return resource;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(14135) + ')');
        }
    }

    /**
     * setSource is called before the faces and cells are read from the model. update runs whenever
     * a LightConfig exists, even if both arrays are null on this call.
     */
    public final void addToScene(RasterContext raster, Renderer2 model, AffineMatrix matrix, int flags, int salt) {
        try {
        	model.setSource(matrix);
            ObjectPlacement[] faces = model.getFaces();
            Billboard[] cells = model.getCells();
            // A new config is made only when there is something to light. A released config with
            // no faces or cells stays in place and is still updated.
            if((sceneModelCache == null || sceneModelCache.released) && (faces != null || cells != null))
            	sceneModelCache = LightConfig.create(flags, false);
            if(sceneModelCache != null)
            	sceneModelCache.update(raster, flags, faces, cells, false);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16188) + ')');
        }
    }

    /**
     * Grows actions to exactly idx + 1 entries when needed and copies the old strings. Added slots
     * below idx stay null, and a negative idx throws and is wrapped.
     */
    public final void setStringArrayElement(int idx, String value, int salt) {
        try {
        	if (actions == null || actions.length <= idx) {
                String[] resized = new String[idx + 1];

                if (actions != null) {
                    for (int index = 0; index < actions.length; index++) {
                        resized[index] = actions[index];
                    }
                }

                actions = resized;
            }

            actions[idx] = value;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(14709) + ')');
        }
    }

    /**
     * Builds a collision-like shape from the sprite textureId: for each row, the span from the
     * first to the last non-zero pixel. Results are cached per id and slot.
     */
    public final SpriteFrame getShape(RasterContext raster, int salt) {
        try {
        	// id fills the high 32 bits and slot the low 32. The mask keeps a negative
        	// slot from sign-extending over id.
        	long key = (long)id << 32 | (long)this.slot & 4294967295L;
            SpriteFrame frame = (SpriteFrame)smallCache.get(key);
            if(frame != null) {
                // A cached frame built from a different textureId is removed and rebuilt, so
                // changing textureId is enough to refresh the shape.
                if(textureId != frame.textureId) {
                    smallCache.removeKey(key);
                    frame = null;
                }
                if(frame != null) {
                    return frame;
                }
            }
            // A missing sprite or a null blend source returns null without caching and without
            // setting lookupMissed.
            Sprite sprite = Sprite.loadFirstFromGroup(PingThread.pingService, textureId, 0);
            if(sprite == null)
                return null;
            // The full size includes the sprite's offsets. Rows inside the top and bottom offsets
            // keep a start and width of 0.
            int w = sprite.width + sprite.offsetLeft + sprite.offsetRight;
            int h = sprite.offsetTop + sprite.height + sprite.offsetBottom;
            int[] rowStarts = new int[h];
            int[] rowWidths = new int[h];
            // Per-row start and width of the non-zero pixels
            for(int row = 0; row < sprite.height; row++) {
                // Example: a row of width 5 with pixels 0,0,7,7,0 gives start 2 and end 4, so its
                // width is 2. A row with no non-zero pixel keeps start 0 and end width, so it
                // spans the full width.
                int start = 0;
                int end = sprite.width;
                for(int col = 0; col < sprite.width; col++) {
                    if(sprite.pixels[sprite.width * row + col] != 0) {
                        start = col;
                        break;
                    }
                }
                for(int col = sprite.width - 1; col >= start; col--) {
                    if(sprite.pixels[sprite.width * row + col] != 0) {
                        end = 1 + col;
                        break;
                    }
                }
                // The start is shifted by offsetLeft, and both arrays are indexed by the row plus
                // offsetTop.
                rowStarts[sprite.offsetTop + row] = sprite.offsetLeft + start;
                rowWidths[row + sprite.offsetTop] = end - start;
            }
            BlendSource blend = raster.createBlendSource(w, h, rowStarts, rowWidths);
            if(blend == null)
                return null;
            SpriteFrame created = new SpriteFrame(w, h, rowWidths, rowStarts, blend, textureId);
            smallCache.put(created, key);
            return created;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7131) + ')');
        }
    }

    /**
     * Same lookup as getStringParam, but the node is cast to IntNode, so key must hold an int
     * entry.
     */
    public final int getIntParam(int key, int fallback, int salt) {
        try {
        	if(params == null) {
                return fallback;
            } else {
                IntNode node = (IntNode)params.find((long)key);
                if(node == null) {
                    return fallback;
                } else {
                    return node.value;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(16511) + ')');
        }
    }

    /**
     * A count byte followed by that many 4-byte ints. A count of zero gives null, not an empty
     * array.
     */
    private final int[] readIntArray(PacketBuffer buf, int salt) {
        try {
            int count = buf.readUnsignedByte();
            if(count == 0) {
                return null;
            }
            int[] values = new int[count];
            for(int index = 0; index < count; index++) {
                values[index] = buf.readInt(-23);
            }
            return values;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11861) + ')');
        }
    }

    /**
     * Replaces a string entry by unlinking the old node and putting a new one, rather than
     * changing its value in place. The existing node is cast to ConstantValue.
     */
    public final void setStringParam(int key, String value, byte salt)
    {
        try {
            if (params == null) {
                params = new NodeHashTable2(16);
                params.put(new ConstantValue(value), key);
            } else {
                ConstantValue existing = (ConstantValue)params.find((long)key);

                if (existing != null) {
                    existing.unlink(-1460969981);
                }

                params.put(new ConstantValue(value), key);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13820) + ')');
        }
    }

    /**
     * Only indices below 5 are stored, and larger ones are dropped silently. Slots never set keep
     * 0 in both arrays, and getModelForScene still hashes and applies them.
     */
    public final void setRecolor(int idx, short from, short to, int salt) {
        try {
            if(idx < 5) {
                if(recolorFrom == null) {
                    recolorFrom = new short[5];
                    recolorTo = new short[5];
                }
                recolorFrom[idx] = from;
                recolorTo[idx] = to;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(14626) + ')');
        }
    }

    /**
     * Returns null when modelKeyId is -1. Otherwise the four fields are masked to 16 bits each and
     * packed: keyTop 1, keyHigh 2, keyMid 3 and modelKeyId 4 give the key 0x0001000200030004.
     */
    public final CachedModel getCachedModel(ModelCache4 store, ModelCache3 loader, int salt) {
        try {
        	if(-1 == modelKeyId) {
                return null;
            } else {
                long key = (keyTop & 65535L) << 48 | (keyHigh & 65535L) << 32 | (keyMid & 65535L) << 16 | (long)modelKeyId & 65535L;
                CachedModel cached = (CachedModel)miscCache.get(key);
                // Whatever loadModel returns is put into miscCache under that key.
                if(cached == null) {
                    cached = store.loadModel(modelKeyId, keyTop, keyHigh, keyMid, loader, (byte) 89);
                    miscCache.put(cached, key);
                }
                return cached;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15881) + ')');
        }
    }

    /**
     * Drops every Object[] and int[] list that decode or other code fills. params, actions,
     * modelIndexArray and the recolor and retexture arrays are kept.
     */
    public final void clearModelData(int salt) {
        try {
        	dataArray = null;
            eventHandlers = null;
            nodeList = null;
            paramValues = null;
            objectParams = null;
            handlerList = null;
            childObjects = null;
            modelsAlt = null;
            extraEntries = null;
            extraObjects = null;
            triggerList = null;
            models = null;
            listValues = null;
            textureIds = null;
            subModels = null;
            modelIndicesAlt = null;
            interactionOps = null;
            intList = null;
            secondaryList = null;
            storedInts = null;
            objectList = null;
            valueArray = null;
            secondaryObjects = null;
            choiceList = null;
            optionalHandlers = null;
            stringParams = null;
            storedObjects = null;
            retainedObjects = null;
            extraArgs = null;
            cachedArgs = null;
            savedArgs = null;
            heldArgs = null;
            bufferedArgs = null;
            spareArgs = null;
            triggerQueue = null;
            trailingArgs = null;
            queuedObjects = null;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(10216) + ')');
        }
    }

    /**
     * Unlinks the node for key whichever kind it is. Missing tables and missing keys are ignored.
     */
    public final void removeParam(int key, int salt) {
        try {
        	if(params != null) {
                CacheNode node = params.find((long)key);
                if(node != null) {
                    node.unlink(-1460969981);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12666) + ')');
        }
    }

    /**
     * Produces the renderable for this component according to modelType. lookupMissed is set only
     * when a loader returns null, not when the type is 0, modelId is -1 or builder is null.
     */
    public final Renderer2 getModelForScene(RasterContext raster, int flags, ArchiveCache archive, SpriteLoader loader, ModelCache7 cache7, ModelStore store, DefinitionCache tiles, ValueMapper tiles2, SoundPlayer2 sound, AnimatedModelBuilder builder, int salt) {
        try {
        	lookupMissed = false;
            if(modelType == 0) {
                return null;
            } else if(1 == modelType && -1 == modelId) {
                return null;
            } else if(1 == modelType) {
                // The caller's flags are kept for setLighting. The sound channel mask and the
                // retexture and recolor bits only affect how the mesh is built.
                int originalFlags = flags;
                if(sound != null) {
                    flags |= sound.getChannelMask(-1790708337);
                }
                // Folds the retexture and recolor pairs into the hash used in the cache key
                long hash = -1L;
                // Each pair feeds four bytes into a CRC-64 style fold: from's high byte, from's
                // low byte, to's high byte, then to's low byte. The hash starts at -1, and
                // retexture pairs go in before recolor pairs, so both order and content change the
                // key.
                long[] table = PacketBuffer.crc64Table;
                if(retextureFrom != null) {
                    for(int index = 0; index < retextureFrom.length; index++) {
                        long step1 = hash >>> 8 ^ table[(int)((hash ^ (long)(retextureFrom[index] >> 8)) & 255L)];
                        long step2 = step1 >>> 8 ^ table[(int)((step1 ^ (long)retextureFrom[index]) & 255L)];
                        long step3 = step2 >>> 8 ^ table[(int)((step2 ^ (long)(retextureTo[index] >> 8)) & 255L)];
                        hash = step3 >>> 8 ^ table[(int)((step3 ^ (long)retextureTo[index]) & 255L)];
                    }
                    // Bits 16384 and 32768 mark a retextured or recoloured mesh in the flags
                    // passed to createMeshInstance. They are only set when the matching arrays exist.
                    flags |= 16384;
                }
                if(recolorFrom != null) {
                    for(int index = 0; index < recolorFrom.length; index++) {
                        long step1 = hash >>> 8 ^ table[(int)((hash ^ (long)(recolorFrom[index] >> 8)) & 255L)];
                        long step2 = step1 >>> 8 ^ table[(int)((step1 ^ (long)recolorFrom[index]) & 255L)];
                        long step3 = step2 >>> 8 ^ table[(int)((step2 ^ (long)(recolorTo[index] >> 8)) & 255L)];
                        hash = step3 >>> 8 ^ table[(int)((step3 ^ (long)recolorTo[index]) & 255L)];
                    }
                    flags |= 32768;
                }
                // Cache key layout: slotIndex from bit 59, modelType in bits 54 to 58, modelId in
                // bits 38 to 53, and the low 38 bits of the recolor/retexture hash. A modelId
                // above 65535 spills into the modelType bits. For example, modelType 1 and
                // modelId 5 give 1<<54 | 5<<38 before the hash is added.
                long cacheKey = (long)raster.slotIndex << 59 | (long)modelType << 54 | (long)modelId << 38 | hash & 274877906943L;
                Renderer2 model = (Renderer2)modelCache.get(cacheKey);
                // A cached mesh is reused unless sampleDepth reports a mismatch for the wanted
                // flags. On a mismatch the flags are first merged with the old mesh state through
                // getPixel, so the rebuilt mesh keeps what the old one had.
                if(model == null || raster.sampleDepth(model.getState(), flags) != 0) {
                    if(model != null) {
                        flags = raster.getPixel(flags, model.getState());
                    }
                    // Only a cache miss or a state mismatch loads the raw model. The null check
                    // comes before any mesh is built.
                    Model2 rawModel = Model2.load(GameException2.modelArchive, modelId, 0);
                    if(rawModel == null) {
                        lookupMissed = true;
                        return null;
                    }
                    // Raw models with version below 13 are shifted before meshing. This must come
                    // before createMeshInstance, which builds from the raw data.
                    if(rawModel.version < 13) {
                        rawModel.shiftCoordinates(2);
                    }
                    model = raster.createMeshInstance(rawModel, flags, EngineUtil.pendingCountA, 64, 768);
                    // Retexture and recolor are applied to the fresh mesh before it is cached, so
                    // a cached mesh already carries the pairs its key was hashed from.
                    if(retextureFrom != null) {
                        for(int index = 0; index < retextureFrom.length; index++) {
                            model.setUvScale(retextureFrom[index], retextureTo[index]);
                        }
                    }
                    if(recolorFrom != null) {
                        for(int index = 0; index < recolorFrom.length; index++) {
                            model.setSize(recolorFrom[index], recolorTo[index]);
                        }
                    }
                    modelCache.put(model, cacheKey);
                }
                // With a sound the cached mesh is not positioned directly; a child from
                // copy is, and that child is what is returned.
                if(sound != null) {
                    model = model.copy((byte) 1, flags, true);
                    sound.renderPositioned(model, 0, -719593032);
                }
                // Lighting is applied on every call, to the copy when there is a sound and
                // otherwise to the cached mesh itself.
                model.setLighting(originalFlags);
                return model;
            } else if(2 == modelType) {
                // cache7.loadModel is chained directly into getModel, so only a null getModel
                // result counts as a miss.
                Renderer2 model = cache7.loadModel(modelId, -1438978079).getModel(raster, flags, tiles2, sound, modelData, 636300802);
                if(model == null) {
                    lookupMissed = true;
                    return null;
                } else {
                    return model;
                }
            } else if(modelType == 3) {
                if(builder == null) {
                    return null;
                }
                Renderer2 model = builder.getModel(raster, flags, loader, cache7, store, tiles, tiles2, sound, -275612851);
                if(model == null) {
                    lookupMissed = true;
                    return null;
                }
                return model;
            } else if(modelType == 4) {
                // Builds from the definition store.getDefinition(modelId), with the fixed
                // arguments shown.
                Renderer2 model = store.getDefinition(modelId).buildRenderable(raster, flags, 10, builder, sound, 0, 0, 0, 0, 2097526071);
                if(model == null) {
                    lookupMissed = true;
                    return null;
                }
                return model;
            } else if(6 == modelType) {
                Renderer2 model = cache7.loadModel(modelId, -2061874989).getAnimatedModel(raster, flags, archive, tiles2, sound, null, null, null, 0, modelData, -884053309);
                if(model == null) {
                    lookupMissed = true;
                    return null;
                }
                return model;
            } else if(7 != modelType) {
                return null;
            } else if(builder == null) {
                return null;
            } else {
                // Example: modelId 0x00020005 passes 2 and 5 as separate values, together with
                // overrideIndex.
                Renderer2 model = builder.getModelFromSlots(raster, flags, loader, tiles, sound, modelId >>> 16, modelId & '\uffff', overrideIndex, (byte) 0);
                if(model != null) {
                    return model;
                } else {
                    lookupMissed = true;
                    return null;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16020) + ')');
        }
    }

    /**
     * Unlike setStringParam, an existing IntNode is updated in place, and a new node is put only
     * for a key not yet present.
     */
    public final void setIntParam(int key, int value, int salt)
    {
        try {
        	if (params == null) {
                params = new NodeHashTable2(16);
                params.put(new IntNode(value), key);
            } else {
                IntNode node = (IntNode)params.find((long)key);

                if (node == null) {
                    params.put(new IntNode(value), key);
                } else {
                    node.value = value;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(12673) + ')');
        }
    }

    /**
     * Same rules as setRecolor: indices 5 and above are dropped, and both arrays are created
     * together with five entries.
     */
    public final void setRetexture(int idx, short from, short to, int salt) {
        try {
        	if(idx < 5) {
                if(retextureFrom == null) {
                    retextureFrom = new short[5];
                    retextureTo = new short[5];
                }
                retextureFrom[idx] = from;
                retextureTo[idx] = to;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14046) + ')');
        }
    }

    /**
     * Grows modelIndexArray to idx + 1 when needed. Example: length 2 and idx 4 copy slots 0 and
     * 1, set slots 2 and 3 to -1 and store value in slot 4. When there was no array, the slots
     * below idx are left 0.
     */
    public final void setModelIndex(int idx, int value, byte salt) {
        try {
        	if(modelIndexArray == null || modelIndexArray.length <= idx) {
                int[] resized = new int[idx + 1];
                if(modelIndexArray != null) {
                    for(int index = 0; index < modelIndexArray.length; index++) {
                        resized[index] = modelIndexArray[index];
                    }
                    for(int length = modelIndexArray.length; length < idx; length++) {
                        resized[length] = -1;
                    }
                }
                modelIndexArray = resized;
            }
            modelIndexArray[idx] = value;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(14654) + ')');
        }
    }



    static {
        VALUE_2 = 2;
        VALUE_328 = 328;
        VALUE_1337 = 1337;
        VALUE_1403 = 1403;
        VALUE_1338 = 1338;
        VALUE_1339 = 1339;
        VALUE_1400 = 1400;
        VALUE_1401 = 1401;
        VALUE_1405 = 1405;
        VALUE_1406 = 1406;
        VALUE_1407 = 1407;
        VALUE_1408 = 1408;
        VALUE_1409 = 1409;
        // The first sceneCache argument bounds the total weight that getMinimapModel adds per
        // renderer. The other caches take a single size.
        sceneCache = new NodeCache(3000000, 200);
        smallCache = new NodeCache(8);
        miscCache = new NodeCache(4);
        modelCache = new NodeCache(50);
        lookupMissed = false;
    }


    /**
     * -1 marks absent ids and slots. modelType starts at 1 and zoom at 100, so a definition
     * that is never decoded still takes the single-model path.
     */
    public ObjectDefinition5() {
        interactType = 0;
        xMode = 0;
        yMode = 0;
        widthMode = 0;
        heightMode = 0;
        baseX = 0;
        baseY = 0;
        widthValue = 0;
        heightValue = 0;
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        aspectNum = 1;
        aspectDen = 1;
        // Stays -1 unless decode reads a layer value other than 65535.
        layer = -1;
        hidden = false;
        altModelId = -1;
        recolorMode = -1;
        secondaryId = -1;
        noClickThrough = false;
        scrollX = 0;
        scrollY = 0;
        scrollWidth = 0;
        scrollHeight = 0;
        colour = 0;
        filled = false;
        opacity = 0;
        borderWidth = 1;
        flipped = false;
        textureId = -1;
        lightKey = 0;
        tiled = false;
        fadeLevel = 0;
        tint = 0;
        hasTransparent = false;
        isVisible = true;
        modelType = 1;
        overrideIndex = -1;
        resolvedIndex = 0;
        modelTag = 0;
        yaw = 0;
        pitch = 0;
        roll = 0;
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        zoom = 100;
        sourceWidth = 0;
        sourceHeight = 0;
        usesLights = false;
        hasBlend = false;
        contrast = 2;
        fontId = -1;
        isInteractable = true;
        text = "";
        lineSpacing = 0;
        colorPalette = 0;
        mergeIndex = 0;
        hasShadow = false;
        maxLines = 0;
        isMembers = false;
        // Shared EMPTY instance until decode builds one for this definition.
        sizeClass = ObjectFlags.EMPTY;
        hasCollision = false;
        description = "";
        varpIndex = -1;
        parentDefinition = null;
        retainFlags = 0;
        modelFlags = 0;
        kind = DEFAULT_FLAGS;
        actionText = "";
        dirty = false;
        itemId = -1;
        itemCount = 0;
        stackable = false;
        modelKeyId = -1;
        linkedSlot = -1;
        modelAnimId = -1;
        isStatic = false;
        isRenderable = false;
        linkIndex = -1;
        resolvedX = 0;
        resolvedY = 0;
        resolvedWidth = 0;
        resolvedHeight = 0;
        resolvedOffsetX = 0;
        resolvedOffsetY = 0;
        slotIndex = -1;
        targetIndex = -1;
    }

    /**
     * Builds the sprite textureId with flips, padding, palette entries and an edge tint, and
     * caches the renderer in sceneCache. A missing sprite sets lookupMissed and returns null.
     */
    public final SpriteRenderer getMinimapModel(RasterContext raster, int salt) {
        try {
        	lookupMissed = false;
        	// The fields are added, not ORed, at their shifts: textureId at bit 0, hasTransparent
        	// at 35, fadeLevel at 36, flipX at 38, flipY at 39 and tint at 40. For example,
        	// textureId 10 with fadeLevel 1 and flipX gives 10 + (1 << 36) + (1 << 38).
        	long key = ((long)fadeLevel << 36) + (((hasTransparent ? 1L : 0L) << 35) + (long)textureId + (((flipX ? 1L : 0L) << 38))) + (((long)tint << 40)) + ((flipY ? 1L : 0L) << 39);
        	SpriteRenderer cached = (SpriteRenderer)sceneCache.get(key);
            if(cached != null) {
                return cached;
            }
            Sprite sprite = Sprite.loadFirstFromGroup(PingThread.pingService, textureId, 0);
            if(sprite == null) {
                lookupMissed = true;
                return null;
            }
            // The flips are applied to the loaded sprite first, so the padding and edge fill below
            // work on the flipped image.
            if(flipX) {
                sprite.flipVertical();
            }
            if(flipY) {
                sprite.flipHorizontal();
            }
            // A fadeLevel above 0 grows the canvas by fadeLevel. A tint alone still grows it by 1,
            // so fillEdges has a border to paint.
            if(fadeLevel > 0) {
                sprite.resizeCanvas(fadeLevel);
            } else if(tint != 0) {
                sprite.resizeCanvas(1);
            }
            // Level 1 adds palette colour 1, and level 2 or more also adds white (16777215).
            if(fadeLevel >= 1) {
                sprite.addColorToPalette(1);
            }
            if(fadeLevel >= 2) {
                sprite.addColorToPalette(16777215);
            }
            if(tint != 0) {
                // The tint is forced fully opaque by setting its alpha byte before the edges are
                // filled.
                sprite.fillEdges(0xff000000 | tint);
            }
            SpriteRenderer renderer = raster.createImageFromIndexed(sprite, true);
            // The cache weight is the renderer's clip width times clip height times 4.
            sceneCache.put(renderer, key, renderer.getClipX() * renderer.getClipY() * 4, (byte) -114);
            return renderer;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15949) + ')');
        }
    }

    /**
     * Sorts keys and values together over the whole length of keys, so values must be at least as
     * long. An empty keys array passes an upper bound of -1.
     */
    public static final void sortByKeys(int[] keys, Object[] values, byte salt) {
        try {
            QuickSort.sort(keys, values, 0, keys.length - 1, -641027314);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(8218) + ')');
        }
    }

    static final void pushMatch(ScriptVm state, int salt) {
        try {
        	// Replaces the top int in place with 1 or 0 according to whether the log entry it
        	// names matches all conditions. The stack depth does not change.
        	state.intStack[state.intSp - 1] = BufferedStreamReader.sharedLog.getEntry(state.intStack[state.intSp - 1], 245040087).matchesAllConditions(ScriptComponent.cache, Client2.comparisonMode, (byte) 76) ? 1 : 0;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(8984) + ')');
        }
    }

    static final void runUiUpdate(ScriptVm state, short salt) {
        try {
        	// useAlternate picks which scope's entry and owner are passed to SynthTone.setCoords
        	// along with the VM.
        	ModelLookup scope = state.useAlternate ? state.alternateScope : state.defaultScope;
            SynthTone.setCoords(scope.entry, scope.owner, state, (byte) -72);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(18787) + ')');
        }
    }

    static final void openWindow(ScriptVm state, int salt) {
        try {
        	// Pops one int and writes it as a short into a new packet from Client2.connection's
        	// output queue, then enqueues that packet on the same connection.
        	int value = state.intStack[--state.intSp];
            ViewLayout layout = Transform2.createBuffer(EntityType.type71, Client2.connection.outputQueue, (byte) 37);
            layout.renderer.writeShort(value, 16711935);
            Client2.connection.enqueue(layout, (byte) -67);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13230) + ')');
        }
    }

    /**
     * Always pushes exactly one int. state.frame is changed only when
     * ObjectDefinition3.environment exists.
     */
    static final void pushHasModel(ScriptVm state, short salt) {
        try {
        	// Pushes 1 and sets the frame when the guest channel exists, otherwise pushes only 0.
        	if(ObjectDefinition3.environment != null) {
                state.intStack[state.intSp++] = 1;
                state.frame = ObjectDefinition3.environment;
            } else {
                state.intStack[state.intSp++] = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14085) + ')');
        }
    }

    static final void pushWorldFlags(ScriptVm state, int salt) {
        try {
        	// Pops one packed value and always pushes two ints: the point from
        	// ScriptVarOps.buffer[1] and [2], or -1, -1 when there is no zone or no point.
        	int value = state.intStack[--state.intSp];
            Zone zone = CollisionRegistry.find(142245824);
            if(zone != null) {
                // The packed value holds two 14-bit coordinates
                if(zone.collectPoint(value >> 14 & 16383, value & 16383, ScriptVarOps.buffer, -1054516511)) {
                    state.intStack[state.intSp++] = ScriptVarOps.buffer[1];
                    state.intStack[state.intSp++] = ScriptVarOps.buffer[2];
                } else {
                    state.intStack[state.intSp++] = -1;
                    state.intStack[state.intSp++] = -1;
                }
            } else {
                state.intStack[state.intSp++] = -1;
                state.intStack[state.intSp++] = -1;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20776) + ')');
        }
    }

    /**
     * Combines every visible item slot into one box, with each slot's ends sorted and widened by
     * its padding. It pushes five ints: found, minX, minY, maxX and maxY.
     */
    static final void computeBounds(SceneLocation location, ScriptVm state, int salt) {
        try {
        	int found = 0;
            int minX = 0;
            int minY = 0;
            int maxX = 0;
            int maxY = 0;
            if(location.itemSlots != null) {
                for(int index = 0; index < location.itemSlots.length; index++) {
                    RenderState2 slot = location.itemSlots[index];
                    if(slot.visible) {
                        int left;
                        int right;
                        // Example: startX 10, endX 4 and padding 2 give left 2 and right 12,
                        // whichever end is larger.
                        if(slot.startX < slot.endX) {
                            left = slot.startX - slot.padding;
                            right = slot.endX + slot.padding;
                        } else {
                            left = slot.endX - slot.padding;
                            right = slot.padding + slot.startX;
                        }
                        int top;
                        int bottom;
                        if(slot.startY < slot.endY) {
                            top = slot.startY - slot.padding;
                            bottom = slot.padding + slot.endY;
                        } else {
                            top = slot.endY - slot.padding;
                            bottom = slot.padding + slot.startY;
                        }
                        // The first visible slot sets all four bounds outright. Later slots can
                        // only widen them.
                        if(found == 0 || left < minX) {
                            minX = left;
                        }
                        if(found == 0 || top < minY) {
                            minY = top;
                        }
                        if(found == 0 || right > maxX) {
                            maxX = right;
                        }
                        if(found == 0 || bottom > maxY) {
                            maxY = bottom;
                        }
                        found = 1;
                    }
                }
            }
            // With no slots or none visible, five zeros are pushed.
            state.intStack[state.intSp++] = found != 0 ? 1 : 0;
            state.intStack[state.intSp++] = minX;
            state.intStack[state.intSp++] = minY;
            state.intStack[state.intSp++] = maxX;
            state.intStack[state.intSp++] = maxY;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(12829) + ')');
        }
    }

    public static final void clearTimeCache(int value, int salt) {
        try {
        	// Only the bits above the low byte are passed on. Example: 0x1234 gives 0x12.
        	TimeFormat.musicSynthesizer.reset(value >> 8, 911461196);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(11721) + ')');
        }
    }
}
