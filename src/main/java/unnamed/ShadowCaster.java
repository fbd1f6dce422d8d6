/*
 * Keeps a software occlusion buffer for a tile map. Wall, floor and merged edge quads act as
 * occluders: the ones that pass a per-frame visibility and distance filter are drawn into a depth
 * buffer at a third of screen resolution, and the code then answers whether tiles, walls, boxes
 * and areas are covered by them. Edges enter through addTileEdge and addFloorSegment. Diagonal
 * edges become segments at once, while straight edges are stored on ground tiles and merged into
 * long runs by rebuildSegments. update must run each frame before any query, because it sets the
 * shared static viewer, refills the buffer and resets writtenCount. Queries project their shapes
 * through projectPoint and pass triangles to the rasterizer, and isTileVisible caches its per-tile
 * answer, stamped with frameId, for the other queries to reuse.
 */
package unnamed;

/**
 * Segment vertices are read back as primaryValues, secondaryValues and tertiaryValues, which
 * projectVertex treats as x, y and z. Wall quads are built in the order bottom-start, bottom-end,
 * top-end, top-start.
 */
public class ShadowCaster {
    /**
     * Diagonal edge quads that addTileEdge creates directly for types 8 and 16. The array is fixed
     * at 1027 slots, and wallCount is the number in use.
     */
    PixelLayout[] wallSegments;
    int wallCount;
    /**
     * Quads added by addFloorSegment, held in a fixed array of 535 slots.
     */
    PixelLayout[] floorSegments;
    int floorCount;
    /**
     * Becomes true after the first rebuild. From then on, each straight-edge change in addTileEdge
     * triggers an immediate rebuild.
     */
    boolean built;
    /**
     * Merged runs of straight edges from rebuildSegments, which clears this array and refills it
     * from index 0 (up to 2045) each time it runs.
     */
    PixelLayout[] mergedSegments;
    int mergedCount;
    /**
     * Created only when hasCaster is true. update, isTileVisible, isWallVisible, isTileBoxVisible
     * and isAreaVisible check hasCaster before reaching it.
     */
    Rasterizer rasterizer;
    /**
     * Scratch output of projectPoint: screen x and y divided by 3, then depth. Each projection
     * overwrites it, so callers copy the values out before projecting the next point.
     */
    float[] projected;
    /**
     * Receives two values from viewer.getOrigin, and update divides each by 3 to size the depth
     * buffer.
     */
    int[] viewPoint;
    /**
     * Static, so it is shared by every instance. update and collectVisibleSegment assign it and
     * projectPoint reads it, so queries depend on update having set it.
     */
    static RasterContext viewer;
    static int minLevel = 102;
    static float scale = 3.0f;

    /**
     * Occluders accepted by collectVisibleSegment this frame, each holding its own projected
     * vertices. The array has 1045 slots.
     */
    PixelLayout[] visibleSegments;

    int visibleCount;
    /**
     * Holds cachedWidth by cachedHeight ints. It is reallocated only when that size changes and is
     * filled with Integer.MAX_VALUE before occluders are drawn.
     */
    int[] depthBuffer;
    /**
     * Starts at the map's tile size. A type 1 or 2 wall whose plane lies nearer than this to the
     * camera is not used as an occluder, and neither is a diagonal that is this near on both axes.
     */
    int maxDistance;
    int cachedWidth;
    int cachedHeight;
    /**
     * One frame stamp per level and tile corner, sized width+1 by length+1. frameId or -frameId
     * records this frame's answer, and any other value means the tile has not been tested this
     * frame.
     */
    int[][][] cache;

    /**
     * False when the map's toolkit is a NoOcclusionToolkit. In that case every query returns false
     * and update only resets visibleCount.
     */
    public boolean hasCaster = true;

    /**
     * When true, update marks the map profiler at its start and at its end.
     */
    boolean profiling;
    /**
     * Runtime switch that update and each query check together with hasCaster.
     */
    boolean enabled;

    CollisionGrid map;

    /**
     * Optional parallel arrays indexed by clip slot: a limit on secondaryValues plus bounds on
     * primaryValues (clipMinX/clipMaxX) and tertiaryValues (clipMinY/clipMaxY). When clipLimit is
     * non-null, collectVisibleSegment drops segments at or above the given layer that reach into
     * an active slot.
     */
    int[] clipLimit;
    int[] clipMinX;
    int[] clipMaxX;
    int[] clipMinY;
    int[] clipMaxY;

    int tileSize;

    /**
     * Projects the three corners in order and returns false as soon as one fails the near-plane
     * test, so a triangle crossing the camera plane is never reported as covered. Each projection
     * overwrites projected, so the screen values are copied into locals first. The rasterizer
     * receives the y values, then x, then depth, and its result is returned unchanged; the frame
     * cache treats true as hidden.
     */
    final boolean isTriplesVisible(int x1, int y1, int z1, int x2, int y2, int z2, int x3, int y3, int z3) {
        if (!this.projectPoint(x1, y1, z1))
            return false;
        int sx1 = (int) this.projected[0];
        int sy1 = (int) this.projected[1];
        int sz1 = (int) this.projected[2];
        if (!this.projectPoint(x2, y2, z2))
            return false;
        int sx2 = (int) this.projected[0];
        int sy2 = (int) this.projected[1];
        int sz2 = (int) this.projected[2];
        if (!this.projectPoint(x3, y3, z3))
            return false;
        int sx3 = (int) this.projected[0];
        int sy3 = (int) this.projected[1];
        int sz3 = (int) this.projected[2];
        return this.rasterizer.rasterizeTriangle(sy1, sy2, sy3, sx1, sx2, sx3, sz1, sz2, sz3);
    }

    /**
     * Types 8 and 16 become a diagonal wall quad straight away. Any other type is stored on the
     * ground tile at level, x, y, which is created when absent, for rebuildSegments to merge. Type
     * 1 keeps height in yOffset and offset in zOffset, type 2 keeps them in xOffset and
     * visibility, and other types only create the tile. Diagonal tops are the corner heights minus
     * height.
     */
    public final void addTileEdge(int type, int level, int x, int y, int height, int offset) {
        if (type == 8 || type == 16) {
            if (type == 16) {
                // Type 16 runs from the tile's (x+1, y) corner to its (x, y+1) corner. With
                // tileShift 7, x=2 and y=5, that is x 384 to 256 and z 640 to 768.
                int x2 = (x << this.map.tileShift) + this.map.tileSize;
                int x3 = x2 - this.map.tileSize;
                int y2 = y << this.map.tileShift;
                int y3 = y2 + this.map.tileSize;
                int y0 = this.map.heightMaps[level].getHeightAt(x + 1, y, -128);
                int y1 = this.map.heightMaps[level].getHeightAt(x, y + 1, -126);
                this.wallSegments[this.wallCount++] = new PixelLayout(this.map, type, level, x2, x3, x3, x2, y0, y1, y1 - height, y0 - height, y2, y3, y3, y2);
            } else {
                // Type 8 runs from corner (x, y) to corner (x+1, y+1).
                int x0 = x << this.map.tileShift;
                int x1 = x0 + this.map.tileSize;
                int z0 = y << this.map.tileShift;
                int z1 = z0 + this.map.tileSize;
                int y0 = this.map.heightMaps[level].getHeightAt(x, y, -46);
                int y1 = this.map.heightMaps[level].getHeightAt(x + 1, y + 1, -53);
                this.wallSegments[this.wallCount++] = new PixelLayout(this.map, type, level, x0, x1, x1, x0, y0, y1, y1 - height, y0 - height, z0, z1, z1, z0);
            }
        } else {
            UiComponent g = this.map.groundTiles[level][x][y];
            if (g == null)
                this.map.groundTiles[level][x][y] = g = new UiComponent(level);

            if (type == 1) {
                g.yOffset = (short) height;
                g.zOffset = (short) offset;
            } else if (type == 2) {
                g.xOffset = (short) height;
                g.visibility = (short) offset;
            }

            // Once built, the merged runs are recomputed so the change takes effect. Before the
            // first rebuild nothing is merged yet.
            if (this.built)
                this.rebuildSegments();
        }
    }

    /**
     * Diagonal types remove only the first matching segment. Other types zero the stored height so
     * the edge drops out of the rebuild, which always runs.
     */
    public final void removeTileEdge(int type, int level, int x, int y) {
        if (type == 8 || type == 16) {
            for (int i = 0; i < this.wallCount; i++) {
                PixelLayout q = this.wallSegments[i];
                // A match compares type and level, then the coordinate fields stored for that
                // diagonal: offsetX and stepX for type 8, and stepY and stepX for type 16.
                if (q.xShift == type && q.yShift == level && (type == 8 && q.offsetX == x && q.stepX == y || type == 16 && q.stepY == x && q.stepX == y)) {
                    if (i != this.wallCount)
                        System.arraycopy(this.wallSegments, i + 1, this.wallSegments, i, this.wallSegments.length - (i + 1));
                    this.wallCount--;
                    return;
                }
            }

            return;
        }
        // Offsets (zOffset, visibility) are kept. A zero height is neither negated nor merged by
        // the rebuild.
        UiComponent g = this.map.groundTiles[level][x][y];
        if (g != null) {
            if (type == 1) {
                g.yOffset = 0;
            } else if (type == 2) {
                g.xOffset = 0;
            }
        }
        this.rebuildSegments();
    }

    /**
     * Decides whether one segment is used as an occluder this frame and, if so, projects its four
     * vertices and appends it to visibleSegments. The segment must lie in the visibleTiles window
     * of 2*viewRadius+1 tiles around the camera tile, with at least one visible tile along its
     * span. It must also not be too close to the camera, and every vertex must pass the near-plane
     * test. Segment types other than 1, 2, 4, 8 and 16 are never collected.
     */
    private final void collectVisibleSegment(RasterContext ctx, PixelLayout q, int layer) {
        viewer = ctx;
        // The segment is dropped when, for some active slot, one vertex is at or below the limit
        // and the vertices' ranges on primaryValues and tertiaryValues overlap the slot's bounds.
        // Each comparison needs only one of the four vertices.
        if (this.clipLimit != null && q.yShift >= layer)
            for (int i = 0; i < this.clipLimit.length; i++) {
                // -1000000 marks an unused clip slot
                if (this.clipLimit[i] != -1000000)
                    if ((q.secondaryValues[0] <= this.clipLimit[i] || q.secondaryValues[1] <= this.clipLimit[i] || q.secondaryValues[2] <= this.clipLimit[i] || q.secondaryValues[3] <= this.clipLimit[i]) && (q.primaryValues[0] <= this.clipMaxX[i] || q.primaryValues[1] <= this.clipMaxX[i] || q.primaryValues[2] <= this.clipMaxX[i] || q.primaryValues[3] <= this.clipMaxX[i]) && (q.primaryValues[0] >= this.clipMinX[i] || q.primaryValues[1] >= this.clipMinX[i] || q.primaryValues[2] >= this.clipMinX[i] || q.primaryValues[3] >= this.clipMinX[i]) && (q.tertiaryValues[0] <= this.clipMaxY[i] || q.tertiaryValues[1] <= this.clipMaxY[i] || q.tertiaryValues[2] <= this.clipMaxY[i] || q.tertiaryValues[3] <= this.clipMaxY[i]) && (q.tertiaryValues[0] >= this.clipMinY[i] || q.tertiaryValues[1] >= this.clipMinY[i] || q.tertiaryValues[2] >= this.clipMinY[i] || q.tertiaryValues[3] >= this.clipMinY[i]))
                        return;
            }
        // Type 1 lies along z at one x column, and t is that column's index in the visibleTiles
        // window. For example, offsetX 90, cameraTileX 100 and viewRadius 25 give t = 15. The z
        // span stepX..offsetY is clamped to the window, and a span wholly outside it is rejected.
        if (q.xShift == 1) {
            int t = q.offsetX - this.map.cameraTileX + this.map.viewRadius;
            if (t >= 0 && t <= this.map.viewRadius + this.map.viewRadius) {
                int t2 = q.stepX - this.map.cameraTileZ + this.map.viewRadius;
                if (t2 < 0) {
                    t2 = 0;
                } else if (t2 > this.map.viewRadius + this.map.viewRadius) {
                    return;
                }
                int t3 = q.offsetY - this.map.cameraTileZ + this.map.viewRadius;
                if (t3 > this.map.viewRadius + this.map.viewRadius) {
                    t3 = this.map.viewRadius + this.map.viewRadius;
                } else if (t3 < 0) {
                    return;
                }
                // Walks the clamped span up to the first visible tile. isWall only records that
                // one was found.
                boolean isWall = false;
                while (t2 <= t3)
                    if (this.map.visibleTiles[t][t2++]) {
                        isWall = true;
                        break;
                    }
                if (isWall) {
                    // The segment is skipped when the camera's x is within maxDistance of the
                    // wall's x plane.
                    float difftmp = this.map.cameraX - q.primaryValues[0];
                    if (difftmp < 0.0F)
                        difftmp *= -1.0F;
                    if (difftmp < this.maxDistance)
                        return;
                    // projectVertex stores each screen vertex in the segment for update to draw.
                    // One vertex behind the near plane drops the whole segment.
                    if (!this.projectVertex(q, 0))
                        return;
                    if (!this.projectVertex(q, 1))
                        return;
                    if (!this.projectVertex(q, 2))
                        return;
                    if (!this.projectVertex(q, 3))
                        return;
                    this.visibleSegments[this.visibleCount++] = q;
                }
                return;
            }
        } else if (q.xShift == 2) {
            // Type 2 mirrors type 1 with the axes swapped. The fixed row comes from stepX against
            // cameraTileZ, the x span offsetX..stepY is clamped, and visibleTiles is indexed x
            // first.
            int t = q.stepX - this.map.cameraTileZ + this.map.viewRadius;
            if (t >= 0 && t <= this.map.viewRadius + this.map.viewRadius) {
                int t2 = q.offsetX - this.map.cameraTileX + this.map.viewRadius;
                if (t2 < 0) {
                    t2 = 0;
                } else if (t2 > this.map.viewRadius + this.map.viewRadius) {
                    return;
                }
                int t3 = q.stepY - this.map.cameraTileX + this.map.viewRadius;
                if (t3 > this.map.viewRadius + this.map.viewRadius) {
                    t3 = this.map.viewRadius + this.map.viewRadius;
                } else if (t3 < 0) {
                    return;
                }
                boolean isWall = false;
                while (t2 <= t3)
                    if (this.map.visibleTiles[t2++][t]) {
                        isWall = true;
                        break;
                    }
                if (isWall) {
                    float difftmp = this.map.cameraZ - q.tertiaryValues[0];
                    if (difftmp < 0.0F)
                        difftmp *= -1.0F;
                    if (difftmp < this.maxDistance)
                        return;
                    if (!this.projectVertex(q, 0))
                        return;
                    if (!this.projectVertex(q, 1))
                        return;
                    if (!this.projectVertex(q, 2))
                        return;
                    if (!this.projectVertex(q, 3))
                        return;
                    this.visibleSegments[this.visibleCount++] = q;
                }
                return;
            }
        } else if (q.xShift != 16 && q.xShift != 8) {
            // Type 4 is used only when secondaryValues[0] exceeds cameraY by more than tileSize.
            // Every tile in the clamped rectangle is scanned until one is visible, and no distance
            // test applies.
            if (q.xShift == 4 && !((float) (q.secondaryValues[0] - this.map.cameraY) <= this.tileSize)) {
                int s0 = q.stepX - this.map.cameraTileZ + this.map.viewRadius;
                if (s0 < 0) {
                    s0 = 0;
                } else if (s0 > this.map.viewRadius + this.map.viewRadius) {
                    return;
                }
                int s1 = q.offsetY - this.map.cameraTileZ + this.map.viewRadius;
                if (s1 > this.map.viewRadius + this.map.viewRadius) {
                    s1 = this.map.viewRadius + this.map.viewRadius;
                } else if (s1 < 0) {
                    return;
                }
                int t1 = q.offsetX - this.map.cameraTileX + this.map.viewRadius;
                if (t1 < 0) {
                    t1 = 0;
                } else if (t1 > this.map.viewRadius + this.map.viewRadius) {
                    return;
                }
                int t2 = q.stepY - this.map.cameraTileX + this.map.viewRadius;
                if (t2 > this.map.viewRadius + this.map.viewRadius) {
                    t2 = this.map.viewRadius + this.map.viewRadius;
                } else if (t2 < 0) {
                    return;
                }
                boolean isWall = false;
                loop1:
                for (int t = t1; t <= t2; t++) {
                    for (int s = s0; s <= s1; s++) {
                        if (this.map.visibleTiles[t][s]) {
                            isWall = true;
                            break loop1;
                        }
                    }
                }
                if (isWall) {
                    if (!this.projectVertex(q, 0))
                        return;
                    if (!this.projectVertex(q, 1))
                        return;
                    if (!this.projectVertex(q, 2))
                        return;
                    if (!this.projectVertex(q, 3))
                        return;
                    this.visibleSegments[this.visibleCount++] = q;
                }
                return;
            }
        } else {
            // Diagonals (8 and 16) are tested against the single tile at offsetX, stepX. They are
            // skipped only when the camera is within maxDistance on both x and z.
            int t = q.offsetX - this.map.cameraTileX + this.map.viewRadius;
            if (t >= 0 && t <= this.map.viewRadius + this.map.viewRadius) {
                int t2 = q.stepX - this.map.cameraTileZ + this.map.viewRadius;
                if (t2 >= 0 && t2 <= this.map.viewRadius + this.map.viewRadius && this.map.visibleTiles[t][t2]) {
                    float difftmp1 = this.map.cameraX - q.primaryValues[0];
                    if (difftmp1 < 0.0F)
                        difftmp1 *= -1.0F;
                    float difftmp2 = this.map.cameraZ - q.tertiaryValues[0];
                    if (difftmp2 < 0.0F)
                        difftmp2 *= -1.0F;
                    if (difftmp1 < this.maxDistance && difftmp2 < this.maxDistance)
                        return;
                    if (!this.projectVertex(q, 0))
                        return;
                    if (!this.projectVertex(q, 1))
                        return;
                    if (!this.projectVertex(q, 2))
                        return;
                    if (!this.projectVertex(q, 3))
                        return;
                    this.visibleSegments[this.visibleCount++] = q;
                }
                return;
            }
        }
    }

    /**
     * Adds a quad whose x runs from x0 to x1, with y following x (y0 at x0, y1 at x1) and z
     * stepping from z0 to z1 across its two edges. The vertex order is (x0,y0,z0), (x1,y1,z0),
     * (x1,y1,z1), (x0,y0,z1), and the caller's type becomes the segment type.
     */
    public final void addFloorSegment(int type, int layer, int x0, int x1, int z0, int z1, int y0, int y1) {
        this.floorSegments[this.floorCount++] = new PixelLayout(this.map, type, layer, x0, x1, x1, x0, y0, y1, y1, y0, z0, z0, z1, z1);
    }

    /**
     * Allocates every store at a fixed size. tileSize and maxDistance both take the map's tile
     * size, and the cache gets one entry per tile corner on each plane. The rasterizer is created
     * only when the map's toolkit is not a NoOcclusionToolkit.
     */
    ShadowCaster(CollisionGrid map) {
        this.enabled = true;
        this.built = false;
        this.visibleCount = 0;
        this.projected = new float[3];
        this.viewPoint = new int[2];
        this.cachedWidth = -1;
        this.cachedHeight = -1;
        this.profiling = true;
        this.maxDistance = map.tileSize;
        this.tileSize = map.tileSize;
        this.map = map;
        this.floorSegments = new PixelLayout[535];
        this.floorCount = 0;
        this.mergedSegments = new PixelLayout[2045];
        this.mergedCount = 0;
        this.wallSegments = new PixelLayout[1027];
        this.wallCount = 0;
        this.visibleSegments = new PixelLayout[1045];
        this.visibleCount = 0;
        this.cache = new int[this.map.planeCount][this.map.width + 1][this.map.length + 1];
        this.built = false;
        if (this.map.toolkit instanceof NoOcclusionToolkit) {
            this.hasCaster = false;
        } else {
            this.hasCaster = true;
        }
        if (this.hasCaster)
            this.rasterizer = new Rasterizer(this);
    }

    /**
     * Tests the tile's surface as two triangles, inset by one unit from each edge so the borders
     * shared with neighbours are excluded. Both triangles must be reported for the tile to count
     * as hidden; with tileShift 7 and x = 3, the tested x range is 385 to 511. The answer is
     * stored in cache under this frameId, so later walls, boxes and areas on the same tile reuse
     * it.
     */
    final boolean isTileVisible(int level, int x, int z) {
        if (this.hasCaster && this.enabled) {
            // Until update has written at least 102 groups this frame, nothing is reported hidden.
            if (this.rasterizer.writtenCount < 102)
                return false;
            // cached result for the current frame: positive means hidden, negative means visible
            int state = this.cache[level][x][z];
            if (state == -this.map.frameId)
                return false;
            if (state == this.map.frameId)
                return true;
            // When surfaceHeights is the overlay's altHeightMaps the answer is false and
            // nothing is cached.
            if (this.map.surfaceHeights == this.map.altHeightMaps)
                return false;
            int baseX = x << this.map.tileShift;
            int baseZ = z << this.map.tileShift;
            if (this.isTriplesVisible(baseX + 1, this.map.surfaceHeights[level].getHeightAt(x, z, -88), baseZ + 1,
                    baseX + this.map.tileSize - 1, this.map.surfaceHeights[level].getHeightAt(x + 1, z + 1, -108), baseZ + this.map.tileSize - 1,
                    baseX + 1, this.map.surfaceHeights[level].getHeightAt(x, z + 1, -91), baseZ + this.map.tileSize - 1)
                    && this.isTriplesVisible(baseX + 1, this.map.surfaceHeights[level].getHeightAt(x, z, -42), baseZ + 1,
                    baseX + this.map.tileSize - 1, this.map.surfaceHeights[level].getHeightAt(x + 1, z, -46), baseZ + 1,
                    baseX + this.map.tileSize - 1, this.map.surfaceHeights[level].getHeightAt(x + 1, z + 1, -12), baseZ + this.map.tileSize - 1)) {
                this.cache[level][x][z] = this.map.frameId;
                return true;
            }
            this.cache[level][x][z] = -this.map.frameId;
            return false;
        }
        return false;
    }

    /**
     * Reports a wall hidden only when its tile is hidden and the wall's own shape is too. bottom
     * is one unit under the tile's surface and top adds the wall's height. Directions 1, 2, 4 and
     * 8 test a full-height quad on one tile edge as two triangles: 1 at x = baseX, 2 at z = baseZ
     * + tileSize, 4 at x = baseX + tileSize, 8 at z = baseZ. Any other value, including combined
     * bits, returns true once the tile is hidden.
     */
    final boolean isWallVisible(TileWalker wall, int level, int x, int z) {
        if (this.hasCaster && this.enabled) {
            if (this.rasterizer.writtenCount < 102)
                return false;
            if (!this.isTileVisible(level, x, z))
                return false;
            int baseX = x << this.map.tileShift;
            int baseZ = z << this.map.tileShift;
            int bottom = this.map.surfaceHeights[level].getHeightAt(x, z, -91) - 1;
            int top = bottom + wall.getHeightAt(1951240662);
            if (wall.direction == 1) {
                if (!this.isTriplesVisible(baseX, bottom, baseZ, baseX, top, baseZ, baseX, top, baseZ + this.map.tileSize))
                    return false;
                if (!this.isTriplesVisible(baseX, bottom, baseZ, baseX, top, baseZ + this.map.tileSize, baseX, bottom, baseZ + this.map.tileSize))
                    return false;
                return true;
            }
            if (wall.direction == 2) {
                if (!this.isTriplesVisible(baseX, bottom, baseZ + this.map.tileSize, baseX + this.map.tileSize, top, baseZ + this.map.tileSize, baseX, top, baseZ + this.map.tileSize))
                    return false;
                if (!this.isTriplesVisible(baseX, bottom, baseZ + this.map.tileSize, baseX + this.map.tileSize, bottom, baseZ + this.map.tileSize, baseX + this.map.tileSize, top, baseZ + this.map.tileSize))
                    return false;
                return true;
            }
            if (wall.direction == 4) {
                if (!this.isTriplesVisible(baseX + this.map.tileSize, bottom, baseZ, baseX + this.map.tileSize, top, baseZ, baseX + this.map.tileSize, top, baseZ + this.map.tileSize))
                    return false;
                if (!this.isTriplesVisible(baseX + this.map.tileSize, bottom, baseZ, baseX + this.map.tileSize, top, baseZ + this.map.tileSize, baseX + this.map.tileSize, bottom, baseZ + this.map.tileSize))
                    return false;
                return true;
            }
            if (wall.direction == 8) {
                if (!this.isTriplesVisible(baseX, bottom, baseZ, baseX + this.map.tileSize, top, baseZ, baseX, top, baseZ))
                    return false;
                if (!this.isTriplesVisible(baseX, bottom, baseZ, baseX + this.map.tileSize, bottom, baseZ, baseX + this.map.tileSize, top, baseZ))
                    return false;
                return true;
            }
            if (wall.direction == 16) {
                // Directions 16 to 128 test a half-tile box in one quarter of the tile. Direction
                // 16 starts at baseX, baseZ + halfTileSize, which is the quarter at low x and high
                // z; 32, 64 and 128 take the other three quarters.
                if (!this.isBoxVisible(baseX, bottom, baseZ + this.map.halfTileSize, this.map.halfTileSize, top - bottom, this.map.halfTileSize))
                    return false;
                return true;
            }
            if (wall.direction == 32) {
                if (!this.isBoxVisible(baseX + this.map.halfTileSize, bottom, baseZ + this.map.halfTileSize, this.map.halfTileSize, top - bottom, this.map.halfTileSize))
                    return false;
                return true;
            }
            if (wall.direction == 64) {
                if (!this.isBoxVisible(baseX + this.map.halfTileSize, bottom, baseZ, this.map.halfTileSize, top - bottom, this.map.halfTileSize))
                    return false;
                return true;
            }
            if (wall.direction == 128) {
                if (!this.isBoxVisible(baseX, bottom, baseZ, this.map.halfTileSize, top - bottom, this.map.halfTileSize))
                    return false;
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Checks a tileSize by tileSize box that stands height units on the tile's surface at corner
     * (x, z). This check runs only after the tile itself is confirmed hidden.
     */
    final boolean isTileBoxVisible(int level, int x, int z, int height) {
        if (this.hasCaster && this.enabled) {
            if (this.rasterizer.writtenCount < 102)
                return false;
            if (!this.isTileVisible(level, x, z))
                return false;
            int baseX = x << this.map.tileShift;
            int baseZ = z << this.map.tileShift;
            if (this.isBoxVisible(baseX, this.map.surfaceHeights[level].getHeightAt(x, z, -113), baseZ, this.map.tileSize, height, this.map.tileSize))
                return true;
            return false;
        }
        return false;
    }

    /**
     * A single-tile area gets the full tile test plus the bounds test. A larger area only reads
     * this frame's cache: a tile stamped -frameId returns false, but tiles not tested yet this
     * frame do not block it, and then the bounds decide. A null box always gives false.
     */
    final boolean isAreaVisible(int level, int minX, int maxX, int minZ, int maxZ, Bounds box) {
        if (this.hasCaster && this.enabled) {
            if (this.rasterizer.writtenCount < 102)
                return false;
            if (minX == maxX && minZ == maxZ) {
                if (!this.isTileVisible(level, minX, minZ))
                    return false;
                if (this.isBoundsVisible(box))
                    return true;
                return false;
            }
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (this.cache[level][x][z] == -this.map.frameId)
                        return false;
                }
            }
            if (!this.isBoundsVisible(box))
                return false;
            return true;
        }
        return false;
    }

    /**
     * A null box counts as not hidden.
     */
    final boolean isBoundsVisible(Bounds box) {
        if (box == null)
            return false;
        return this.isBoxVisible(box.minX, box.minY, box.minZ, box.maxX - box.minX, box.maxY - box.minY, box.maxZ - box.minZ);
    }

    /**
     * Screen x goes to scratchShorts, y to resultShorts and depth to cacheShorts, each cast to
     * short. update later passes them to the rasterizer in y, x, depth order.
     */
    private final boolean projectVertex(PixelLayout q, int index) {
        if (!this.projectPoint(q.primaryValues[index], q.secondaryValues[index], q.tertiaryValues[index]))
            return false;
        q.scratchShorts[index] = (short) (int) this.projected[0];
        q.resultShorts[index] = (short) (int) this.projected[1];
        q.cacheShorts[index] = (short) (int) this.projected[2];
        return true;
    }

    /**
     * Tests six triangles in all: two for the face at y + height, whatever the camera height, then
     * two for the x face and two for the z face on the camera's side. The first failure returns
     * false, so a box counts as hidden only when every tested face does.
     */
    final boolean isBoxVisible(int x, int y, int z, int width, int height, int depth) {
        int x1 = x + width;
        int y1 = y + height;
        int z1 = z + depth;
        if (!this.isTriplesVisible(x, y1, z, x1, y1, z1, x, y1, z1))
            return false;
        if (!this.isTriplesVisible(x, y1, z, x1, y1, z, x1, y1, z1))
            return false;
        // only the faces turned towards the camera are tested
        if (x < this.map.cameraX) {
            if (!this.isTriplesVisible(x, y, z1, x, y1, z, x, y1, z1))
                return false;
            if (!this.isTriplesVisible(x, y, z1, x, y, z, x, y1, z))
                return false;
        } else {
            if (!this.isTriplesVisible(x1, y, z1, x1, y1, z, x1, y1, z1))
                return false;
            if (!this.isTriplesVisible(x1, y, z1, x1, y, z, x1, y1, z))
                return false;
        }
        if (z < this.map.cameraZ) {
            if (!this.isTriplesVisible(x, y, z, x1, y1, z, x, y1, z))
                return false;
            if (!this.isTriplesVisible(x, y, z, x1, y, z, x1, y1, z))
                return false;
        } else {
            if (!this.isTriplesVisible(x, y, z1, x1, y1, z1, x, y1, z1))
                return false;
            if (!this.isTriplesVisible(x, y, z1, x1, y, z1, x1, y1, z1))
                return false;
        }
        return true;
    }

    /**
     * Returns false for points with a depth under 50, leaving projected holding that point's
     * unscaled values, so callers must stop when it returns false.
     */
    final boolean projectPoint(int x, int y, int z) {
        viewer.projectPoint(x, y, z, this.projected);
        if (this.projected[2] < 50.0F)
            return false;
        // the depth buffer works at a third of the screen resolution
        this.projected[0] /= 3.0F;
        this.projected[1] /= 3.0F;
        return true;
    }

    /**
     * Merges straight edges stored on ground tiles into as few quads as possible. The first pass
     * negates every positive height, so a negative value means not yet merged. The second pass
     * starts a run at each still-negative edge and extends it over neighbours with the same height
     * and offset on equally high terrain. It then emits one quad and flips the run's heights back
     * to positive, so the run's other tiles do not start runs of their own; afterwards all heights
     * are positive again, ready for the next rebuild.
     */
    private final void rebuildSegments() {
        // Old merged segments are released before the array is refilled from index 0.
        for (int i = 0; i < this.mergedCount; i++)
            this.mergedSegments[i] = null;
        this.mergedCount = 0;
        // negate every edge so that the merge pass can tell unmerged edges apart
        for (int level = 0; level < this.map.planeCount; level++) {
            for (int tileZ = 0; tileZ < this.map.width; tileZ++) {
                for (int tileX = 0; tileX < this.map.length; tileX++) {
                    UiComponent wall = this.map.groundTiles[level][tileX][tileZ];
                    if (wall != null) {
                        if (wall.yOffset > 0)
                            wall.yOffset *= -1;
                        if (wall.xOffset > 0)
                            wall.xOffset *= -1;
                    }
                }
            }
        }
        for (int level = 0; level < this.map.planeCount; level++) {
            for (int tileZ = 0; tileZ < this.map.width; tileZ++) {
                for (int tileX = 0; tileX < this.map.length; tileX++) {
                    UiComponent wall = this.map.groundTiles[level][tileX][tileZ];
                    if (wall != null) {
                        // When the level-0 tile here has a parent, the quad's terrain heights come
                        // from the level above the run.
                        boolean bridged = this.map.groundTiles[0][tileX][tileZ] != null && this.map.groundTiles[0][tileX][tileZ].parent != null;
                        if (wall.yOffset < 0) {
                            int startZ = tileZ;
                            int endZ = tileZ;
                            int startLevel = level;
                            int endLevel = level;
                            UiComponent prev = startZ > 0 ? this.map.groundTiles[level][tileX][startZ - 1] : null;
                            // A run only extends over tiles whose terrain corners along the edge,
                            // one and two corners back, match this tile's height.
                            int height = this.map.heightMaps[level].getHeightAt(tileX, tileZ, -58);
                            // extend the run over matching neighbouring edges
                            for (; startZ > 0 && prev != null && prev.yOffset < 0 && prev.yOffset == wall.yOffset && prev.zOffset == wall.zOffset
                                    && height == this.map.heightMaps[level].getHeightAt(tileX, startZ - 1, -78)
                                    && (startZ - 1 <= 0 || height == this.map.heightMaps[level].getHeightAt(tileX, startZ - 2, -92)); startZ--, prev = startZ > 0 ? this.map.groundTiles[level][tileX][startZ - 1] : null) {}
                            // The forward extension mirrors the backward one, requiring equal
                            // heights one and two corners ahead.
                            UiComponent next = this.map.groundTiles[level][tileX][endZ + 1];
                            for (; endZ < this.map.length && next != null && next.yOffset < 0 && next.yOffset == wall.yOffset && next.zOffset == wall.zOffset
                                    && height == this.map.heightMaps[level].getHeightAt(tileX, endZ + 1, -51)
                                    && (endZ + 1 >= this.map.length || height == this.map.heightMaps[level].getHeightAt(tileX, endZ + 2, -31)); endZ++, next = this.map.groundTiles[level][tileX][endZ + 1]) {}
                            // startLevel and endLevel stay equal, so levels is 1. Each top is the
                            // bottom plus the still-negated height, which is the bottom minus the
                            // stored height.
                            int levels = endLevel - startLevel + 1;
                            int bottom0 = this.map.heightMaps[bridged ? startLevel + 1 : startLevel].getHeightAt(tileX, startZ, -52);
                            int top0 = bottom0 + wall.yOffset * levels;
                            int bottom1 = this.map.heightMaps[bridged ? startLevel + 1 : startLevel].getHeightAt(tileX, endZ + 1, -12);
                            int top1 = bottom1 + wall.yOffset * levels;
                            // Take tileShift 7, a run from startZ 2 to endZ 4 and a stored height
                            // of 200. The quad then spans z 256 to 640, sits at x = tileX*tileSize
                            // + zOffset, and each top is 200 below its bottom.
                            int wallX = tileX << this.map.tileShift;
                            int z0 = startZ << this.map.tileShift;
                            int z1 = (endZ << this.map.tileShift) + this.map.tileSize;
                            this.mergedSegments[this.mergedCount++] = new PixelLayout(this.map, 1, endLevel, wallX + wall.zOffset, wallX + wall.zOffset, wallX + wall.zOffset, wallX + wall.zOffset, bottom0, bottom1, top1,
                                    top0, z0, z1, z1, z0);
                            // Restoring the positive sign marks these tiles as merged, so the scan
                            // skips them.
                            for (int l = startLevel; l <= endLevel; l++) {
                                for (int z = startZ; z <= endZ; z++) {
                                    this.map.groundTiles[l][tileX][z].yOffset *= -1;
                                }
                            }
                        }
                        // Applies the same merge along x to edges stored in xOffset, with the quad
                        // offset in z by visibility, and produces a type 2 quad.
                        if (wall.xOffset < 0) {
                            int startX = tileX;
                            int endX = tileX;
                            int startLevel = level;
                            int endLevel = level;
                            UiComponent prev = startX > 0 ? this.map.groundTiles[level][startX - 1][tileZ] : null;
                            int height = this.map.heightMaps[level].getHeightAt(tileX, tileZ, -77);
                            for (; startX > 0 && prev != null && prev.xOffset < 0 && prev.xOffset == wall.xOffset && prev.visibility == wall.visibility
                                    && height == this.map.heightMaps[level].getHeightAt(startX - 1, tileZ, -104)
                                    && (startX - 1 <= 0 || height == this.map.heightMaps[level].getHeightAt(startX - 2, tileZ, -71)); startX--, prev = startX > 0 ? this.map.groundTiles[level][startX - 1][tileZ] : null) {}
                            UiComponent next = this.map.groundTiles[level][endX + 1][tileZ];
                            for (; endX < this.map.width && next != null && next.xOffset < 0 && next.xOffset == wall.xOffset && next.visibility == wall.visibility
                                    && height == this.map.heightMaps[level].getHeightAt(endX + 1, tileZ, -31)
                                    && (endX + 1 >= this.map.width || height == this.map.heightMaps[level].getHeightAt(endX + 2, tileZ, -27)); endX++, next = this.map.groundTiles[level][endX + 1][tileZ]) {}
                            int levels = endLevel - startLevel + 1;
                            int bottom0 = this.map.heightMaps[bridged ? startLevel + 1 : startLevel].getHeightAt(startX, tileZ, -116);
                            int top0 = bottom0 + wall.xOffset * levels;
                            int bottom1 = this.map.heightMaps[bridged ? startLevel + 1 : startLevel].getHeightAt(endX + 1, tileZ, -68);
                            int top1 = bottom1 + wall.xOffset * levels;
                            int x0 = startX << this.map.tileShift;
                            int x1 = (endX << this.map.tileShift) + this.map.tileSize;
                            int wallZ = tileZ << this.map.tileShift;
                            this.mergedSegments[this.mergedCount++] = new PixelLayout(this.map, 2, endLevel, x0, x1, x1, x0, bottom0, bottom1, top1, top0, wallZ + wall.visibility, wallZ + wall.visibility,
                                    wallZ + wall.visibility, wallZ + wall.visibility);
                            for (int l = startLevel; l <= endLevel; l++) {
                                for (int x = startX; x <= endX; x++) {
                                    this.map.groundTiles[l][x][tileZ].xOffset *= -1;
                                }
                            }
                        }
                    }
                }
            }
        }
        // After this, addTileEdge rebuilds on every straight-edge change.
        this.built = true;
    }

    /**
     * Recomputes all merged runs. Straight edges need one call to it before they act as occluders,
     * since addTileEdge rebuilds only once built is true.
     */
    public final void rebuild() {
        this.rebuildSegments();
    }

    /**
     * Each frame this sizes the depth buffer, gathers visible segments, then rasterises them in
     * mode 1. writtenCount is reset to zero first, and every query needs it to reach 102, so a frame
     * that writes fewer groups of four pixels makes every query return false.
     */
    final void update(RasterContext ctx, int layer) {
        viewer = ctx;
        if (this.hasCaster && this.enabled) {
            if (this.profiling)
                this.map.profiler.mark(1748002530);
            // The two values from getOrigin are divided by 3 and truncated to give the buffer
            // size. For example, 765 by 503 becomes 255 by 167.
            viewer.getOrigin(this.viewPoint);
            if (this.cachedWidth != (int) (this.viewPoint[0] / 3.0F) || this.cachedHeight != (int) (this.viewPoint[1] / 3.0F)) {
                this.cachedWidth = (int) (this.viewPoint[0] / 3.0F);
                this.cachedHeight = (int) (this.viewPoint[1] / 3.0F);
                this.depthBuffer = new int[this.cachedWidth * this.cachedHeight];
            }
            // Floors are collected first, then merged runs, then diagonals. Each accepted segment
            // keeps its projected vertices for the draw loop below.
            this.visibleCount = 0;
            for (int i = 0; i < this.floorCount; i++)
                this.collectVisibleSegment(viewer, this.floorSegments[i], layer);
            for (int i = 0; i < this.mergedCount; i++)
                this.collectVisibleSegment(viewer, this.mergedSegments[i], layer);
            for (int i = 0; i < this.wallCount; i++)
                this.collectVisibleSegment(viewer, this.wallSegments[i], layer);
            this.rasterizer.writtenCount = 0;
            // With no occluders the buffer is left as it is. writtenCount stays 0, so every query
            // returns false before reading the buffer.
            if (this.visibleCount > 0) {
                int length = this.depthBuffer.length;
                int unrolled = length - length & 7;
                int i = 0;
                while (i < unrolled) {
                    this.depthBuffer[i++] = Integer.MAX_VALUE;
                    this.depthBuffer[i++] = Integer.MAX_VALUE;
                    this.depthBuffer[i++] = Integer.MAX_VALUE;
                    this.depthBuffer[i++] = Integer.MAX_VALUE;
                    this.depthBuffer[i++] = Integer.MAX_VALUE;
                    this.depthBuffer[i++] = Integer.MAX_VALUE;
                    this.depthBuffer[i++] = Integer.MAX_VALUE;
                    this.depthBuffer[i++] = Integer.MAX_VALUE;
                }
                while (i < length)
                    this.depthBuffer[i++] = Integer.MAX_VALUE;
                // Mode 1 is used while the occluders are drawn, and the rasterizer is left in mode
                // 2 for the queries that follow.
                this.rasterizer.mode = 1;
                for (int s = 0; s < this.visibleCount; s++) {
                    PixelLayout q = this.visibleSegments[s];
                    // Each quad is drawn as the triangles 0-1-3 and 1-2-3, with the arguments
                    // ordered y, x, depth as in isTriplesVisible.
                    this.rasterizer.rasterizeTriangle(q.resultShorts[0], q.resultShorts[1], q.resultShorts[3], q.scratchShorts[0], q.scratchShorts[1], q.scratchShorts[3], q.cacheShorts[0], q.cacheShorts[1], q.cacheShorts[3]);
                    this.rasterizer.rasterizeTriangle(q.resultShorts[1], q.resultShorts[2], q.resultShorts[3], q.scratchShorts[1], q.scratchShorts[2], q.scratchShorts[3], q.cacheShorts[1], q.cacheShorts[2], q.cacheShorts[3]);
                }
                this.rasterizer.mode = 2;
            }
            if (this.profiling)
                this.map.profiler.mark(140602310);
            return;
        }
        // When disabled or without a caster, no occluders are kept for this frame.
        this.visibleCount = 0;
    }

}
