/*
 * Holds per-plane tile grids in two sets: the ground set and a single-plane overlay set.
 * setOverlayMode points tiles and surfaceHeights at one set, and every lookup, placement and
 * removal goes through tiles, so it acts on the active set. A tile is created on first placement
 * and kept when its parts are removed. Getters therefore return null both for a missing tile and
 * for an empty slot. tileKeys and tileMarks always use the ground dimensions, whatever the mode.
 */
package unnamed;

/**
 * The scene of the loaded map: per-plane ground heights and tiles, the overlay copies, and the view state of the current frame.
 */
public class CollisionGrid {

    RasterContext toolkit;

    int tileShift;

    int tileSize;

    int halfTileSize;

    int planeCount;

    int width;

    int length;

    int lightLevel;

    boolean multisample;

    TerrainHeightMap[] surfaceHeights;

    TerrainHeightMap[] heightMaps;

    TerrainHeightMap[] altHeightMaps;

    UiComponent[][][] tiles;

    UiComponent[][][] groundTiles;

    UiComponent[][][] altTiles;

    byte[][][] maskPlanes;

    boolean[][][] tileMarks;

    boolean overlayMode;

    int fogMode;

    FogSettings fogSettings;

    int viewRadius;

    boolean[][] visibleTiles;

    int cameraTileX;

    int cameraTileZ;

    float cameraX;

    float cameraY;

    float cameraZ;

    int frameId;

    boolean[][] blocked;

    int baseX;

    int baseY;

    int offset;

    int maxX;

    int maxY;

    ShadowCaster checker;

    long[][][] tileKeys;

    SynthTone[] objects;

    CollisionGrid(RasterContext toolkit, int tileShift, int planeCount, int width, int length, int lightLevel, boolean hasOverlay, boolean multisample) {
        this.toolkit = toolkit;
        this.tileShift = tileShift;
        // Example: tileShift 7 gives tileSize 128 and halfTileSize 64.
        this.tileSize = 1 << tileShift;
        this.halfTileSize = this.tileSize >> 1;
        this.planeCount = planeCount;
        this.width = width;
        this.length = length;
        this.lightLevel = lightLevel;
        this.multisample = multisample;
        // Only the array is allocated; its height map entries start null.
        this.heightMaps = new TerrainHeightMap[planeCount];
        this.groundTiles = new UiComponent[planeCount][width][length];
        this.tileKeys = new long[planeCount][width][length];
        this.tileMarks = new boolean[planeCount][width][length];
        // The overlay set has a single plane, so in overlay mode plane must be 0. maskPlanes is
        // one larger than the tile grid in each direction.
        if (hasOverlay) {
            this.altHeightMaps = new TerrainHeightMap[1];
            this.altTiles = new UiComponent[1][width][length];
            this.maskPlanes = new byte[1][width + 1][length + 1];
        }
        // Runs before ShadowCaster is built, so tiles and surfaceHeights already point at the
        // ground set when it receives this.
        this.setOverlayMode(false, -740850409);
        this.checker = new ShadowCaster(this);
    }

    /**
     * surfaceHeights and tiles are given the same arrays, not copies, so writes through them land
     * in the chosen set. Overlay mode leaves them null when the constructor had hasOverlay false.
     */
    final void setOverlayMode(boolean overlay, int dummy) {
        this.overlayMode = overlay;
        if (overlay) {
            this.surfaceHeights = this.altHeightMaps;
            this.tiles = this.altTiles;
        } else {
            this.surfaceHeights = this.heightMaps;
            this.tiles = this.groundTiles;
        }
    }

    final void setFogMode(int mode, byte dummy) {
        this.fogMode = mode;
    }

    final void setFogSettings(FogSettings settings, int dummy) {
        this.fogSettings = settings;
    }

    /**
     * Always indexes the ground-sized grid, whatever the overlay mode.
     */
    final void markTile(int plane, int x, int y, byte dummy) {
        this.tileMarks[plane][x][y] = true;
    }

    /**
     * Reads the active set. A plane, x or y out of range throws ArrayIndexOutOfBoundsException
     * instead of giving null.
     */
    private final UiComponent tileAt(int plane, int x, int y) {
        return this.tiles[plane][x][y];
    }

    final TileWalker findPrimary(int plane, int x, int y, int dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        return tile == null ? null : tile.primaryWidget;
    }

    final TileWalker getSecondary(int plane, int x, int y, byte dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        return tile == null ? null : tile.secondaryWidget;
    }

    final Renderer32 findSecondary(int plane, int x, int y, int dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        return tile == null ? null : tile.normalRenderer;
    }

    final PoolNode findRegion(int plane, int x, int y, int dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        return tile == null ? null : tile.config;
    }

    /**
     * Walks the tile's config list through nextFree, passing each payload with its position from
     * 0, and returns the first payload accepted, or null.
     */
    final TileRegion findFiltered(int plane, int x, int y, ObjectFilter filter, int dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        if (tile == null) {
            return null;
        }
        int index = 0;
        for (PoolNode node = tile.config; node != null; node = node.nextFree) {
            if (filter.accepts(node.payload, index)) {
                return node.payload;
            }
            ++index;
        }
        return null;
    }

    final AbstractSceneObject getObject(int plane, int x, int y, int dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        return tile == null ? null : tile.listener;
    }

    /**
     * Clears only the listener slot; the tile itself stays in the grid.
     */
    final AbstractSceneObject removeObject(int plane, int x, int y, byte dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        if (tile == null) {
            return null;
        }
        AbstractSceneObject object = tile.listener;
        tile.listener = null;
        return object;
    }

    /**
     * Creates the tile on demand, as createTile does, and replaces any listener already there.
     */
    final void addObject(int plane, int x, int y, int height, AbstractSceneObject object, int dummy) {
        UiComponent tile = this.tiles[plane][x][y];
        if (tile == null) {
            tile = this.tiles[plane][x][y] = new UiComponent(plane);
        }
        tile.listener = object;
    }

    /**
     * The new tile is stored in the active set, so later placements on the same square reuse it.
     */
    private final UiComponent createTile(int plane, int x, int y) {
        UiComponent tile = this.tiles[plane][x][y];
        if (tile == null) {
            tile = this.tiles[plane][x][y] = new UiComponent(plane);
        }
        return tile;
    }

    /**
     * Both slots are overwritten, so passing null for wall2 clears an earlier second wall.
     */
    final void placeWall(int plane, int x, int y, TileWalker wall, TileWalker wall2, byte dummy) {
        UiComponent tile = this.createTile(plane, x, y);
        tile.primaryWidget = wall;
        tile.secondaryWidget = wall2;
    }

    /**
     * Nothing is created when the tile is missing, and both wall slots are cleared together.
     */
    final void removeWall(int plane, int x, int y, int dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        if (tile != null) {
            tile.primaryWidget = null;
            tile.secondaryWidget = null;
        }
    }

    /**
     * findSecondary returns only the first decoration; the second goes to hoverRenderer.
     */
    final void placeWallDecoration(int plane, int x, int y, Renderer32 decoration, Renderer32 decoration2, int dummy) {
        UiComponent tile = this.createTile(plane, x, y);
        tile.normalRenderer = decoration;
        tile.hoverRenderer = decoration2;
    }

    final void removeWallDecoration(int plane, int x, int y, byte dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        if (tile != null) {
            tile.normalRenderer = null;
            tile.hoverRenderer = null;
        }
    }

    /**
     * The decoration is stored in scrollPosition, the slot that removeGroundDecoration clears and
     * findDetail reads.
     */
    final void placeEntity(int plane, int x, int y, SceneObject decoration, int dummy) {
        UiComponent tile = this.createTile(plane, x, y);
        tile.scrollPosition = decoration;
    }

    final void removeGroundDecoration(int plane, int x, int y, int dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        if (tile != null) {
            tile.scrollPosition = null;
        }
    }

    final SceneObject findDetail(int plane, int x, int y, byte dummy) {
        UiComponent tile = this.tileAt(plane, x, y);
        return tile == null ? null : tile.scrollPosition;
    }
}
