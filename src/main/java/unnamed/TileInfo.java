/*
 * Stores one tile's position, width, seed, opacity and three short fields. u, v and t keep only
 * their low 16 bits, so 70000 becomes 4464.
 */
package unnamed;

public class TileInfo
{
    int width;
    int x;
    short v;
    short t;
    boolean opaque;
    int z;
    int seed;
    int y;
    short u;
    
    TileInfo(final int x, final int z, final int width, final int y, final int u, final int v, final int t, final int n4, final int n5, final boolean b, final boolean opaque, final int seed) {
        this.x = x;
        this.z = z;
        this.width = width;
        this.y = y;
        this.u = (short)u;
        this.v = (short)v;
        this.t = (short)t;
        this.opaque = opaque;
        this.seed = seed;
    }
}
