/*
 * setBounds turns relative extents into absolute ones by adding the position, and contains tests a
 * point against the result.
 */
package unnamed;

/**
 * Axis-aligned box of a placed model in world units: the model's extents moved to its position.
 */
public class Bounds {

    int radius;

    int minX;

    int maxX;

    int minY;

    int maxY;

    int minZ;

    int maxZ;

    Bounds(int x, int y, int z, int radius, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        this.setBounds(x, y, z, radius, minX, maxX, minY, maxY, minZ, maxZ);
    }

    /**
     * Example: x 1000, minX -64 and maxX 64 give 936 to 1064. radius is stored as given, with no
     * offset.
     */
    public final void setBounds(int x, int y, int z, int radius, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        this.radius = radius;
        this.minX = x + minX;
        this.maxX = x + maxX;
        this.minY = y + minY;
        this.maxY = y + maxY;
        this.minZ = z + minZ;
        this.maxZ = z + maxZ;
    }

    public final boolean contains(int x, int y, int z) {
        // Every bound is inclusive, so a point exactly on a face counts as inside.
        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ;
    }
}
