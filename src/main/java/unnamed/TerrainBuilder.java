package unnamed;

/** The terrain of a map region being built: its planes and size, the per-tile flag, height and overlay arrays, and the detail settings that the builder reads. */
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
        this.tileHeights = new int[planeCount][sizeX + 1][sizeY + 1];
    }
}
