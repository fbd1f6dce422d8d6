/*
 * decode reads the fields op by op and init then fixes defaults; the decoded fields drive model
 * building. A definition with alternates never builds itself: resolve reads a varbit or varp
 * through ValueMapper and loads the selected definition from owner, and the model builders and
 * hasAmbientSound defer to it. Both model builders follow one path. They pick the model ids, with
 * a customisation's vertexIndices taking over, and merge player channel masks into flags. They
 * then look up a mesh under meshKey in the owner's head or frame cache, rebuilding and recolouring
 * it when missing or unusable, and finally pose a copy.
 */
package unnamed;

/**
 * An NPC definition read from the config archive: name, options, models and the meshes built from them.
 */
public class ScriptDef {

    /**
     * Shared with ItemDef and the loc definition: recolour palette bytes index this table.
     */
    public static short[] lookupTable = new short[256];

    public int id;
    ModelCache7 owner;
    /**
     * The default comes from the shared string table, so a definition without op 2 still has a
     * name.
     */
    public String name = StringTable.instance.getString(891);
    public int size = 1;
    /**
     * The facing that a spawned NPC turns to (MapSceneLoader); no writer in the tree, its decoder op
     * is not shown.
     */
    Direction movement;
    /**
     * Option 5 is the examine option that the owner fills in before decoding.
     */
    public String[] options;
    /**
     * Body model ids, built by getAnimatedModel.
     */
    public int[] primaryIds;
    /**
     * Head model ids, built by getModel.
     */
    public int[] secondaryIds;
    public short[] recolorFrom;
    public short[] recolorTo;
    public short[] retextureFrom;
    public short[] retextureTo;
    /**
     * Read by op 42; entry i, masked to 0..255, indexes lookupTable and takes the place of
     * recolorTo[i] in applyColours.
     */
    byte[] palette;
    /**
     * Ids of the definitions that this one turns into, indexed by the value of varbitId (or varpId
     * when there is no varbit). Null when the definition does not change.
     */
    public int[] alternate;
    /**
     * resolve uses varbitId first and varpId only when varbitId is -1; with both at -1 the value
     * stays -1 and nothing is selected.
     */
    int varbitId = -1;
    int varpId = -1;
    /**
     * The render-animation set loaded through ArchiveCache, -1 for none.
     */
    public int archiveId = -1;
    public boolean enabled = true;
    public boolean drawShadow = true;
    public boolean hasMinimap = true;
    public boolean showMarker = true;
    public int markerIcon = -1;
    public int mode = 0;
    public int actionIndexA = -1;
    public int valueA = -1;
    public int actionIndexB = -1;
    public int valueB = -1;
    public int defaultValue = -1;
    /**
     * Ambient sound: heightOffset is its volume (-1 taken as no sound: Guessed, the sound id itself
     * comes from ModelData3.idOf), scaleShift and offsetY its outer and inner range in tiles, scale
     * and ambient the lower and upper bound of its random rate (256 and 256 leave it unchanged).
     */
    public int heightOffset = -1;
    public int scaleShift = 0;
    public int offsetY = 0;
    public boolean hidden = false;
    public int ambient = 256;
    public int scale = 256;
    /**
     * Turn speed; the actor's turnSpeed is this shifted left by 3, so 32 gives the actor default 256.
     */
    public int turnRate = 32;
    public int combatLevel = 0;
    /**
     * Bit 0: a map spawn of this definition is placed.
     */
    public int flags;
    /**
     * Created by op 249 on first use; while null, every getParam returns its fallback.
     */
    NodeHashTable2 params;

    ScriptDef() {
    }

    /**
     * Reads ops until op 0. An op with no branch reads nothing.
     */
    final void decode(PacketBuffer buf, int unused) {
        for (;;) {
            int op = buf.readUnsignedByte();
            if (op == 0) {
                return;
            }
            readField(buf, op);
        }
    }

    private final void readField(PacketBuffer buf, int op) {
        if (op == 2) {
            name = buf.readCString(1338906243);
        } else if (op >= 30 && op < 35) {
            // Op 32 fills options[2]; options must already be allocated before decoding, or this
            // throws NullPointerException.
            options[op - 30] = buf.readCString(2111111360);
        } else if (op == 40) {
            // Pairs are read interleaved, from then to, each a u16 narrowed to short; a count of 0
            // leaves empty arrays rather than null, and applyColours then loops zero times.
            int count = buf.readUnsignedByte();
            recolorFrom = new short[count];
            recolorTo = new short[count];
            for (int i = 0; i < count; i++) {
                recolorFrom[i] = (short) buf.readUnsignedShort();
                recolorTo[i] = (short) buf.readUnsignedShort();
            }
        } else if (op == 41) {
            int count = buf.readUnsignedByte();
            retextureFrom = new short[count];
            retextureTo = new short[count];
            for (int i = 0; i < count; i++) {
                retextureFrom[i] = (short) buf.readUnsignedShort();
                retextureTo[i] = (short) buf.readUnsignedShort();
            }
        } else if (op == 42) {
            int count = buf.readUnsignedByte();
            palette = new byte[count];
            for (int i = 0; i < count; i++) {
                // Bytes are kept signed here and masked back to 0..255 where they are used.
                palette[i] = buf.readByte();
            }
        } else if (op == 249) {
            int count = buf.readUnsignedByte();
            // A second op 249 adds to the existing table instead of replacing it; the capacity
            // comes from the first count rounded up to a power of two.
            if (params == null) {
                params = new NodeHashTable2(BufferPool.nextPowerOfTwo(count, (byte) 16));
            }
            for (int i = 0; i < count; i++) {
                // Each param is a type byte (1 means string), a 24-bit key, then either a C string
                // or a 32-bit int.
                boolean isString = buf.readUnsignedByte() == 1;
                int key = buf.readMedium((byte) 15);
                CacheNode node;
                if (isString) {
                    node = new ConstantValue(buf.readCString(-1208778402));
                } else {
                    node = new IntNode(buf.readInt(0));
                }
                params.put(node, key);
            }
        }
    }

    /**
     * Runs after decode, also for an id without data. A size below 1 counts as 1, and with no
     * sound (heightOffset -1, guessed) the sound ranges are 0.
     */
    final void init(int unused) {
        if (size < 1) {
            size = 1;
        }
        if (heightOffset == -1) {
            scaleShift = 0;
            offsetY = 0;
        }
    }

    /**
     * Without alternates, true when this definition has an ambient sound; with them, when one it
     * turns into has. Such an actor takes part in the ambient sound list.
     */
    final boolean hasAmbientSound(byte unused) {
        if (alternate == null) {
            return heightOffset != -1;
        }
        // Only one level is checked: a child's own alternates are not followed, and -1 entries are
        // skipped.
        for (int i = 0; i < alternate.length; i++) {
            if (alternate[i] != -1) {
                ScriptDef child = owner.loadModel(alternate[i], 491367243);
                if (child.heightOffset != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the definition that the current variable value selects, or null when the value is
     * out of range or selects -1.
     */
    public final ScriptDef resolve(ValueMapper mapper, int unused) {
        // With neither variable set, value stays -1 and null is returned. alternate is read
        // without a null check, so callers call this only when alternate is set.
        int value = -1;
        if (varbitId != -1) {
            value = mapper.forward(varbitId, (byte) 24);
        } else if (varpId != -1) {
            value = mapper.inverse(varpId, (byte) 44);
        }
        // Out-of-range values select nothing: with three alternates, a value of 3 or -1 gives
        // null.
        int childId = value >= 0 && value < alternate.length ? alternate[value] : -1;
        if (childId == -1) {
            return null;
        }
        return owner.loadModel(childId, 491367243);
    }

    public final int getParam(int key, int fallback, byte unused) {
        if (params == null) {
            return fallback;
        }
        // The cast expects an int param; a key that op 249 stored as a string throws
        // ClassCastException.
        IntNode node = (IntNode) params.find(key);
        if (node == null) {
            return fallback;
        }
        return node.value;
    }

    public final String getParam(int key, String fallback, int unused) {
        if (params == null) {
            return fallback;
        }
        // The cast expects a string param; a key that op 249 stored as an int throws
        // ClassCastException.
        ConstantValue node = (ConstantValue) params.find(key);
        if (node == null) {
            return fallback;
        }
        return (String) node.value;
    }

    /**
     * True when every body model file is present (also when there are none).
     */
    public final boolean isLoaded(int unused) {
        if (primaryIds == null) {
            return true;
        }
        // Only the body ids are checked, every one even after a miss; head ids are not looked at.
        boolean ready = true;
        for (int i = 0; i < primaryIds.length; i++) {
            if (!owner.fallbackFile.hasFile(primaryIds[i], 0)) {
                ready = false;
            }
        }
        return ready;
    }

    /**
     * Loads and merges the given models, or returns null when one is missing.
     */
    private final Model2 loadParts(int[] ids) {
        // Every file is checked before any is loaded, so a missing one costs no decoding.
        for (int i = 0; i < ids.length; i++) {
            if (!owner.fallbackFile.hasFile(ids[i], 0)) {
                return null;
            }
        }
        Model2[] parts = new Model2[ids.length];
        for (int i = 0; i < ids.length; i++) {
            parts[i] = Model2.load(owner.fallbackFile, ids[i], 0);
            if (parts[i] == null) {
                return null;
            }
            // Parts below version 13 get shiftCoordinates(2) before merging, so all parts enter
            // the merge on the same footing.
            if (parts[i].version < 13) {
                parts[i].shiftCoordinates(2);
            }
        }
        // A single part is returned as is; several are merged into a new Model2.
        return parts.length == 1 ? parts[0] : new Model2(parts, parts.length);
    }

    /**
     * Recolours and retextures a new mesh. A customisation's colours and textures replace the
     * definition's targets at the same positions; palette entries come next.
     */
    private final void applyColours(Renderer2 mesh, ModelData4 custom) {
        // The customisation wins per index: custom.shortsA[i] stands in for recolorTo[i] for every
        // i, so shortsA must be at least as long as recolorFrom. Without it, with three recolours
        // and a two-entry palette, entries 0 and 1 come from the palette and entry 2 from
        // recolorTo.
        if (recolorFrom != null) {
            for (int i = 0; i < recolorFrom.length; i++) {
                if (custom != null && custom.shortsA != null) {
                    mesh.setUvScale(recolorFrom[i], custom.shortsA[i]);
                } else if (palette != null && i < palette.length) {
                    mesh.setUvScale(recolorFrom[i], lookupTable[palette[i] & 255]);
                } else {
                    mesh.setUvScale(recolorFrom[i], recolorTo[i]);
                }
            }
        }
        if (retextureFrom != null) {
            for (int i = 0; i < retextureFrom.length; i++) {
                // Retextures have no palette step, and custom.shortsB must be at least as long as
                // retextureFrom.
                if (custom != null && custom.shortsB != null) {
                    mesh.setSize(retextureFrom[i], custom.shortsB[i]);
                } else {
                    mesh.setSize(retextureFrom[i], retextureTo[i]);
                }
            }
        }
    }

    /**
     * Cache key of a mesh: the raster slot in the top bits, then the customisation's packedId or
     * the definition id, with bit 0 telling them apart.
     */
    private final long meshKey(RasterContext raster, ModelData4 custom) {
        // Id 100 without a customisation gives 200 with bit 0 clear, while a packedId of 100 gives
        // 201, so the two never collide; the slot index starts at bit 59.
        long key = custom != null ? custom.packedId << 1 | 1L : (long) id << 1;
        return (long) raster.slotIndex << 59 | key;
    }

    /**
     * The head model, e.g. for a chat head. A changing definition builds the one it currently
     * is. Returns null while a model file is missing.
     */
    public final Renderer2 getModel(RasterContext raster, int flags, ValueMapper mapper, SoundPlayer2 player, ModelData4 custom, int unused) {
        if (alternate != null) {
            ScriptDef current = resolve(mapper, 1885989341);
            if (current == null) {
                return null;
            }
            return current.getModel(raster, flags, mapper, player, custom, unused);
        }
        // A customisation without vertexIndices still changes the colours and the cache key, but
        // not the models.
        int[] ids = custom != null && custom.vertexIndices != null ? custom.vertexIndices : secondaryIds;
        if (ids == null) {
            return null;
        }
        if (player != null) {
            // The mask is merged before the cache test, so it is part of the flags that a cached
            // mesh is checked against.
            flags |= player.getChannelMask(-1790708337);
        }
        long key = meshKey(raster, custom);
        Renderer2 mesh;
        synchronized (owner.headCache) {
            mesh = (Renderer2) owner.headCache.get(key);
        }
        // A cached mesh is rebuilt when sampleDepth reports non-zero for its state and the wanted
        // flags; getPixel first recomputes flags from the old mesh's state.
        if (mesh == null || raster.sampleDepth(mesh.getState(), flags) != 0) {
            if (mesh != null) {
                flags = raster.getPixel(flags, mesh.getState());
            }
            Model2 data = loadParts(ids);
            if (data == null) {
                return null;
            }
            mesh = raster.createMeshInstance(data, flags, owner.generation, 64, 768);
            applyColours(mesh, custom);
            mesh.setLighting(flags);
            synchronized (owner.headCache) {
                owner.headCache.put(mesh, key);
            }
        }
        // Without a player, the mesh shared with the cache is returned itself; with one, a copy is
        // posed, so the cached mesh stays unposed.
        if (player == null) {
            return mesh;
        }
        Renderer2 child = mesh.copy((byte) 4, flags, true);
        player.renderPositioned(child, 0, -1353467740);
        return child;
    }

    /**
     * The body model, posed like AnimatedModelBuilder.getAnimatedModel poses a player: the parts
     * are placed by the render-animation set archiveId, the extra players act on the part groups
     * of their bit, angles turn groups relative to dy, then the two main players run. A changing
     * definition builds the one it currently is. Returns null while a model file is missing.
     */
    public final Renderer2 getAnimatedModel(RasterContext raster, int flags, ArchiveCache archive, ValueMapper mapper, SoundPlayer2 primaryPlayer,
            SoundPlayer2 secondaryPlayer, SoundPlayer2[] extraPlayers, int[] angles, int dy, ModelData4 custom, int unused) {
        if (alternate != null) {
            ScriptDef current = resolve(mapper, 1885989341);
            if (current == null) {
                return null;
            }
            return current.getAnimatedModel(raster, flags, archive, mapper, primaryPlayer, secondaryPlayer, extraPlayers, angles, dy, custom, unused);
        }
        int[] ids = custom != null && custom.vertexIndices != null ? custom.vertexIndices : primaryIds;
        if (ids == null) {
            return null;
        }
        boolean animated = false;
        // extraPlayers may be null or hold nulls; each non-null player adds its channel mask and
        // marks the model animated.
        int extraCount = extraPlayers != null ? extraPlayers.length : 0;
        for (int i = 0; i < extraCount; i++) {
            if (extraPlayers[i] != null) {
                flags |= extraPlayers[i].getChannelMask(-1790708337);
                animated = true;
            }
        }
        if (primaryPlayer != null) {
            flags |= primaryPlayer.getChannelMask(-1790708337);
            animated = true;
        }
        if (secondaryPlayer != null) {
            flags |= secondaryPlayer.getChannelMask(-1790708337);
            animated = true;
        }
        boolean turned = false;
        if (angles != null) {
            for (int i = 0; i < angles.length; i++) {
                if (angles[i] != -1) {
                    // Any angle other than -1 sets flag 0x20 before the cache lookup, so turning
                    // needs a mesh built with it.
                    flags |= 0x20;
                    turned = true;
                }
            }
        }
        ObjectDefinition3 animData = null;
        if (archiveId != -1) {
            // The set is loaded on every call, cache hit or not, because posing the copy needs its
            // matrices as well.
            animData = archive.loadEntry(archiveId, (byte) 29);
        }
        long key = meshKey(raster, custom);
        Renderer2 mesh;
        synchronized (owner.frameCache) {
            mesh = (Renderer2) owner.frameCache.get(key);
        }
        if (mesh == null || raster.sampleDepth(mesh.getState(), flags) != 0) {
            if (mesh != null) {
                flags = raster.getPixel(flags, mesh.getState());
            }
            for (int i = 0; i < ids.length; i++) {
                if (!owner.fallbackFile.hasFile(ids[i], 0)) {
                    return null;
                }
            }
            Model2[] parts = new Model2[ids.length];
            for (int i = 0; i < ids.length; i++) {
                parts[i] = Model2.load(owner.fallbackFile, ids[i], 0);
                // Unlike loadParts, a part that fails to load stays null here instead of aborting,
                // and the transform loop skips it.
                if (parts[i] != null && parts[i].version < 13) {
                    parts[i].shiftCoordinates(2);
                }
            }
            if (animData != null && animData.modelTransforms != null) {
                for (int i = 0; i < animData.modelTransforms.length && i < parts.length; i++) {
                    if (parts[i] == null || animData.modelTransforms[i] == null) {
                        continue;
                    }
                    int[] transform = animData.modelTransforms[i];
                    // Slots 0 to 2 hold the translation and 3 to 5 the rotation, scaled by 8
                    // (rotation 128 becomes 1024). Rotation runs first, so the offset itself is
                    // not rotated.
                    if (transform[3] != 0 || transform[4] != 0 || transform[5] != 0) {
                        parts[i].rotate(transform[3] << 3, transform[4] << 3, transform[5] << 3);
                    }
                    if (transform[0] != 0 || transform[1] != 0 || transform[2] != 0) {
                        parts[i].translate(transform[0], transform[1], transform[2]);
                    }
                }
            }
            // Parts are always merged into a new Model2 here, even when there is only one.
            mesh = raster.createMeshInstance(new Model2(parts, parts.length), flags, owner.generation, 64, 850);
            applyColours(mesh, custom);
            mesh.setLighting(flags);
            synchronized (owner.frameCache) {
                owner.frameCache.put(mesh, key);
            }
        }
        // Posing always works on a copy, so the cached mesh stays unposed.
        Renderer2 child = mesh.copy((byte) 4, flags, true);
        if (animated || turned) {
            AffineMatrix[] matrices = animData != null ? animData.buildModels((byte) 92) : null;
            if (turned && matrices != null) {
                for (int i = 0; i < angles.length; i++) {
                    if (matrices[i] != null) {
                        // Order matters for each turned group: the set's matrix is applied with
                        // true, then the extra players run, then the yaw, then the set's matrix
                        // again with false.
                        child.setTexture(matrices[i], 1 << i, true);
                    }
                }
            }
            // Extra player i acts on the group of bit i, so player 0 uses mask 1 and player 2 mask
            // 4; the mask advances for null entries too, so positions stay fixed.
            int mask = 1;
            for (int i = 0; i < extraCount; i++) {
                if (extraPlayers[i] != null) {
                    extraPlayers[i].renderWithPosition(child, 0, mask, (byte) 57);
                }
                mask <<= 1;
            }
            if (turned) {
                for (int i = 0; i < angles.length; i++) {
                    if (angles[i] == -1) {
                        continue;
                    }
                    AffineMatrix rotation = new AffineMatrix();
                    // The angle is taken relative to dy and wrapped to 0..16383: an angle of 100
                    // with dy 200 gives 16284.
                    rotation.setAxisAngle(0.0F, 1.0F, 0.0F, TrigTable.toRadians(angles[i] - dy & 16383));
                    child.setTexture(rotation, 1 << i, false);
                }
            }
            if (turned && matrices != null) {
                for (int i = 0; i < angles.length; i++) {
                    if (matrices[i] != null) {
                        child.setTexture(matrices[i], 1 << i, false);
                    }
                }
            }
            // With both main players, they go through combineModels together; otherwise the one
            // present poses the copy alone.
            if (primaryPlayer != null && secondaryPlayer != null) {
                LocationResolver.combineModels(child, primaryPlayer, secondaryPlayer, -2147197181);
            } else if (primaryPlayer != null) {
                primaryPlayer.renderPositioned(child, 0, -390031954);
            } else if (secondaryPlayer != null) {
                secondaryPlayer.renderPositioned(child, 0, 1377070013);
            }
        }
        return child;
    }
}
