/*
 * Scene object that wraps one model built from a definition its owner loads by id. The constructor
 * builds the model, keeps any collision clip from that build as pendingModel, and copies and tints
 * the model as its flags require. attach and flushModel add or remove a clip in the level data by
 * the same path, and the clip from construction goes to whichever of them runs first. Picking,
 * bounds and render slots reuse the stored model or build one on demand. The StreamReader methods
 * report the opcode, level and sprite id.
 */
package unnamed;

public class SceneModel extends SceneObject implements StreamReader {

    /**
     * Passed in at construction, this adds flag 65536 to the model and is cleared by resetState.
     */
    boolean visible;
    Renderer2 model;
    /**
     * Holds the clip produced by the constructor's build; it is used once by attach or flushModel
     * and then set to null.
     */
    InterpreterOps pendingModel;
    /**
     * Definition id, passed to owner.loadModel again on every rebuild.
     */
    int spriteId;
    /**
     * When set, heights come from the alternate maps, and both animation and interactivity are
     * off.
     */
    boolean inverted;
    byte level;
    ResourceCache2 owner;
    /**
     * True for a definition with a nonzero animation id that is not inverted; it selects the
     * pooled renderer in getSlotAt.
     */
    boolean hasAnimation;
    /**
     * Bounds built on the first getRenderable call and returned unchanged from then on.
     */
    Bounds cachedSprite;
    /**
     * Decides whether attach and flushModel rebuild a clip; hasFlag also reports it.
     */
    boolean interactive;

    @Override
    public final Bounds getRenderable(RasterContext canvas, byte dummy) {
        try {
            Vector32 position = this.getTransform().transform;
            // Built once from the truncated position at that moment. If getSceneModel returns
            // null, that null is passed to createTileEntry.
            if (this.cachedSprite == null) {
                this.cachedSprite = TileKey2.createTileEntry((int) position.x, (int) position.y, (int) position.z, this.getSceneModel(canvas, 0, (byte) 68), 2029931481);
            }

            return this.cachedSprite;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14448) + ')');
        }
    }

    @Override
    public final int getHeightAt(int dummy) {
        try {
            // Gives the model's minimum Y, or 0 when there is no model.
            return this.model != null ? this.model.getMinY() : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8390) + ')');
        }
    }

    private final Renderer2 getSceneModel(RasterContext canvas, int flags, byte dummy) {
        try {
            if (this.model != null) {
                // The stored model is returned only when the sample is 0. Otherwise a new model is
                // built on every call and is not stored.
                int sample = canvas.sampleDepth(this.model.getState(), flags);
                if (sample == 0) {
                    return this.model;
                }
            }

            // withClip is false here, and only the model half of the pair is used.
            ObjectPair pair = this.buildModel(canvas, flags, false, -1886813239);
            if (pair == null) {
                return null;
            } else {
                return (Renderer2) pair.first;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14441) + ')');
        }
    }

    private final ObjectPair buildModel(RasterContext canvas, int flags, boolean withClip, int dummy) {
        try {
            CharClassifier def = this.owner.loadModel(this.spriteId);
            TerrainHeightMap heights;
            TerrainHeightMap upperHeights;
            // An inverted object uses the alternate map for its plane, with ground map 0 as the
            // one above.
            if (this.inverted) {
                heights = this.levelData.altHeightMaps[this.plane];
                upperHeights = this.levelData.heightMaps[0];
            } else {
                heights = this.levelData.heightMaps[this.plane];
                // Plane 3 has no map above it. For example, plane 1 uses maps 1 and 2.
                if (this.plane < 3) {
                    upperHeights = this.levelData.heightMaps[this.plane + 1];
                } else {
                    upperHeights = null;
                }
            }

            Vector32 position = this.getTransform().transform;
            // This opcode is the same value that readInt reports.
            return def.createModel(canvas, flags, ValueType2.EXTRA_OP.opcode, this.level, heights, upperHeights, (int) position.x, (int) position.y, (int) position.z, withClip, null, -474476261);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24594) + ')');
        }
    }

    @Override
    final void removeFrom(RasterContext canvas, int dummy) {
    }

    @Override
    final boolean tryAddAt(RasterContext canvas, int x, int y, byte dummy) {
        try {
            // The model is built with flag 131072 unless the stored one passes the depth check;
            // the screen point is then hit-tested against the current matrix.
            Renderer2 mesh = this.getSceneModel(canvas, 131072, (byte) 22);
            if (mesh == null) {
                return false;
            } else {
                return mesh.pick(x, y, this.getMatrix(), false, 0);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13317) + ')');
        }
    }

    @Override
    final boolean hasFlagInt(int dummy) {
        try {
            return this.visible;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24121) + ')');
        }
    }

    @Override
    final void linkNeighbor(RasterContext canvas, SceneLocation other, int offsetX, int offsetY, int offsetZ, boolean blend, int dummy) {
        try {
            // Links only to another SceneModel, and only when both have a model; the offsets and
            // blend go to copyFrom.
            if (other instanceof SceneModel) {
                SceneModel neighbor = (SceneModel) other;
                if (this.model != null && neighbor.model != null) {
                    this.model.copyFrom(neighbor.model, offsetX, offsetY, offsetZ, blend);
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23997) + ')');
        }
    }

    @Override
    final void resetState(byte dummy) {
        try {
            this.visible = false;
            if (this.model != null) {
                // & -65537 clears only bit 65536, the visible flag added in the constructor. For
                // example, 591872 becomes 526336.
                this.model.setLighting(this.model.getState() & -65537);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23930) + ')');
        }
    }

    @Override
    public final int readInt(int dummy) {
        try {
            // Always returns the EXTRA_OP opcode that buildModel passes to createModel.
            return ValueType2.EXTRA_OP.opcode;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23408) + ')');
        }
    }

    @Override
    public final int readShort(short dummy) {
        try {
            // The level is stored as a byte, so a constructor value from 128 to 255 comes back
            // negative.
            return this.level;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23366) + ')');
        }
    }

    @Override
    public final void reset(byte dummy) {
        try {
            if (this.model != null) {
                this.model.refresh();
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14631) + ')');
        }
    }

    @Override
    public final boolean hasFlag(int dummy) {
        try {
            return this.interactive;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24601) + ')');
        }
    }

    @Override
    public final void attach(RasterContext canvas, int dummy) {
        try {
            InterpreterOps clip = null;
            // The clip from construction is used once and then dropped. Later calls rebuild it,
            // and only for interactive objects. A non-interactive object with none pending adds
            // nothing.
            if (this.pendingModel == null && this.interactive) {
                // The model half of this rebuild is discarded; only the clip is kept.
                ObjectPair pair = this.buildModel(canvas, 262144, true, -1850458180);
                clip = (InterpreterOps) (pair != null ? pair.second : null);
            } else {
                clip = this.pendingModel;
                this.pendingModel = null;
            }

            Vector32 position = this.getTransform().transform;
            if (clip != null) {
                // The clip is placed at the x and z position on this plane; the height y is not
                // used.
                this.levelData.addClip(clip, this.plane, (int) position.x, (int) position.z, null, 174451452);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12621) + ')');
        }
    }

    public SceneModel(CollisionGrid region, RasterContext canvas, ResourceCache2 owner, CharClassifier def, int startX, int startY, int posX, int posY, int posZ, boolean inverted, int level, boolean visible) {
        // The definition's tileSize goes to the superclass together with the position and the
        // start tile.
        super(region, posX, posY, posZ, startX, startY, def.tileSize);
        this.owner = owner;
        this.spriteId = def.id;
        this.inverted = inverted;
        this.level = (byte) level;
        this.hasAnimation = def.animationId != 0 && !this.inverted;
        this.visible = visible;
        // All four conditions must hold: a double-buffered canvas, a shadow-casting definition,
        // not inverted, and a nonzero config value.
        this.interactive = canvas.isDoubleBuffered() && def.castsShadow && !this.inverted && IntState.owner2.config.getValue(-1930969884) != 0;
        // Flags start at 2048, add 65536 when visible and 524288 when tinted (hasTint). Example: visible
        // and tinted gives 591872.
        int flags = 2048;
        if (this.visible) {
            flags |= 65536;
        }

        if (def.hasTint) {
            flags |= 524288;
        }

        // withClip follows interactive, and the clip half of the pair is held as pendingModel for
        // the first attach or flushModel.
        ObjectPair pair = this.buildModel(canvas, flags, this.interactive, -2037171144);
        if (pair != null) {
            this.model = (Renderer2) pair.first;
            this.pendingModel = (InterpreterOps) pair.second;
            // A child model is made when visible or tinted. The scene tint applies only to
            // tinted definitions.
            if (this.visible || def.hasTint) {
                // The copy is made with the same flags as the original build.
                this.model = this.model.copy((byte) 0, flags, false);
                if (def.hasTint) {
                    Client constants = Client2.world.getViewport(-1945230052);
                    // Applies the world viewport's hue, saturation, lightness and amount to the
                    // copy.
                    this.model.fillRect(constants.hue, constants.saturation, constants.lightness, constants.amount);
                }
            }
        }

        // Allocates one item slot, which getSlotAt binds the model to as slot 0.
        this.allocateItems(1, -105360757);
    }

    @Override
    final SceneRenderer getSlotAt(RasterContext canvas, int dummy) {
        try {
            if (this.model == null) {
                return null;
            } else {
                AffineMatrix transform = this.getMatrix();
                // hasAnimation chooses which kind of pooled renderer is obtained.
                SceneRenderer renderer = IntCache.obtainPooled(this.hasAnimation, 2139686110);
                this.model.bindSource(transform, this.itemSlots[0], 0);
                return renderer;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14792) + ')');
        }
    }

    public final void flushModel(RasterContext canvas, int dummy) {
        try {
            InterpreterOps clip = null;
            // Must take the same clip path as attach so that linking and unlinking match. A
            // pending clip from construction is used once and then cleared.
            if (this.pendingModel == null && this.interactive) {
                ObjectPair pair = this.buildModel(canvas, 262144, true, -2121821591);
                clip = (InterpreterOps) (pair != null ? pair.second : null);
            } else {
                clip = this.pendingModel;
                this.pendingModel = null;
            }

            Vector32 position = this.getTransform().transform;
            if (clip != null) {
                // Removes the clip at the same plane and x, z position that attach uses.
                this.levelData.removeClip(clip, this.plane, (int) position.x, (int) position.z, null, -412237236);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24588) + ')');
        }
    }

    @Override
    public final int readByte(byte dummy) {
        try {
            // Returns the full int sprite id.
            return this.spriteId;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23444) + ')');
        }
    }

    @Override
    final boolean hasFlagShort(short dummy) {
        try {
            if (this.model == null) {
                return false;
            } else {
                // hasFlagShort reports false without a model; otherwise it reports whether the
                // model is loaded.
                return this.model.isLoaded();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23609) + ')');
        }
    }

    @Override
    final boolean isReady(byte dummy) {
        try {
            if (this.model == null) {
                // With no model there is nothing pending, so isReady reports true.
                return true;
            } else {
                return !this.model.isDirty();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23667) + ')');
        }
    }

    static final void arrayLoad(ScriptVm state, int dummy) {
        try {
            // The array id is the current instruction's operand, read from the constant pool; pc
            // is not advanced here.
            int arrayId = state.constantPool[state.pc];
            int index = state.intStack[--state.intSp];
            // intTemps[arrayId] bounds the index. With intTemps[2] = 5, index 4 reads
            // intTables[2][4], while 5 or -1 throws and is wrapped below.
            if (index < 0 || index >= state.intTemps[arrayId]) {
                throw new RuntimeException();
            }

            state.intStack[state.intSp++] = state.intTables[arrayId][index];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17573) + ')');
        }
    }
}
