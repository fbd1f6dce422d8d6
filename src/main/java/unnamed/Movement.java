/*
 * Holds one tile coordinate as separate plane, x and y fields, filled either directly or by
 * unpacking a single int.
 */
package unnamed;

/**
 * A tile coordinate: plane, x and y, also readable from one packed int (plane << 28 | x << 14 | y).
 */
public class Movement {

    public int plane;

    public int x;

    public int y;

    public Movement() {
    }

    public Movement(int plane, int x, int y) {
        this.plane = plane;
        this.x = x;
        this.y = y;
    }

    /**
     * The masks keep plane to 2 bits and x and y to 14 bits each (0..16383). For example, packed
     * (1 << 28) | (3200 << 14) | 3 gives plane 1, x 3200, y 3.
     */
    public Movement(int packed) {
        this.plane = packed >> 28 & 3;
        this.x = packed >> 14 & 16383;
        this.y = packed & 16383;
    }
}
