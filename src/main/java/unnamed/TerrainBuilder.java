/*
 * Collects the inputs that a terrain build needs and allocates the per-plane tile flag and height
 * arrays at construction. The overlay flags, layers and detail settings are left at their defaults
 * here and must be set before use. rotateFineY is a static helper that shares no state with the
 * instance.
 */
package unnamed;

/** The terrain of a map region being built: its planes and size, the per-tile flag, height and overlay arrays, and the detail settings that the builder reads; also turns fine positions within a chunk. */
public class TerrainBuilder {

    CollisionGrid region;

    int planeCount;

    int sizeX;

    int sizeY;

    boolean overlay;

    Owner owner;

    EntryCache entryCache;

    CollisionMap collision;

    byte[][][] tileFlags;

    int[][][] tileHeights;

    byte[][][] overlayFlags;

    TerrainHeightMap[] layers;

    boolean shadeEnabled;

    int groundDetail;

    boolean highWater;

    boolean groundBlending;

    boolean textured;

    boolean fogEnabled;

    TerrainBuilder(CollisionGrid region, int planeCount, int sizeX, int sizeY, boolean overlay, Owner owner, EntryCache entryCache, CollisionMap collision) {
        this.region = region;
        this.planeCount = planeCount;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.overlay = overlay;
        this.owner = owner;
        this.entryCache = entryCache;
        this.collision = collision;
        // Flag scans and height lookups reach index sizeX and sizeY, so each plane holds
        // sizeX + 1 by sizeY + 1 entries.
        this.tileFlags = new byte[planeCount][sizeX + 1][sizeY + 1];
        // Heights share the extra row and column of the flag arrays, so the edge at sizeX and
        // sizeY has its own value.
        this.tileHeights = new int[planeCount][sizeX + 1][sizeY + 1];
    }

    /**
     * Turns a fine position inside an 8 by 8 tile chunk (4096 units a side) and gives its new y; the
     * y twin of FineRotationX.rotateFineX, as TileKey2.rotateCoordinate is at tile scale. Guessed: the
     * mirror constant 4095, by analogy with that method's 7. Only the two low bits of rotation count.
     * Each step turns the chunk a quarter, so turn 1 maps x, y to y, 4095 - x.
     */
    public static final int rotateFineY(int x, int y, int rotation, short dummy) {
        // Masking keeps the rotation in 0..3, so 5 acts as 1 and -1 acts as 3.
        rotation &= 3;
        if (rotation == 0) {
            return y;
        } else if (rotation == 1) {
            // With x 100 and y 200, turn 1 gives 3995.
            return 4095 - x;
        } else {
            // Turn 2 mirrors y, so y 0 becomes 4095; turn 3 gives back x, so x 100 and y 200 give
            // 100.
            return rotation == 2 ? 4095 - y : x;
        }
    }
}
