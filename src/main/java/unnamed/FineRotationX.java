/*
 * A pure function with no state; the dummy byte takes no part in the result.
 */
package unnamed;

/**
 * Turns a fine position inside an 8 by 8 tile chunk (4096 units a side) and gives its new x; the
 * same turn as TileRotationX.rotateLocalX at tile scale. Guessed: the mirror constant 4095, by
 * analogy with that method's 7.
 */
public class FineRotationX {

	/**
	 * Only the two low bits of rotation count. Each step turns the chunk a quarter, so turn 1 maps
	 * x, y to y, 4095 - x.
	 */
	public static final int rotateFineX(int x, int y, int rotation, byte dummy) {
		// Masking makes any rotation count valid. Example: rotation 6 becomes 2, so x 100 gives
		// 4095 - 100 = 3995.
		rotation &= 3;
		if (rotation == 0) {
			return x;
		} else if (rotation == 1) {
			return y;
		} else {
			return rotation == 2 ? 4095 - x : 4095 - y;
		}
	}
}
