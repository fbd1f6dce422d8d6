/*
 * Holds one item definition read from an opcode stream and turns it into models, cached meshes,
 * 36x32 icons and parameter lookups. decode reads opcodes until a 0 byte and passes each one to
 * readField, which fills model ids, recolour and retexture tables, scales, offsets, count-based
 * variant triggers and a keyed param table. inheritFrom, inheritFromFull and inheritFromAlt build
 * derived definitions from a base definition and a second definition. getModel and
 * getSecondaryModel merge the selected model ids, with hasModels and hasSecondaryModels checking
 * the same ids with the loader first; buildRenderable and renderIcon draw through the store's
 * loader and mesh cache. Two static helpers, updateCamera and runBenchmark, work on global client
 * state instead of an instance.
 */
package unnamed;

import java.awt.Dimension;
import java.util.Arrays;

public class ItemDef {

    /**
     * Model-space offset applied by getModel to the primary set. Op 125 sets it to a signed byte
     * shifted left by 2, giving a range of -512..508.
     */
    int primaryOffsetX;
    public String[] labels;
    public int id;
    /**
     * High-detail replacement for modelA, read by op 248. Model lookups use it in place of modelA
     * when ModelStore.highDetail is set and it is not -1; refreshOverrides may also copy it into
     * modelA.
     */
    public int modelK;
    /**
     * First id of the primary model set, from op 23. modelE (op 24) and modelF (op 78) are the
     * second and third; -1 means absent.
     */
    public int modelD;
    public int rotationX = 0;
    int modelE;
    /**
     * Param table keyed by param id, holding IntNode or ConstantValue entries. Op 249 fills it,
     * and getIntParam and getStringParam read it. The inheritFromFull and inheritFromAlt methods
     * share it by reference.
     */
    NodeHashTable2 params;
    /**
     * First of the secondary pair loaded by getSecondaryModel (op 91); secondaryModelB (op 93) is
     * the optional second.
     */
    int secondaryModelA;
    public int modelJ;
    public int colorB;
    public int offsetX = 0;
    /**
     * First id of the secondary model set, from op 25. modelB (op 26) and modelC (op 79) complete
     * the set of three, and -1 marks an empty slot.
     */
    public int modelA;
    public int colorC;
    public boolean flagC;
    int secondaryModelB;
    public boolean flagA;
    /**
     * First of the primary pair loaded by getSecondaryModel when secondary is false (op 90);
     * primaryModelB (op 92) is the optional second.
     */
    int primaryModelA;
    /**
     * Sprite id that renderIcon renders when primarySlot is not -1 (op 97). That sprite is drawn
     * on top of the model image.
     */
    public int primarySpriteId;
    public int primarySlot;
    int primaryOffsetY;
    public int effect;
    /**
     * Face colours to replace, read by op 40. It is parallel to colorTo: entry i becomes
     * colorTo[i], unless palette or a template overrides it.
     */
    short[] colorFrom;
    short[] colorTo;
    public int modelG;
    int modelB;
    public int contrast;
    public int offsetY = 0;
    /**
     * High-detail replacement for baseModelId, read by op 242. buildRenderable and renderIcon use
     * it when ModelStore.highDetail is set and it is not -1.
     */
    private int modelM;
    /**
     * Model that buildRenderable and renderIcon load (op 1), unless modelM overrides it in high
     * detail.
     */
    int baseModelId;
    public int lightA;
    public int rotationZ = 0;
    public static int sizeMode = 1;
    int modelF;
    int scaleY;
    public String[] options;
    public static int sizeFactor = 2;
    /**
     * Camera distance used by renderIcon, set by op 4. It is multiplied by 4, and also by 1.5 or
     * 1.04 in some cases, before the camera is placed.
     */
    public int zoom2d = 2000;
    public static int appendCount = 0;
    int modelC;
    public int colorA;
    public int weight;
    public boolean flagB;
    public int rotationY = 0;
    /**
     * 0 by default, 1 after op 11 or inheritFrom, 2 after op 165. In renderIcon mode 2, the count
     * is drawn only when this is 1 or the slot value is not 1.
     */
    public int renderMode;
    /**
     * Per-entry colour override from op 42. Where i is below palette.length, colour i takes
     * LUT[palette[i] & 255] instead of colorTo[i]; the mask maps signed bytes to indices 0..255.
     */
    byte[] palette;
    public int lightC;
    int secondarySpriteId;
    public int[] extraValues;
    int secondaryOffsetZ;
    short[] textureFrom;
    short[] textureTo;
    /**
     * Lookup built by op 45 from a 16-bit mask. Set bit i maps to its rank among set bits, and
     * each clear bit maps to -1.
     */
    private byte[] sparsePairsA;
    public int sortOrder;
    public int modelH;
    short[] altTextureFrom;
    short[] altTextureTo;
    short[] altColorFrom;
    short[] altColorTo;
    public int yOffset;
    public int secondarySlot;
    /**
     * Six slots filled by ops 142-146 at indices 0..4. Slots never written stay -1.
     */
    private int[] altLimitsA;
    public int modelI;
    /**
     * Cache key for buildRenderable's meshes, combined with the raster's slot index shifted into
     * bits 29 and up.
     */
    int cacheTag;
    int primaryOffsetZ;
    /**
     * The string-table entry stands as the name until op 2 or an inherit method replaces it.
     */
    public String name = StringTable.instance.getString(891);
    public int tintA;
    public int modelL;
    public int colorD;
    public int tertiarySlot;
    int scaleZ;
    public int zoomLimit;
    int cachedId;
    public int lightB;
    int secondaryOffsetY;
    int secondaryOffsetX;
    int tertiarySpriteId;
    private byte[] sparsePairsB;
    /**
     * Count thresholds for variants, parallel to triggerIds and filled by ops 100-109. A 0 entry
     * is skipped when variants are resolved.
     */
    int[] triggerValues;
    /**
     * Scale per axis, where 128 means unscaled. Any other value turns on a scale flag bit and
     * calls setScale.
     */
    int scaleX;
    /**
     * Set by op 114 to a signed byte times 5 (-640..635). It is added to 850 in buildRenderable
     * and to 768 in renderIcon.
     */
    int contrastOffset;
    /**
     * Signed byte from op 113, added to 64 and passed to createMeshInstance as the ambient term.
     */
    int ambientOffset;
    public int zoomBase;
    public int tintB;
    /**
     * Definition ids that replace this one when the stack count reaches the matching triggerValues
     * entry; see resolveVariant.
     */
    int[] triggerIds;
    /**
     * Owning store: supplies the model loader, the shared mesh cache and its lock, the light
     * setting, the text source and the lookup of other definitions.
     */
    ModelStore store;
    int primaryModelB;
    /**
     * 256-entry colour table indexed by an unsigned palette byte.
     */
    public static short[] LUT = new short[256];
    /**
     * Remaps param 686 values once 14920 has been subtracted. Indices 0..27 are covered, and
     * entries not set in the static block (0 and 16) are 0.
     */
    private static final int[] SLOT_MAP;
    /**
     * Five slots filled by ops 150-154, starting at -1, holding the sign-extended 16-bit value.
     */
    private int[] altLimitsB;
    // The fields below are read by callers; nothing in the tree writes them.
    public boolean useDefaultColour;
    /**
     * Ground-item menu cursors (MenuHelper): option primaryIndex takes cursor primaryColour and
     * secondaryIndex secondaryColour. -1 is no option and no cursor, the constructor's start value
     * for the decoded index and cursor pairs.
     */
    public int primaryIndex = -1;
    public int primaryColour = -1;
    public int secondaryIndex = -1;
    public int secondaryColour = -1;
    public boolean flagged;
    public int priority;
    public int value;

    static {
        // Index i gives the replacement for reduced value i. For example, a reduced value of 10
        // becomes 7, 17 becomes 1, and 16 becomes 0 because no entry is written for it.
        int[] map = new int[28];
        map[1] = 5;
        map[2] = 5;
        map[3] = 6;
        map[4] = 6;
        map[5] = 8;
        map[6] = 10;
        map[7] = 2;
        map[8] = 4;
        map[9] = 2;
        map[10] = 7;
        map[11] = 14;
        map[12] = 15;
        map[13] = 6;
        map[14] = 9;
        map[15] = 11;
        map[17] = 1;
        map[18] = 1;
        map[19] = 16;
        map[20] = 16;
        map[21] = 17;
        map[22] = 16;
        map[23] = 13;
        map[24] = 13;
        map[25] = 13;
        map[26] = 13;
        map[27] = 19;
        SLOT_MAP = map;
    }

    /**
     * Decides from the lowercased name whether the high-detail overrides stay. If the name matches
     * none of the excluded string-table texts, alternate recolours and retextures replace the main
     * ones, and every high-detail model id that is set is copied into its standard slot. Otherwise
     * all six high-detail ids are set back to -1, so lookups fall back to the standard slots. One
     * excluded case needs both the 7520 text and one of eight further texts.
     */
    public final void refreshOverrides() {
        String s = name.toLowerCase();
        if (!s.contains(StringTable.instance.getString(7472))
                && !s.contains(StringTable.instance.getString(7484))
                && !s.equals(StringTable.instance.getString(7500))
                && (!s.contains(StringTable.instance.getString(7520))
                || (!s.contains(StringTable.instance.getString(7530))
                && !s.contains(StringTable.instance.getString(7535))
                && !s.contains(StringTable.instance.getString(7542))
                && !s.contains(StringTable.instance.getString(7548))
                && !s.contains(StringTable.instance.getString(7554))
                && !s.contains(StringTable.instance.getString(7562))
                && !s.contains(StringTable.instance.getString(7570))
                && !s.contains(StringTable.instance.getString(7575))))
                && !s.equals(StringTable.instance.getString(7581))
                && !s.equals(StringTable.instance.getString(7594))
                && !s.contains(StringTable.instance.getString(7611))) {
            // The alternate arrays are adopted by reference. Ops 251 and 252 always create each
            // from/to pair together, so the pair stays the same length.
            if (this.altColorFrom != null) {
                this.colorFrom = this.altColorFrom;
                this.colorTo = this.altColorTo;
            }
            if (this.altTextureFrom != null) {
                this.textureFrom = this.altTextureFrom;
                this.textureTo = this.altTextureTo;
            }
            // After this copy, code that reads only modelA..modelF sees the high-detail id even
            // when ModelStore.highDetail is not set.
            if (this.modelK != -1) {
                this.modelA = this.modelK;
            }
            if (this.modelJ != -1) {
                this.modelB = this.modelJ;
            }
            if (this.modelL != -1) {
                this.modelC = this.modelL;
            }
            if (this.modelH != -1) {
                this.modelD = this.modelH;
            }
            if (this.modelI != -1) {
                this.modelE = this.modelI;
            }
            if (this.modelG != -1) {
                this.modelF = this.modelG;
            }
            return;
        }
        // Excluded names drop their high-detail model overrides.
        this.modelK = -1;
        this.modelJ = -1;
        this.modelL = -1;
        this.modelH = -1;
        this.modelI = -1;
        this.modelG = -1;
    }

    final void markDirty(int unused) {
    }

    /**
     * Reads a one-byte opcode, stops on 0, and otherwise lets readField consume that opcode's
     * payload. Opcodes must appear in a valid stream order, because each read leaves the buffer at
     * the next opcode. A RuntimeException is rethrown, wrapped with a context string.
     */
    final void decode(PacketBuffer buf) {
        try {
            do {
                int op = buf.readUnsignedByte();
                if (op == 0) {
                    return;
                }
                this.readField(buf, op);
            } while (true);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7624) + ')');
        }
    }

    /**
     * Copies the model, view angles, 2D offsets and colour/texture tables from base, sharing the
     * arrays, and takes name, flagA and weight from def. It then sets renderMode to 1. All other
     * fields, including the wearable model ids, keep their current values.
     */
    final void inheritFrom(ItemDef base, ItemDef def, int unused) {
        try {
            this.baseModelId = base.baseModelId;
            this.zoom2d = base.zoom2d;
            this.rotationX = base.rotationX;
            this.rotationY = base.rotationY;
            this.rotationZ = base.rotationZ;
            this.offsetX = base.offsetX;
            this.offsetY = base.offsetY;
            this.colorFrom = base.colorFrom;
            this.colorTo = base.colorTo;
            this.palette = base.palette;
            this.textureFrom = base.textureFrom;
            this.textureTo = base.textureTo;
            this.name = def.name;
            this.flagA = def.flagA;
            this.weight = def.weight;
            this.renderMode = 1;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7466) + ')');
        }
    }

    /**
     * Builds the merged model for the secondary set (secondary true) or the primary set. Template
     * offsets, when present, replace the definition's three ids. Otherwise each id takes its
     * high-detail override if highDetail is on and the override is not -1; for example, with
     * modelK 500 and modelA 100 the first id is 500. It returns null when the first id is -1 or
     * the first model cannot be loaded.
     */
    public final Model2 getModel(boolean secondary, ModelTemplate template, int unused) {
        try {
            int firstId;
            int secondId;
            int thirdId;
            if (secondary) {
                if (template != null && template.secondaryOffsets != null) {
                    firstId = template.secondaryOffsets[0];
                    secondId = template.secondaryOffsets[1];
                    thirdId = template.secondaryOffsets[2];
                } else {
                    firstId = ModelStore.highDetail && this.modelK != -1 ? this.modelK : this.modelA;
                    secondId = ModelStore.highDetail && this.modelJ != -1 ? this.modelJ : this.modelB;
                    thirdId = ModelStore.highDetail && this.modelL != -1 ? this.modelL : this.modelC;
                }
            } else if (template != null && template.primaryOffsets != null) {
                firstId = template.primaryOffsets[0];
                secondId = template.primaryOffsets[1];
                thirdId = template.primaryOffsets[2];
            } else {
                firstId = ModelStore.highDetail && this.modelH != -1 ? this.modelH : this.modelD;
                secondId = ModelStore.highDetail && this.modelI != -1 ? this.modelI : this.modelE;
                thirdId = ModelStore.highDetail && this.modelG != -1 ? this.modelG : this.modelF;
            }
            if (firstId == -1) {
                return null;
            }
            Model2 model = Model2.load(this.store.loader, firstId, 0);
            if (model == null) {
                return null;
            }
            // Models below version 13 go through shiftCoordinates(2) before use. The same step
            // follows every load in getModel, getSecondaryModel, buildRenderable and renderIcon.
            if (model.version < 13) {
                model.shiftCoordinates(2);
            }
            if (secondId != -1) {
                Model2 second = Model2.load(this.store.loader, secondId, 0);
                if (second.version < 13) {
                    second.shiftCoordinates(2);
                }
                if (thirdId != -1) {
                    Model2 third = Model2.load(this.store.loader, thirdId, 0);
                    if (third.version < 13) {
                        third.shiftCoordinates(2);
                    }
                    // Pieces are merged in order first, second, third. A third id is looked at
                    // only when a second one exists.
                    Model2[] models = {model, second, third};
                    model = new Model2(models, 3);
                } else {
                    Model2[] models = {model, second};
                    model = new Model2(models, 2);
                }
            }
            // Translation happens after merging, so it moves every piece. The offsets were already
            // multiplied by 4 at decode.
            if (!secondary && (this.primaryOffsetX != 0 || this.primaryOffsetY != 0 || this.primaryOffsetZ != 0)) {
                model.translate(this.primaryOffsetX, this.primaryOffsetY, this.primaryOffsetZ);
            }
            if (secondary && (this.secondaryOffsetX != 0 || this.secondaryOffsetY != 0 || this.secondaryOffsetZ != 0)) {
                model.translate(this.secondaryOffsetX, this.secondaryOffsetY, this.secondaryOffsetZ);
            }
            if (this.colorFrom != null) {
                short[] replacement;
                // Template colours replace colorTo by position, so shortDataA needs at least
                // colorFrom.length entries; shortDataB likewise needs textureFrom.length entries.
                if (template != null && template.shortDataA != null) {
                    replacement = template.shortDataA;
                } else {
                    replacement = this.colorTo;
                }
                for (int i = 0; i < this.colorFrom.length; ++i) {
                    model.remapFaceColor(this.colorFrom[i], replacement[i]);
                }
            }
            if (this.textureFrom != null) {
                short[] texReplacement;
                if (template != null && template.shortDataB != null) {
                    texReplacement = template.shortDataB;
                } else {
                    texReplacement = this.textureTo;
                }
                for (int i = 0; i < this.textureFrom.length; ++i) {
                    model.remapFaceTexture(this.textureFrom[i], texReplacement[i]);
                }
            }
            return model;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16086) + ')');
        }
    }

    /**
     * Returns a lit mesh for this item at the given stack count, reusing the cached mesh when the
     * raster accepts it. With triggers and a count above 1, it hands off to the variant definition
     * with count 1, so that variant is not redirected again. Otherwise it combines mode with the
     * sound's channel mask, looks up or builds the mesh, and, when a sound or a non-zero h is
     * given, works on mesh.copy before positioning and filling.
     */
    public final Renderer2 buildRenderable(RasterContext raster, int mode, int count, AnimatedModelBuilder builder, SoundPlayer2 sound, int x, int y, int w, int h, int unused) {
        try {
            if (this.triggerIds != null && count > 1) {
                int idx = -1;
                // All ten slots are scanned, and the last slot whose non-zero threshold is at or
                // below count wins. For example, with thresholds {2, 5, 10}, ids {40, 41, 42} and
                // count 7, idx is 41; with count 12 it is 42.
                for (int i = 0; i < 10; ++i) {
                    if (count >= this.triggerValues[i] && this.triggerValues[i] != 0) {
                        idx = this.triggerIds[i];
                    }
                }
                if (idx != -1) {
                    return this.store.getDefinition(idx).buildRenderable(raster, mode, 1, builder, sound, x, y, w, h, 2041211835);
                }
            }
            int flags = mode;
            if (sound != null) {
                flags |= sound.getChannelMask(-1790708337);
            }
            Renderer2 mesh;
            synchronized (this.store.cache) {
                // The raster slot index is shifted into the high bits of the key, so the same
                // definition gets a separate cache entry for each raster slot. Reads and writes
                // both lock store.cache.
                mesh = (Renderer2) this.store.cache.get((long) (this.cacheTag | raster.slotIndex << 29));
            }
            // A cached mesh is reused only when sampleDepth reports 0 for its state. Otherwise the
            // mesh is rebuilt, with flags merged from the old state.
            if (mesh == null || raster.sampleDepth(mesh.getState(), flags) != 0) {
                if (mesh != null) {
                    // When a stale cached mesh is rebuilt, getPixel merges its state into flags,
                    // so the new mesh keeps what the old one carried.
                    flags = raster.getPixel(flags, mesh.getState());
                }
                // Capability bits for createMeshInstance: 32768 for retexturing, 16384 for
                // recolouring or animated colours, and 1, 2 and 4 for each axis whose scale is not
                // 128. For example, scaleX 128, scaleY 200 and scaleZ 128 add only 2.
                int bits = flags;
                if (this.textureFrom != null) {
                    bits |= 32768;
                }
                if (this.colorFrom != null || builder != null) {
                    bits |= 16384;
                }
                if (128 != this.scaleX) {
                    bits |= 1;
                }
                if (128 != this.scaleY) {
                    bits |= 2;
                }
                if (this.scaleZ != 128) {
                    bits |= 4;
                }
                Model2 model = Model2.load(this.store.loader, ModelStore.highDetail && this.modelM != -1 ? this.modelM : this.baseModelId, 0);
                if (model == null) {
                    return null;
                }
                if (model.version < 13) {
                    model.shiftCoordinates(2);
                }
                // The ambient term is 64 plus ambientOffset and the contrast term is 850 plus
                // contrastOffset; with offsets 10 and -5, that gives 74 and 845.
                mesh = raster.createMeshInstance(model, bits, this.store.lightSetting, 64 + this.ambientOffset, this.contrastOffset + 850);
                if (this.scaleX != 128 || 128 != this.scaleY || 128 != this.scaleZ) {
                    mesh.setScale(this.scaleX, this.scaleY, this.scaleZ);
                }
                if (this.colorFrom != null) {
                    for (int i = 0; i < this.colorFrom.length; ++i) {
                        // A palette entry wins over colorTo for the same index. Indices past the
                        // palette's end use colorTo.
                        if (this.palette != null && i < this.palette.length) {
                            mesh.setUvScale(this.colorFrom[i], LUT[this.palette[i] & 255]);
                        } else {
                            mesh.setUvScale(this.colorFrom[i], this.colorTo[i]);
                        }
                    }
                }
                if (this.textureFrom != null) {
                    for (int i = 0; i < this.textureFrom.length; ++i) {
                        mesh.setSize(this.textureFrom[i], this.textureTo[i]);
                    }
                }
                // For each of the ten animation groups, every colour id in that group is set to
                // the overlay colour at the builder's current frame. A group whose frame index is
                // past its overlay list is left as it is.
                if (builder != null) {
                    for (int i = 0; i < 10; ++i) {
                        for (int j = 0; j < AnimatedModelBuilder.animGroupIds[i].length; ++j) {
                            if (builder.frameIndices[i] < MapDefinitions.overlayData[i][j].length) {
                                mesh.setUvScale(AnimatedModelBuilder.animGroupIds[i][j], MapDefinitions.overlayData[i][j][builder.frameIndices[i]]);
                            }
                        }
                    }
                }
                // The cached mesh keeps the full build flags. On the way out, setLighting(mode)
                // switches the returned mesh back to the caller's mode.
                mesh.setLighting(flags);
                synchronized (this.store.cache) {
                    this.store.cache.put(mesh, this.cacheTag | raster.slotIndex << 29);
                }
            }
            // Sound positioning and fillRect act on the mesh returned by copy, not on the
            // reference just read from or put into the cache.
            if (sound != null || h != 0) {
                mesh = mesh.copy((byte) 1, flags, true);
                if (sound != null) {
                    sound.renderPositioned(mesh, 0, -1330952412);
                }
                if (h != 0) {
                    mesh.fillRect(x, y, w, h);
                }
            }
            mesh.setLighting(mode);
            return mesh;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15967) + ')');
        }
    }

    /**
     * Uses the same trigger scan as buildRenderable and returns the definition whose threshold was
     * reached last. It returns this when there are no triggers, when count is 1 or less, or when
     * no non-zero threshold is at or below count.
     */
    public final ItemDef resolveVariant(int count, int unused) {
        try {
            if (this.triggerIds != null && count > 1) {
                int idx = -1;
                for (int i = 0; i < 10; ++i) {
                    if (count >= this.triggerValues[i] && this.triggerValues[i] != 0) {
                        idx = this.triggerIds[i];
                    }
                }
                if (-1 != idx) {
                    return this.store.getDefinition(idx);
                }
                return this;
            }
            return this;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15961) + ')');
        }
    }

    /**
     * Draws this item into a 36x32 ARGB icon. Colours and textures are remapped on the loaded
     * model itself, not through the mesh cache. A sprite is chosen by priority primarySlot,
     * secondarySlot, tertiarySlot, and the model is drawn from zoom and rotation angles. Optional
     * outlines, a drop shadow and the count text are added before the pixels are read back. It
     * returns null if the model is missing, the mesh is not visible, or the chosen sprite fails to
     * render.
     */
    final int[] renderIcon(RasterContext raster, RasterContext other, int slot, int count, int ox, boolean flag, int mode, AbstractTextRenderer textRenderer, AnimatedModelBuilder builder, int seed) {
        try {
            Model2 model = Model2.load(this.store.loader, ModelStore.highDetail && this.modelM != -1 ? this.modelM : this.baseModelId, 0);
            if (model == null) {
                return null;
            }
            if (model.version < 13) {
                model.shiftCoordinates(2);
            }
            if (this.colorFrom != null) {
                for (int i = 0; i < this.colorFrom.length; ++i) {
                    if (this.palette != null && i < this.palette.length) {
                        model.remapFaceColor(this.colorFrom[i], LUT[this.palette[i] & 255]);
                        continue;
                    }
                    model.remapFaceColor(this.colorFrom[i], this.colorTo[i]);
                }
            }
            if (this.textureFrom != null) {
                for (int i = 0; i < this.textureFrom.length; ++i) {
                    model.remapFaceTexture(this.textureFrom[i], this.textureTo[i]);
                }
            }
            if (builder != null) {
                for (int i = 0; i < 10; ++i) {
                    for (int j = 0; j < AnimatedModelBuilder.animGroupIds[i].length; ++j) {
                        if (builder.frameIndices[i] < MapDefinitions.overlayData[i][j].length) {
                            model.remapFaceColor(AnimatedModelBuilder.animGroupIds[i][j], MapDefinitions.overlayData[i][j][builder.frameIndices[i]]);
                        }
                    }
                }
            }
            // 2048 is always set, and 7 adds all three scale bits together whenever any axis
            // differs from 128.
            int flags = 2048;
            int useScale = 0;
            if (this.scaleX != 128 || 128 != this.scaleY || this.scaleZ != 128) {
                useScale = 1;
                flags |= 7;
            }
            Renderer2 mesh = raster.createMeshInstance(model, flags, 64, this.ambientOffset + 64, 768 + this.contrastOffset);
            if (!mesh.isVisible()) {
                return null;
            }
            if (useScale != 0) {
                mesh.setScale(this.scaleX, this.scaleY, this.scaleZ);
            }
            SpriteRenderer sprite = null;
            // Only one sprite is rendered. The primary sprite gets fixed arguments (10, 1, 0,
            // true), while the secondary and tertiary sprites receive the caller's slot, count and
            // ox.
            if (-1 != this.primarySlot) {
                sprite = this.store.renderSprite(raster, other, this.primarySpriteId, 10, 1, 0, true, true, 0, textRenderer, builder, -1795675060);
                if (sprite == null) {
                    return null;
                }
            } else if (this.secondarySlot != -1) {
                sprite = this.store.renderSprite(raster, other, this.secondarySpriteId, slot, count, ox, false, true, 0, textRenderer, builder, 1124646536);
                if (sprite == null) {
                    return null;
                }
            } else if (-1 != this.tertiarySlot) {
                sprite = this.store.renderSprite(raster, other, this.tertiarySpriteId, slot, count, ox, false, true, 0, textRenderer, builder, 311548691);
                if (sprite == null) {
                    return null;
                }
            }
            // The camera distance is zoom2d times 4, scaled first by 1.5 when flag is set, or else
            // by 1.04 when count is 2. The cast comes before the shift; with zoom2d 2000 this
            // gives 8000, 12000 with flag, or (2080 << 2) = 8320 with count 2.
            int size = flag ? (int) ((double) this.zoom2d * 1.5) << 2 : (2 == count ? (int) ((double) this.zoom2d * 1.04) << 2 : this.zoom2d << 2);
            Matrix4 saved = raster.getProjectionMatrix();
            Matrix4 matrix = raster.getModelMatrix();
            // Projection centred on pixel (16, 16) with a focal length of 512 on both axes. The
            // near plane is 50 and the far plane very large, sized to the raster's current target.
            matrix.setFrustum(16.0f, 16.0f, 512.0f, 512.0f, 50.0f, 2.1474836E9f, raster.getTarget(-14576).getWidth(), raster.getTarget(-3255).getHeight());
            raster.setMatrixState(matrix);
            raster.clearRegion(0, 0, raster.getTarget(19509).getWidth(), raster.getTarget(21763).getHeight());
            raster.setViewMatrix(new AffineMatrix());
            // Gamma and the two sun intensities are each drawn from [0.95, 1.05), because
            // Math.random() / 10 lies in [0, 0.1). The sun colour is 16777215, white in 24-bit
            // RGB.
            raster.setGamma(0.95f + (float) (Math.random() / 10.0));
            raster.setSunLight(16777215, 0.95f + (float) (Math.random() / 10.0), 0.95f + (float) (Math.random() / 10.0), -50.0f, -10.0f, -50.0f);
            AffineMatrix transform = raster.getViewport();
            // Each rotation value is shifted left by 3 before conversion, and rotationX << 3 also
            // indexes the sine and cosine tables, so it has to stay within their length. The >> 14
            // reads those table entries as fixed-point values with 14 fraction bits.
            transform.setAxisAngle(0.0f, 0.0f, 1.0f, TrigTable.toRadians(-this.rotationZ << 3));
            transform.rotate(0.0f, 1.0f, 0.0f, TrigTable.toRadians(this.rotationY << 3));
            // The camera is pushed back along the pitched axis by the computed distance and lifted
            // by half the mesh's minimum Y. offsetX and offsetY are each multiplied by 4.
            transform.translate(this.offsetX << 2, (size * TrigTable.sine[this.rotationX << 3] >> 14) - mesh.getMinY() / 2 + (this.offsetY << 2), (TrigTable.cosine[this.rotationX << 3] * size >> 14) + (this.offsetY << 2));
            transform.rotate(1.0f, 0.0f, 0.0f, TrigTable.toRadians(this.rotationX << 3));
            raster.setOffset(2, 0);
            raster.beginFrame();
            raster.drawBox(0, 0, 36, 32, 0, 0);
            mesh.bindSource(transform, null, 1);
            // The saved projection is restored right after the draw, so later users of the raster
            // get their own matrix back.
            raster.setMatrixState(saved);
            // 36 x 32 = 1152 pixels, the size outlineEdges assumes. A count of 1 adds one outline
            // ring, and a count of 2 or more adds a second ring in -1 around the first.
            int[] pixels = raster.readBlock(0, 0, 36, 32);
            if (count >= 1) {
                pixels = this.outlineEdges(pixels, -16777214, 224723616);
                if (count >= 2) {
                    pixels = this.outlineEdges(pixels, -1, 1899522127);
                }
            }
            // A non-zero ox is used as the shadow colour by fillEdges.
            if (ox != 0) {
                this.fillEdges(pixels, ox, 1738452390);
            }
            // Secondary and tertiary sprites are drawn before the model image, so they sit beneath
            // it; a primary sprite is drawn after it, on top.
            if (-1 != this.secondarySlot) {
                sprite.drawAt(0, 0);
            } else if (-1 != this.tertiarySlot) {
                sprite.drawAt(0, 0);
            }
            raster.createAlphaImage(pixels, 0, 36, 36, 32, -1432690829).drawAt(0, 0);
            if (-1 != this.primarySlot) {
                sprite.drawAt(0, 0);
            }
            // && binds tighter than ||, so mode 1 always draws the count, even when slot is -1.
            // Mode 2 needs slot to be something other than -1, together with renderMode 1 or a
            // slot other than 1.
            if (1 == mode || 2 == mode && (this.renderMode == 1 || 1 != slot) && slot != -1) {
                textRenderer.drawText(ConfigDef.formatCount(slot, this.store.textSource, -2134002342), 0, 9, -256, -16777215, 1072909030);
            }
            int[] out = raster.readBlock(0, 0, 36, 32);
            // Pixels with zero RGB become fully transparent 0. Every other pixel is forced to
            // alpha 255 by OR-ing 255 << 24.
            for (int p = 0; p < out.length; ++p) {
                if ((out[p] & 16777215) == 0) {
                    out[p] = 0;
                    continue;
                }
                out[p] = out[p] | 255 << 24;
            }
            return out;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13788) + ')');
        }
    }

    /**
     * Adds a one-pixel outline to a 36x32 image. Each 0 pixel whose left, upper, right or lower
     * neighbour is non-zero takes color, with neighbours past the edges ignored. Reads come from
     * the input and writes go to a new array, so pixels added in this pass do not spread the
     * outline further. For example, a single opaque pixel gets four coloured neighbours, and the
     * diagonals stay 0.
     */
    private final int[] outlineEdges(int[] pixels, int color, int base) {
        try {
            int[] out = new int[1152];
            int index = 0;
            for (int y = 0; y < 32; ++y) {
                for (int x = 0; x < 36; ++x) {
                    int pixel = pixels[index];
                    if (pixel == 0) {
                        if (x > 0 && pixels[index - 1] != 0) {
                            pixel = color;
                        } else if (y > 0 && pixels[index - 36] != 0) {
                            pixel = color;
                        } else if (x < 35 && pixels[1 + index] != 0) {
                            pixel = color;
                        } else if (y < 31 && pixels[index + 36] != 0) {
                            pixel = color;
                        }
                    }
                    out[index++] = pixel;
                }
            }
            return out;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13731) + ')');
        }
    }

    /**
     * Adds a drop shadow in place. Each 0 pixel whose up-left diagonal neighbour is non-zero is
     * set to color; row 0 and column 0 are skipped because they have no such neighbour. The scan
     * runs from the last pixel backwards, so each test reads a pixel this pass has not yet
     * written, and the shadow stays exactly one pixel down and right. For example, an opaque pixel
     * at (3, 2) colours an empty (4, 3).
     */
    private final void fillEdges(int[] pixels, int color, int unused) {
        try {
            for (int y = 31; y > 0; --y) {
                int rowBase = y * 36;
                for (int x = 35; x > 0; --x) {
                    if (pixels[x + rowBase] != 0 || pixels[rowBase + x - 1 - 36] == 0) continue;
                    pixels[rowBase + x] = color;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13737) + ')');
        }
    }

    /**
     * Reports whether getModel's ids, chosen by the same rules, are all available from the loader.
     * A first id of -1 counts as ready, since there is nothing to load. Every non-(-1) id is
     * checked, with no early return, and the result is true only if all are present.
     */
    public final boolean hasModels(boolean secondary, ModelTemplate template, byte unused) {
        try {
            int idA;
            int idB;
            int idC;
            if (secondary) {
                if (template != null && template.secondaryOffsets != null) {
                    idA = template.secondaryOffsets[0];
                    idB = template.secondaryOffsets[1];
                    idC = template.secondaryOffsets[2];
                } else {
                    idA = ModelStore.highDetail && this.modelK != -1 ? this.modelK : this.modelA;
                    idB = ModelStore.highDetail && this.modelJ != -1 ? this.modelJ : this.modelB;
                    idC = ModelStore.highDetail && this.modelL != -1 ? this.modelL : this.modelC;
                }
            } else if (template != null && template.primaryOffsets != null) {
                idA = template.primaryOffsets[0];
                idB = template.primaryOffsets[1];
                idC = template.primaryOffsets[2];
            } else {
                idA = ModelStore.highDetail && this.modelH != -1 ? this.modelH : this.modelD;
                idB = ModelStore.highDetail && this.modelI != -1 ? this.modelI : this.modelE;
                idC = ModelStore.highDetail && this.modelG != -1 ? this.modelG : this.modelF;
            }
            if (-1 == idA) {
                return true;
            }
            boolean ok = true;
            if (!this.store.loader.hasFile(idA, 0)) {
                ok = false;
            }
            if (idB != -1 && !this.store.loader.hasFile(idB, 0)) {
                ok = false;
            }
            if (idC != -1 && !this.store.loader.hasFile(idC, 0)) {
                ok = false;
            }
            return ok;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16080) + ')');
        }
    }

    /**
     * Availability check for getSecondaryModel's pair. Template extraPair is used for the
     * secondary pair and xOffsets for the primary pair, and each falls back to the definition's
     * own ids.
     */
    public final boolean hasSecondaryModels(boolean secondary, ModelTemplate template, byte unused) {
        try {
            int idA;
            int idB;
            if (secondary) {
                if (template != null && template.extraPair != null) {
                    idA = template.extraPair[0];
                    idB = template.extraPair[1];
                } else {
                    idA = this.secondaryModelA;
                    idB = this.secondaryModelB;
                }
            } else if (template != null && template.xOffsets != null) {
                idA = template.xOffsets[0];
                idB = template.xOffsets[1];
            } else {
                idA = this.primaryModelA;
                idB = this.primaryModelB;
            }
            if (idA == -1) {
                return true;
            }
            boolean ok = true;
            if (!this.store.loader.hasFile(idA, 0)) {
                ok = false;
            }
            if (-1 != idB && !this.store.loader.hasFile(idB, 0)) {
                ok = false;
            }
            return ok;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15984) + ')');
        }
    }

    /**
     * Builds a derived definition: weight 0, with model, zoom, angles and 2D offsets taken from
     * base. Recolours, textures, name, lights, all six model ids, wearable offsets and pairs, id,
     * options, params and renderMode come from def. Arrays and params are shared, not copied.
     * labels becomes a new five-entry array with def's first four labels, so a non-null def.labels
     * needs at least four entries. The fifth entry is the textDefault string.
     */
    final void inheritFromFull(ItemDef base, ItemDef def, int unused) {
        try {
            this.weight = 0;
            this.baseModelId = base.baseModelId;
            this.zoom2d = base.zoom2d;
            this.rotationX = base.rotationX;
            this.rotationY = base.rotationY;
            this.rotationZ = base.rotationZ;
            this.offsetX = base.offsetX;
            this.offsetY = base.offsetY;
            // Unlike inheritFrom, the colour and texture tables come from def, not from base.
            this.colorFrom = def.colorFrom;
            this.colorTo = def.colorTo;
            this.palette = def.palette;
            this.textureFrom = def.textureFrom;
            this.textureTo = def.textureTo;
            this.name = def.name;
            this.flagA = def.flagA;
            this.lightA = def.lightA;
            this.lightB = def.lightB;
            this.lightC = def.lightC;
            this.modelD = def.modelD;
            this.modelE = def.modelE;
            this.modelF = def.modelF;
            this.modelA = def.modelA;
            this.modelB = def.modelB;
            this.modelC = def.modelC;
            this.primaryOffsetX = def.primaryOffsetX;
            this.secondaryOffsetX = def.secondaryOffsetX;
            this.primaryOffsetY = def.primaryOffsetY;
            this.secondaryOffsetY = def.secondaryOffsetY;
            this.primaryOffsetZ = def.primaryOffsetZ;
            this.secondaryOffsetZ = def.secondaryOffsetZ;
            this.primaryModelA = def.primaryModelA;
            this.primaryModelB = def.primaryModelB;
            this.secondaryModelA = def.secondaryModelA;
            this.secondaryModelB = def.secondaryModelB;
            this.id = def.id;
            this.options = def.options;
            this.params = def.params;
            this.renderMode = def.renderMode;
            this.labels = new String[5];
            if (def.labels != null) {
                for (int i = 0; i < 4; ++i) {
                    this.labels[i] = def.labels[i];
                }
            }
            // this.store must be set before this call, because the fifth label is read through its
            // text source.
            this.labels[4] = LocalizedText.textDefault.getText(this.store.textSource, -875414210);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7454) + ')');
        }
    }

    /**
     * Returns the int stored under id, or fallback when there is no table or no entry. The entry
     * must be an IntNode: a string entry fails the cast, and the ClassCastException is rethrown
     * wrapped.
     */
    public final int getIntParam(int id, int fallback, int unused) {
        try {
            if (this.params == null) {
                return fallback;
            }
            IntNode node = (IntNode) this.params.find((long) id);
            if (node == null) {
                return fallback;
            }
            return node.value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8271) + ')');
        }
    }

    /**
     * Applies one opcode's payload to the fields. The byte count read for each opcode must match
     * the stream layout, because decode reads the next opcode from wherever this leaves the
     * buffer.
     */
    private final void readField(PacketBuffer buf, int op) {
        try {
            if (1 == op) {
                this.baseModelId = buf.readSmartNullable(1235052657);
            } else if (2 == op) {
                this.name = buf.readCString(1338906243);
            } else if (op == 4) {
                this.zoom2d = buf.readUnsignedShort();
            } else if (5 == op) {
                this.rotationX = buf.readUnsignedShort();
            } else if (6 == op) {
                this.rotationY = buf.readUnsignedShort();
            } else if (7 == op) {
                // The 16-bit value is made signed: 40000 becomes -25536 and 65535 becomes -1.
                this.offsetX = buf.readUnsignedShort();
                if (this.offsetX > 32767) {
                    this.offsetX -= 65536;
                }
            } else if (op == 8) {
                this.offsetY = buf.readUnsignedShort();
                if (this.offsetY > 32767) {
                    this.offsetY -= 65536;
                }
            } else if (op == 11) {
                this.renderMode = 1;
            } else if (12 == op) {
                this.weight = buf.readInt(-4);
            } else if (op == 13) {
                this.lightA = buf.readUnsignedByte();
            } else if (14 == op) {
                this.lightB = buf.readUnsignedByte();
            } else if (16 == op) {
                this.flagA = true;
            } else if (18 == op) {
                this.sortOrder = buf.readUnsignedShort();
            } else if (op == 23) {
                this.modelD = buf.readSmartNullable(1235052657);
            } else if (op == 24) {
                this.modelE = buf.readSmartNullable(1235052657);
            } else if (25 == op) {
                this.modelA = buf.readSmartNullable(1235052657);
            } else if (26 == op) {
                this.modelB = buf.readSmartNullable(1235052657);
            } else if (242 == op) {
                this.modelM = buf.readSmartNullable(1235052657);
            } else if (243 == op) {
                this.modelG = buf.readSmartNullable(1235052657);
            } else if (244 == op) {
                this.modelL = buf.readSmartNullable(1235052657);
            } else if (245 == op) {
                this.modelI = buf.readSmartNullable(1235052657);
            } else if (246 == op) {
                this.modelJ = buf.readSmartNullable(1235052657);
            } else if (247 == op) {
                this.modelH = buf.readSmartNullable(1235052657);
            } else if (248 == op) {
                this.modelK = buf.readSmartNullable(1235052657);
            } else if (op == 27) {
                this.lightC = buf.readUnsignedByte();
            } else if (op >= 30 && op < 35) {
                // Ops 30-34 fill options 0..4 and ops 35-39 fill labels 0..4. Each array must
                // already exist, since these branches write into it without allocating it.
                this.options[op - 30] = buf.readCString(2111111360);
            } else if (op >= 35 && op < 40) {
                this.labels[op - 35] = buf.readCString(-101192414);
            } else if (40 == op) {
                // Up to 255 pairs. The short cast keeps the low 16 bits, so 65535 is stored as -1.
                int count = buf.readUnsignedByte();
                this.colorFrom = new short[count];
                this.colorTo = new short[count];
                for (int i = 0; i < count; ++i) {
                    this.colorFrom[i] = (short) buf.readUnsignedShort();
                    this.colorTo[i] = (short) buf.readUnsignedShort();
                }
            } else if (41 == op) {
                int count = buf.readUnsignedByte();
                this.textureFrom = new short[count];
                this.textureTo = new short[count];
                for (int i = 0; i < count; ++i) {
                    this.textureFrom[i] = (short) buf.readUnsignedShort();
                    this.textureTo[i] = (short) buf.readUnsignedShort();
                }
            } else if (251 == op) {
                int count = buf.readUnsignedByte();
                this.altColorFrom = new short[count];
                this.altColorTo = new short[count];
                for (int i = 0; i < count; ++i) {
                    this.altColorFrom[i] = (short) buf.readUnsignedShort();
                    this.altColorTo[i] = (short) buf.readUnsignedShort();
                }
            } else if (252 == op) {
                int count = buf.readUnsignedByte();
                this.altTextureFrom = new short[count];
                this.altTextureTo = new short[count];
                for (int i = 0; i < count; ++i) {
                    this.altTextureFrom[i] = (short) buf.readUnsignedShort();
                    this.altTextureTo[i] = (short) buf.readUnsignedShort();
                }
            } else if (op == 42) {
                int count = buf.readUnsignedByte();
                this.palette = new byte[count];
                // Stored as signed bytes; readers mask with & 255 to get LUT indices 0..255.
                for (int i = 0; i < count; ++i) {
                    this.palette[i] = buf.readByte();
                }
            } else if (43 == op) {
                this.yOffset = buf.readInt(6);
                this.flagC = true;
            } else if (44 == op) {
                // The array length is the mask's bit length, and each set bit gets its rank. For
                // example, mask 11 (binary 1011) gives [0, 1, -1, 2]. A mask with bit 15 set is
                // negative as a short, so the counting loop does not run and the array is empty.
                short value = (short) buf.readUnsignedShort();
                int count = 0;
                for (int i = value; i > 0; i >>= 1) {
                    ++count;
                }
                this.sparsePairsB = new byte[count];
                byte bit = 0;
                for (int i = 0; i < count; ++i) {
                    if ((value & 1 << i) > 0) {
                        this.sparsePairsB[i] = bit;
                        ++bit;
                        continue;
                    }
                    this.sparsePairsB[i] = -1;
                }
            } else if (45 == op) {
                short value = (short) buf.readUnsignedShort();
                int count = 0;
                for (int i = value; i > 0; i >>= 1) {
                    ++count;
                }
                this.sparsePairsA = new byte[count];
                byte bit = 0;
                for (int i = 0; i < count; ++i) {
                    if ((value & 1 << i) > 0) {
                        this.sparsePairsA[i] = bit;
                        ++bit;
                        continue;
                    }
                    this.sparsePairsA[i] = -1;
                }
            } else if (65 == op) {
                this.flagB = true;
            } else if (78 == op) {
                this.modelF = buf.readSmartNullable(1235052657);
            } else if (op == 79) {
                this.modelC = buf.readSmartNullable(1235052657);
            } else if (op == 90) {
                this.primaryModelA = buf.readSmartNullable(1235052657);
            } else if (op == 91) {
                this.secondaryModelA = buf.readSmartNullable(1235052657);
            } else if (op == 92) {
                this.primaryModelB = buf.readSmartNullable(1235052657);
            } else if (93 == op) {
                this.secondaryModelB = buf.readSmartNullable(1235052657);
            } else if (op == 94) {
                buf.readUnsignedShort();
            } else if (95 == op) {
                this.rotationZ = buf.readUnsignedShort();
            } else if (96 == op) {
                this.contrast = buf.readUnsignedByte();
            } else if (op == 97) {
                this.primarySpriteId = buf.readUnsignedShort();
            } else if (98 == op) {
                this.primarySlot = buf.readUnsignedShort();
            } else if (op >= 100 && op < 110) {
                // Both trigger arrays are created on the first op in 100-109. Op 100 + n writes
                // slot n, and slots not written keep threshold 0, which the variant scan skips.
                if (this.triggerIds == null) {
                    this.triggerIds = new int[10];
                    this.triggerValues = new int[10];
                }
                this.triggerIds[op - 100] = buf.readUnsignedShort();
                this.triggerValues[op - 100] = buf.readUnsignedShort();
            } else if (op == 110) {
                this.scaleX = buf.readUnsignedShort();
            } else if (111 == op) {
                this.scaleY = buf.readUnsignedShort();
            } else if (op == 112) {
                this.scaleZ = buf.readUnsignedShort();
            } else if (op == 113) {
                this.ambientOffset = buf.readByte();
            } else if (op == 114) {
                // A signed byte times 5; for example, -3 gives -15.
                this.contrastOffset = buf.readByte() * 5;
            } else if (115 == op) {
                this.id = buf.readUnsignedByte();
            } else if (121 == op) {
                this.secondarySpriteId = buf.readUnsignedShort();
            } else if (122 == op) {
                this.secondarySlot = buf.readUnsignedShort();
            } else if (op == 125) {
                // Each axis is a signed byte times 4, so the range is -512..508.
                this.primaryOffsetX = buf.readByte() << 2;
                this.primaryOffsetY = buf.readByte() << 2;
                this.primaryOffsetZ = buf.readByte() << 2;
            } else if (op == 126) {
                this.secondaryOffsetX = buf.readByte() << 2;
                this.secondaryOffsetY = buf.readByte() << 2;
                this.secondaryOffsetZ = buf.readByte() << 2;
            } else if (op == 127) {
                this.zoomBase = buf.readUnsignedByte();
                this.zoomLimit = buf.readUnsignedShort();
            } else if (128 == op) {
                this.colorA = buf.readUnsignedByte();
                this.colorB = buf.readUnsignedShort();
            } else if (129 == op) {
                this.colorC = buf.readUnsignedByte();
                this.colorD = buf.readUnsignedShort();
            } else if (op == 130) {
                this.tintA = buf.readUnsignedByte();
                this.tintB = buf.readUnsignedShort();
            } else if (132 == op) {
                int count = buf.readUnsignedByte();
                this.extraValues = new int[count];
                for (int i = 0; i < count; ++i) {
                    this.extraValues[i] = buf.readUnsignedShort();
                }
            } else if (134 == op) {
                this.effect = buf.readUnsignedByte();
            } else if (139 == op) {
                this.tertiarySpriteId = buf.readUnsignedShort();
            } else if (op == 140) {
                this.tertiarySlot = buf.readUnsignedShort();
            } else if (op >= 142 && op < 147) {
                if (this.altLimitsA == null) {
                    this.altLimitsA = new int[6];
                    Arrays.fill(this.altLimitsA, -1);
                }
                // The short cast sign-extends the 16-bit value, so 65535 is stored as -1, the same
                // as the fill value.
                this.altLimitsA[op - 142] = (short) buf.readUnsignedShort();
            } else if (op >= 150 && op < 155) {
                if (this.altLimitsB == null) {
                    this.altLimitsB = new int[5];
                    Arrays.fill(this.altLimitsB, -1);
                }
                this.altLimitsB[op - 150] = (short) buf.readUnsignedShort();
            } else if (161 == op) {
                // Ops 161-164 read and discard their payload so the stream stays aligned.
                buf.readUnsignedShort();
            } else if (162 == op) {
                buf.readUnsignedShort();
            } else if (163 == op) {
                buf.readUnsignedShort();
            } else if (164 == op) {
                buf.readCString(0);
            } else if (op == 165) {
                this.renderMode = 2;
            } else if (op == 242) {
                buf.readSmartNullable(0);
            } else if (op == 243) {
                buf.readSmartNullable(0);
            } else if (op == 244) {
                buf.readSmartNullable(0);
            } else if (op == 245) {
                buf.readSmartNullable(0);
            } else if (op == 246) {
                buf.readSmartNullable(0);
            } else if (op == 247) {
                buf.readSmartNullable(0);
            } else if (op == 248) {
                buf.readSmartNullable(0);
            } else if (249 == op) {
                // The table is created only on the first op 249, sized to a power of two from
                // count; later op 249 blocks add to the same table. Each entry is a type byte (1
                // for a string), a 3-byte key and then either a string or a 4-byte int.
                int count = buf.readUnsignedByte();
                if (this.params == null) {
                    int capacity = BufferPool.nextPowerOfTwo(count, (byte) 16);
                    this.params = new NodeHashTable2(capacity);
                }
                for (int i = 0; i < count; ++i) {
                    int isString = buf.readUnsignedByte() == 1 ? 1 : 0;
                    int code = buf.readMedium((byte) 15);
                    CacheNode node;
                    if (isString != 0) {
                        node = new ConstantValue(buf.readCString(-1208778402));
                    } else {
                        int value = buf.readInt(0);
                        // Remap legacy parameter keys and values.
                        if (code == 4329) {
                            code = 687;
                        } else if (code == 686) {
                            // Key 686 values are reduced by 14920, then either a name-specific
                            // override applies or the table lookup does. For example, raw 14925
                            // gives 5 and then SLOT_MAP[5] = 8; raw 14970 gives 50, which is past
                            // the table and stays 50.
                            value -= 14920;
                            if (value == 22 && this.name.contains(StringTable.instance.getString(7630))) {
                                value = 21;
                            } else if (value == 17 && this.name.equals(StringTable.instance.getString(7641))) {
                                value = 3;
                            } else if (value == 13 && (this.name.equals(StringTable.instance.getString(7655))
                                    || this.name.equals(StringTable.instance.getString(7662))
                                    || this.name.equals(StringTable.instance.getString(7676)))) {
                                value = 22;
                            } else if (value == 13 && (this.name.equals(StringTable.instance.getString(7693))
                                    || this.name.equals(StringTable.instance.getString(7706)))) {
                                value = 10;
                            } else if (value < SLOT_MAP.length) {
                                value = SLOT_MAP[value];
                            }
                        }
                        node = new IntNode(value);
                    }
                    // A repeated key in the stream adds another entry under the same key rather
                    // than going through a separate update path.
                    this.params.put(node, code);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7720) + ')');
        }
    }

    /**
     * Same as inheritFromFull, except that renderMode is not copied from def and the fifth label
     * is the textAlt string.
     */
    final void inheritFromAlt(ItemDef base, ItemDef def, int unused) {
        try {
            this.weight = 0;
            this.baseModelId = base.baseModelId;
            this.zoom2d = base.zoom2d;
            this.rotationX = base.rotationX;
            this.rotationY = base.rotationY;
            this.rotationZ = base.rotationZ;
            this.offsetX = base.offsetX;
            this.offsetY = base.offsetY;
            this.colorFrom = def.colorFrom;
            this.colorTo = def.colorTo;
            this.palette = def.palette;
            this.textureFrom = def.textureFrom;
            this.textureTo = def.textureTo;
            this.name = def.name;
            this.flagA = def.flagA;
            this.lightA = def.lightA;
            this.lightB = def.lightB;
            this.lightC = def.lightC;
            this.modelD = def.modelD;
            this.modelE = def.modelE;
            this.modelF = def.modelF;
            this.modelA = def.modelA;
            this.modelB = def.modelB;
            this.modelC = def.modelC;
            this.primaryOffsetX = def.primaryOffsetX;
            this.secondaryOffsetX = def.secondaryOffsetX;
            this.primaryOffsetY = def.primaryOffsetY;
            this.secondaryOffsetY = def.secondaryOffsetY;
            this.primaryOffsetZ = def.primaryOffsetZ;
            this.secondaryOffsetZ = def.secondaryOffsetZ;
            this.primaryModelA = def.primaryModelA;
            this.primaryModelB = def.primaryModelB;
            this.secondaryModelA = def.secondaryModelA;
            this.secondaryModelB = def.secondaryModelB;
            this.id = def.id;
            this.options = def.options;
            this.params = def.params;
            this.labels = new String[5];
            if (def.labels != null) {
                for (int i = 0; i < 4; ++i) {
                    this.labels[i] = def.labels[i];
                }
            }
            this.labels[4] = LocalizedText.textAlt.getText(this.store.textSource, -875414210);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7460) + ')');
        }
    }

    /**
     * Loads the one- or two-piece model for the secondary or primary pair. Template ids are used
     * when present, and a first id of -1 returns null. Unlike getModel, it applies no translation;
     * recolours and retextures follow the same template-first rule.
     */
    public final Model2 getSecondaryModel(boolean secondary, ModelTemplate template, int unused) {
        try {
            int idA;
            int idB;
            if (secondary) {
                if (template != null && template.extraPair != null) {
                    idA = template.extraPair[0];
                    idB = template.extraPair[1];
                } else {
                    idA = this.secondaryModelA;
                    idB = this.secondaryModelB;
                }
            } else if (template != null && template.xOffsets != null) {
                idA = template.xOffsets[0];
                idB = template.xOffsets[1];
            } else {
                idA = this.primaryModelA;
                idB = this.primaryModelB;
            }
            if (-1 == idA) {
                return null;
            }
            Model2 model = Model2.load(this.store.loader, idA, 0);
            if (model.version < 13) {
                model.shiftCoordinates(2);
            }
            if (-1 != idB) {
                Model2 second = Model2.load(this.store.loader, idB, 0);
                if (second.version < 13) {
                    second.shiftCoordinates(2);
                }
                Model2[] models = {model, second};
                model = new Model2(models, 2);
            }
            if (this.colorFrom != null) {
                short[] replacement;
                if (template != null && template.shortDataA != null) {
                    replacement = template.shortDataA;
                } else {
                    replacement = this.colorTo;
                }
                for (int i = 0; i < this.colorFrom.length; ++i) {
                    model.remapFaceColor(this.colorFrom[i], replacement[i]);
                }
            }
            if (this.textureFrom != null) {
                short[] texReplacement;
                if (template != null && template.shortDataB != null) {
                    texReplacement = template.shortDataB;
                } else {
                    texReplacement = this.textureTo;
                }
                for (int i = 0; i < this.textureFrom.length; ++i) {
                    model.remapFaceTexture(this.textureFrom[i], texReplacement[i]);
                }
            }
            return model;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15990) + ')');
        }
    }

    /**
     * Returns the string stored under id, or fallback when there is no table or no entry. An
     * integer entry at that key fails the cast, and the error is rethrown wrapped.
     */
    public final String getStringParam(int id, String fallback, short unused) {
        try {
            if (this.params == null) {
                return fallback;
            }
            ConstantValue node = (ConstantValue) this.params.find((long) id);
            if (node == null) {
                return fallback;
            }
            return (String) node.value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8277) + ')');
        }
    }

    /**
     * Sets -1 as the 'none' value for every model id, sprite, slot, light and tint field, 128 as
     * the neutral scale, and weight 1. Arrays, params, triggers, options and labels stay null
     * until decode or an inherit method sets them.
     */
    ItemDef() {
        this.renderMode = 0;
        this.sortOrder = -1;
        this.weight = 1;
        this.flagA = false;
        this.zoomLimit = -1;
        this.colorB = -1;
        this.colorD = -1;
        this.tintB = -1;
        this.zoomBase = -1;
        this.colorA = -1;
        this.colorC = -1;
        this.tintA = -1;
        this.lightA = -1;
        this.lightB = -1;
        this.lightC = -1;
        this.modelD = -1;
        this.modelE = -1;
        this.modelA = -1;
        this.modelH = -1;
        this.modelK = -1;
        this.modelI = -1;
        this.modelJ = -1;
        this.modelG = -1;
        this.modelL = -1;
        this.modelM = -1;
        this.modelB = -1;
        this.modelF = -1;
        this.modelC = -1;
        this.primaryOffsetX = 0;
        this.secondaryOffsetX = 0;
        this.primaryOffsetY = 0;
        this.secondaryOffsetY = 0;
        this.primaryOffsetZ = 0;
        this.secondaryOffsetZ = 0;
        this.primaryModelA = -1;
        this.primaryModelB = -1;
        this.secondaryModelA = -1;
        this.secondaryModelB = -1;
        this.primarySpriteId = -1;
        this.primarySlot = -1;
        this.secondarySpriteId = -1;
        this.secondarySlot = -1;
        this.scaleX = 128;
        this.scaleY = 128;
        this.scaleZ = 128;
        this.ambientOffset = 0;
        this.contrastOffset = 0;
        this.id = 0;
        this.flagB = false;
        this.contrast = 0;
        this.effect = 0;
        this.tertiarySpriteId = -1;
        this.tertiarySlot = -1;
        this.flagC = false;
    }

    /**
     * Called repeatedly: it eases the zoom toward its target, steps two focus values toward their
     * targets, runs the highlight countdown, and updates hover menus and enter/leave events for
     * the pending boxes at (x, y).
     */
    static final void updateCamera(int x, int y, int unused) {
        try {
            if (GameState.zoomCurrent < GameState.zoomTarget) {
                // Each call moves the zoom by 1/30 of its current value and clamps at the target.
                // For example, 300 toward 400 gives 310, then about 320.3. After every change the
                // step is zoomCurrent >> 1 and the mask table is rebuilt from it.
                GameState.zoomCurrent = (float) ((double) GameState.zoomCurrent + (double) GameState.zoomCurrent / 30.0);
                if (GameState.zoomCurrent > GameState.zoomTarget) {
                    GameState.zoomCurrent = GameState.zoomTarget;
                }
                ClearHelper.clear(65536);
                GameState.zoomStep = (int) GameState.zoomCurrent >> 1;
                GameState.cameraView = PingEventDispatcher.buildMaskTable(GameState.zoomStep, 818170582);
            } else if (GameState.zoomCurrent > GameState.zoomTarget) {
                GameState.zoomCurrent = (float) ((double) GameState.zoomCurrent - (double) GameState.zoomCurrent / 30.0);
                if (GameState.zoomCurrent < GameState.zoomTarget) {
                    GameState.zoomCurrent = GameState.zoomTarget;
                }
                ClearHelper.clear(65536);
                GameState.zoomStep = (int) GameState.zoomCurrent >> 1;
                GameState.cameraView = PingEventDispatcher.buildMaskTable(GameState.zoomStep, 1742182898);
            }
            if (GameState.focusIndex != -1 && -1 != GameState.activeMode) {
                // Differences other than exactly 2 are cut to an eighth by integer division. A
                // difference of 40 moves 5, and a difference of 7 moves 0, so the approach stops
                // within 7; once both steps are 0 the targets are reset to -1.
                int dx = GameState.focusIndex - ChatCommand.totalCount;
                if (dx < 2 || dx > 2) {
                    dx /= 8;
                }
                int dy = GameState.activeMode - ConfigDefinition.currentMode;
                if (dy < 2 || dy > 2) {
                    dy /= 8;
                }
                ChatCommand.totalCount = dx + ChatCommand.totalCount;
                ConfigDefinition.currentMode = dy + ConfigDefinition.currentMode;
                if (dx == 0 && dy == 0) {
                    GameState.focusIndex = -1;
                    GameState.activeMode = -1;
                }
                ClearHelper.clear(65536);
            }
            if (ModelRenderer.frameSelection > 0) {
                // Each call counts frameIndex down. Each time it reaches 0, one frameSelection
                // count is retired and the counter restarts at 100.
                --ActionRouter.highlightFadeCounter;
                if (ActionRouter.highlightFadeCounter == 0) {
                    --ModelRenderer.frameSelection;
                    ActionRouter.highlightFadeCounter = 100;
                }
            } else {
                // With no frame selections left, the hover slot and last size are reset to -1.
                GameState.hoverSlot = -1;
                GameState.lastSize = -1;
            }
            if (!GameState.pendingFlag || Socket2.pending == null) {
                return;
            }
            BoundingBox box = (BoundingBox) Socket2.pending.peekFirst(1766612795);
            // Each box whose owner definition has options adds them from index 4 down to 0. Option
            // i gets action code 1008 + i, so options[4] uses 1012.
            while (box != null) {
                ObjectDefinition4 def = TileKey.keyCache.get(box.owner.defaultValue, -1186797555);
                if (box.contains(x, y, (byte) 19)) {
                    if (def.options != null) {
                        if (def.options[4] != null) {
                            OpcodeHandlers3.addMenuOption(def.options[4], def.displayName, -1, 1012, -1, box.owner.defaultValue, def.categoryId, 0, true, false, box.owner.defaultValue, false, -1324353170);
                        }
                        if (def.options[3] != null) {
                            OpcodeHandlers3.addMenuOption(def.options[3], def.displayName, -1, 1011, -1, box.owner.defaultValue, def.categoryId, 0, true, false, box.owner.defaultValue, false, -1509752920);
                        }
                        if (def.options[2] != null) {
                            OpcodeHandlers3.addMenuOption(def.options[2], def.displayName, -1, 1010, -1, box.owner.defaultValue, def.categoryId, 0, true, false, box.owner.defaultValue, false, -1074248386);
                        }
                        if (def.options[1] != null) {
                            OpcodeHandlers3.addMenuOption(def.options[1], def.displayName, -1, 1009, -1, box.owner.defaultValue, def.categoryId, 0, true, false, box.owner.defaultValue, false, -1424985903);
                        }
                        if (def.options[0] != null) {
                            OpcodeHandlers3.addMenuOption(def.options[0], def.displayName, -1, 1008, -1, box.owner.defaultValue, def.categoryId, 0, true, false, box.owner.defaultValue, false, -2019134484);
                        }
                    }
                    // On entering a box, this posts typeFifteen. Because owner.enabled is then true,
                    // typeSeventeen is posted in the same call. Later calls inside the box post
                    // only typeSeventeen.
                    if (!box.owner.enabled) {
                        box.owner.enabled = true;
                        EventQueue2.post(ClientType.typeFifteen, box.owner.defaultValue, def.categoryId, 20917601);
                    }
                    if (box.owner.enabled) {
                        EventQueue2.post(ClientType.typeSeventeen, box.owner.defaultValue, def.categoryId, -1586023399);
                    }
                } else if (box.owner.enabled) {
                    // Leaving the box clears owner.enabled and posts typeSixteen once.
                    box.owner.enabled = false;
                    EventQueue2.post(ClientType.typeSixteen, box.owner.defaultValue, def.categoryId, -1187185253);
                }
                box = (BoundingBox) Socket2.pending.next(49146);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13474) + ')');
        }
    }

    /**
     * Measures draw rate for the model in NodeHashTable2.defaultValue.slot, returning 1 when that
     * slot is -1. If the toggle does not match id, it shows a window and returns -1 unless the
     * toggle then matches. It then draws up to 500 rounds of the mesh until duration has passed
     * and returns draws times 1000 divided by the elapsed Clock.now difference. Any Throwable in
     * the drawing part, including division by a zero elapsed time, prints the trace and returns
     * -1.
     */
    public static final int runBenchmark(int id, int duration, int guard) {
        try {
            if (NodeHashTable2.defaultValue.slot == -1) {
                return 1;
            }
            if (id != IntState.owner2.togglePrimary.getCurrentValue(-2106508116)) {
                DefinitionReader.showWindow(id, LocalizedText.textMain.getText(SynthTone.sharedPatch, -875414210), true, (byte) 53);
                if (IntState.owner2.togglePrimary.getCurrentValue(-1001808225) != id) {
                    return -1;
                }
            }
            try {
                Dimension size = RenderSurfaceBase.sharedCanvas.getSize();
                ScriptExecutor2.drawTextBox(LocalizedText.textMain.getText(SynthTone.sharedPatch, -875414210), true,
                        LocDefinition.caches, ObjectFlags2.owner, TimeWidget.metrics, (byte) 5);
                Model2 model = Model2.load(ChecksumKey.logger, NodeHashTable2.defaultValue.slot, 0);
                long start = Clock.now((byte) 1);
                LocDefinition.caches.beginFrame();
                Client2.camera.setTranslation(0.0f, 256.0f, 0.0f);
                LocDefinition.caches.setViewMatrix(Client2.camera);
                Matrix4 matrix = LocDefinition.caches.getModelMatrix();
                matrix.setFrustum(size.width / 2, size.height / 2, 512.0f, 512.0f, Client2.world.getBufferLimit((byte) -121), Client2.world.getBufferSize(1789119116), size.width, size.height);
                LocDefinition.caches.setMatrixState(matrix);
                LocDefinition.caches.setGamma(1.0f);
                LocDefinition.caches.setSunLight(16777215, 0.5f, 0.5f, 20.0f, -50.0f, 30.0f);
                Renderer2 mesh = LocDefinition.caches.createMeshInstance(model, 2048, 64, 64, 768);
                int count = 0;
                // Each round draws a triangle of 136 instances (rows of 16 down to 1). Row step
                // sits at depth (step + 1) * 512, with copies 512 apart centred on x = 0; for
                // example, step 2 puts copies at -512, 0 and 512.
                drawLoop: for (int rounds = 0; rounds < 500; ++rounds) {
                    LocDefinition.caches.setOffset(3, 0);
                    int step = 15;
                    while (step >= 0) {
                        for (int k = 0; k <= step; ++k) {
                            Client2.tmpTransform.setTranslation((int) (512.0f * ((float) k - (float) step / 2.0f)), 0.0f, (1 + step) * 512);
                            mesh.bindSource(Client2.tmpTransform, null, 0);
                            ++count;
                            if (Clock.now((byte) 1) - start >= duration) {
                                if (guard >= 1017103058) {
                                    throw new IllegalStateException();
                                }
                                break drawLoop;
                            }
                        }
                        --step;
                    }
                }
                LocDefinition.caches.endFrame();
                // For example, 13600 draws over 2000 elapsed units gives 13600 * 1000 / 2000 =
                // 6800.
                long rate = count * 1000 / (Clock.now((byte) 1) - start);
                LocDefinition.caches.setOffset(3, 0);
                return (int) rate;
            } catch (Throwable ex) {
                ex.printStackTrace();
                return -1;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(21246) + ')');
        }
    }
}
