/*
 * Draws a scene object from up to three item definitions, each with its own colour: primary
 * always, secondary and tertiary when not -1. getSlotAt first shifts the object vertically to any
 * region or detail height under its cell. When nothing raises it, getSlotAt tilts it to the
 * terrain instead. It then binds each model into its own item slot, recording the largest index
 * and whether any model loaded. getExtraOffset and tryAddAt consult the same three models for
 * priority and picking. Sway and animation timing are drawn at random once, at construction.
 */
package unnamed;

public class SceneObject4 extends AbstractSceneObject {

    public int primaryModel;
    public int secondaryModel;
    public int tertiaryModel;
    public int primaryColour;
    public int secondaryColour;
    public int tertiaryColour;
    int animRate;
    int animOffset;
    /**
     * Largest getIndex among the models bound by the last getSlotAt, 0 before the first call. It
     * also sets the size of the terrain sampling square on the next call.
     */
    int renderHeight;
    /**
     * True when at least one model bound by the last getSlotAt reported loaded; read through
     * hasFlagShort.
     */
    boolean drawn;
    int swayAmount;
    int animSpeed;
    /**
     * Vertical shift already applied to the position for ground height. getSlotAt moves the object
     * only by the change in it.
     */
    public int yOffset;

    public SceneObject4(CollisionGrid grid, int x, int y, int z, int level, int plane) {
        super(grid, x, y, z, level, plane);
        this.secondaryModel = -1;
        this.tertiaryModel = -1;
        this.yOffset = 0;
        this.renderHeight = 0;
        this.drawn = false;
        // Three item slots: index 0 for the primary model, 1 for the secondary and 2 for the
        // tertiary.
        this.allocateItems(3, -2110276499);
        this.randomize(-1068420966);
    }

    @Override
    final SceneRenderer getSlotAt(RasterContext canvas, int dummy) {
        try {
            Vector32 position = Vector32.obtain(this.getTransform().transform);

            // Shifting by 9 turns world coordinates into cells of 512 units, e.g. x 1300 gives
            // cell 2.
            PoolNode regionNode = this.levelData.findRegion(this.level, (int) position.x >> 9, (int) position.z >> 9, -583169676);
            SceneObject object = this.levelData.findDetail(this.level, (int) position.x >> 9, (int) position.z >> 9, (byte) 55);
            int height = 0;

            // A region contributes only when its payload sets blocksFlag. A detail object then
            // wins if its negated height is lower, so height ends as the smaller of the region
            // height and the negated detail height.
            if (regionNode != null && regionNode.payload.blocksFlag) {
                height = regionNode.payload.getHeightAt(1951240662);
            }

            if (object != null && object.height > -height) {
                height = -object.height;
            }

            // Only the change from the previous yOffset is applied, so repeated calls do not
            // stack. With yOffset 0 and height -40, y moves by -40, and a later call with the same
            // height moves nothing.
            if (this.yOffset != height) {
                position.y = position.y + (float) (height - this.yOffset);
                this.setPosition(position);
                this.yOffset = height;
            }

            AffineMatrix matrix = canvas.getViewport();
            matrix.setIdentity();

            // Terrain tilt applies only while no region or detail height has shifted the object.
            if (this.yOffset == 0) {
                int zeroX = 0;
                int zeroY = 0;
                int zeroZ = 0;
                TerrainHeightMap heightMap = this.levelData.heightMaps[this.plane];
                // Samples the four corners of a square of side 2 * renderHeight around the
                // position. On the first call renderHeight is 0, so all four samples fall on the
                // centre and no rotation is applied.
                int sizeX = this.renderHeight << 1;
                int sizeZ = sizeX;
                int dx1 = -sizeX / 2;
                int dz1 = -sizeZ / 2;
                int h1 = heightMap.sampleHeight(dx1 + (int) position.x, (int) position.z + dz1, -1982900642);
                int dx2 = sizeX / 2;
                int dz2 = -sizeZ / 2;
                int h2 = heightMap.sampleHeight((int) position.x + dx2, dz2 + (int) position.z, -1725399320);
                int dx3 = -sizeX / 2;
                int dz3 = sizeZ / 2;
                int h3 = heightMap.sampleHeight((int) position.x + dx3, (int) position.z + dz3, -1471266970);
                int dx4 = sizeX / 2;
                int dz4 = sizeZ / 2;
                int h4 = heightMap.sampleHeight(dx4 + (int) position.x, dz4 + (int) position.z, -1424760570);
                // Edge minima: front is h1, h2 on the negative z side, back is h3, h4, left is h1,
                // h3, and right is h2, h4.
                int minFront = h1 < h2 ? h1 : h2;
                int minBack = h3 < h4 ? h3 : h4;
                int minRight = h2 < h4 ? h2 : h4;
                int minLeft = h1 < h3 ? h1 : h3;
                int angle;
                int heightDelta;

                // tilt the model to follow the terrain slope
                if (sizeZ != 0) {
                    // Masking with 0x3fff keeps the angle in 0..16383, so a negative slope wraps
                    // to a large value rather than staying negative. A level edge gives 0 and
                    // skips the rotation.
                    angle = (int) (Math.atan2(minFront - minBack, sizeZ) * 2607.5945876176133) & 0x3fff;

                    if (angle != 0) {
                        matrix.rotate(1.0F, 0.0F, 0.0F, TrigTable.toRadians(angle));
                    }
                }

                if (sizeX != 0) {
                    angle = (int) (Math.atan2(minLeft - minRight, sizeX) * 2607.5945876176133) & 0x3fff;

                    if (angle != 0) {
                        matrix.rotate(0.0F, 0.0F, 1.0F, TrigTable.toRadians(-angle));
                    }
                }

                // Takes the lower of the two diagonal sums, halves it and subtracts y. Corners 10,
                // 20, 30, 60 give min(70, 50) = 50, so the level is 25 minus y.
                heightDelta = h1 + h4;

                if (h2 + h3 < heightDelta) {
                    heightDelta = h3 + h2;
                }

                heightDelta = (heightDelta >> 1) - (int) position.y;

                if (heightDelta != 0) {
                    matrix.translate(0.0F, (float) heightDelta, 0.0F);
                }
            }

            position.release();
            Vector32 placed = this.getTransform().transform;
            // Offsets y by -10, the same value getHeightAt returns and tryAddAt applies.
            matrix.translate(placed.x, placed.y - 10.0F, placed.z);
            // The returned object comes from IntCache.obtainPooled; the models are bound to
            // itemSlots, not to it.
            SceneRenderer renderable = IntCache.obtainPooled(true, 2098850781);
            // Cleared before binding so both values reflect only the models bound in this call.
            this.drawn = false;
            this.renderHeight = 0;

            // Binds tertiary, secondary, then primary into slots 2, 1, 0, with renderHeight
            // keeping the largest getIndex. A null renderer leaves its slot unbound and changes
            // neither field.
            if (this.tertiaryModel != -1) {
                Renderer2 renderer = RenderHost.platform.getDefinition(this.tertiaryModel).buildRenderable(canvas, 526336, this.tertiaryColour, null, null, this.swayAmount, this.animRate, this.animSpeed, this.animOffset, 1919430109);

                if (renderer != null) {
                    renderer.bindSource(matrix, this.itemSlots[2], 0);
                    this.drawn |= renderer.isLoaded();
                    this.renderHeight = renderer.getIndex();
                }
            }

            if (-1 != this.secondaryModel) {
                Renderer2 renderer = RenderHost.platform.getDefinition(this.secondaryModel).buildRenderable(canvas, 526336, this.secondaryColour, null, null, this.swayAmount, this.animRate, this.animSpeed, this.animOffset, 1944203535);

                if (renderer != null) {
                    renderer.bindSource(matrix, this.itemSlots[1], 0);
                    this.drawn |= renderer.isLoaded();

                    if (renderer.getIndex() > this.renderHeight) {
                        this.renderHeight = renderer.getIndex();
                    }
                }
            }

            Renderer2 renderer = RenderHost.platform.getDefinition(this.primaryModel).buildRenderable(canvas, 526336, this.primaryColour, null, null, this.swayAmount, this.animRate, this.animSpeed, this.animOffset, 1623001467);

            if (renderer != null) {
                renderer.bindSource(matrix, this.itemSlots[0], 0);
                this.drawn |= renderer.isLoaded();

                if (renderer.getIndex() > this.renderHeight) {
                    this.renderHeight = renderer.getIndex();
                }
            }

            return renderable;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14883) + ')');
        }
    }

    /**
     * Each instance gets swayAmount 32..35, animRate 3..4 and animSpeed 16..18. animOffset is 0..9
     * when the detail option reads 1, otherwise 0..19.
     */
    private final void randomize(int dummy) {
        try {
            this.swayAmount = 32 + (int) (Math.random() * 4.0);
            this.animRate = 3 + (int) (Math.random() * 2.0);
            this.animSpeed = 16 + (int) (Math.random() * 3.0);

            if (IntState.owner2.detailOption.readOption(1941334276) == 1) {
                this.animOffset = (int) (Math.random() * 10.0);
            } else {
                this.animOffset = (int) (Math.random() * 20.0);
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(23735) + ')');
        }
    }

    @Override
    final boolean hasFlagShort(short dummy) {
        try {
            return this.drawn;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(23594) + ')');
        }
    }

    @Override
    public final Bounds getRenderable(RasterContext canvas, byte dummy) {
        return null;
    }

    @Override
    final void removeFrom(RasterContext canvas, int dummy) {
    }

    /**
     * Tests primary, secondary, then tertiary and stops at the first hit, skipping any model set
     * to -1. Models are built with zero sway and timing, and the matrix is loaded from the
     * transform without the terrain tilt that getSlotAt applies.
     */
    @Override
    final boolean tryAddAt(RasterContext canvas, int x, int y, byte dummy) {
        try {
            AffineMatrix matrix = canvas.getViewport();
            matrix.load(this.getTransform());
            matrix.translate(0.0F, -10.0F, 0.0F);
            Renderer2 renderer = RenderHost.platform.getDefinition(this.primaryModel).buildRenderable(canvas, 131072, this.primaryColour, null, null, 0, 0, 0, 0, 1524116625);

            if (renderer != null && renderer.pick(x, y, matrix, true, 0)) {
                return true;
            } else if (-1 != this.secondaryModel && (renderer = RenderHost.platform.getDefinition(this.secondaryModel).buildRenderable(canvas, 131072, this.secondaryColour, null, null, 0, 0, 0, 0, 1865340976)) != null && renderer.pick(x, y, matrix, true, 0)) {
                return true;
            } else if (this.tertiaryModel == -1) {
                return false;
            } else {
                renderer = RenderHost.platform.getDefinition(this.tertiaryModel).buildRenderable(canvas, 131072, this.tertiaryColour, null, null, 0, 0, 0, 0, 1786172187);
                return renderer != null && renderer.pick(x, y, matrix, true, 0);
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-13332) + ')');
        }
    }

    /**
     * getHeightAt is fixed at -10, so this returns yOffset + 10; yOffset -40 gives -30.
     */
    @Override
    public final int getNegHeight(byte dummy) {
        try {
            return this.yOffset - this.getHeightAt(1951240662);
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(17892) + ')');
        }
    }

    @Override
    public final int getHeightAt(int dummy) {
        return -10;
    }

    @Override
    final boolean isReady(byte dummy) {
        return false;
    }

    /**
     * Returns the largest priority among the models present. The primary is always consulted; the
     * others only when not -1.
     */
    @Override
    final int getExtraOffset(byte dummy) {
        try {
            int priority = RenderHost.platform.getDefinition(this.primaryModel).priority;

            if (this.secondaryModel != -1) {
                ItemDef definition = RenderHost.platform.getDefinition(this.secondaryModel);

                if (definition.priority > priority) {
                    priority = definition.priority;
                }
            }

            if (-1 != this.tertiaryModel) {
                ItemDef definition = RenderHost.platform.getDefinition(this.tertiaryModel);

                if (definition.priority > priority) {
                    priority = definition.priority;
                }
            }

            return priority;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-13259) + ')');
        }
    }
}
