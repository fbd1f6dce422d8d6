/*
 * Computes a tile's new local x after turning an 8 by 8 chunk.
 */
package unnamed;

/**
 * Turns a tile position inside an 8 by 8 chunk and gives its new x; TileKey2.rotateCoordinate gives the new y.
 */
public class TileRotationX {

	/**
	 * Only the two low bits of rotation count. Each step turns the chunk a quarter, so turn 1 maps
	 * x, y to y, 7 - x.
	 */
	public static final int rotateLocalX(int x, int y, int rotation, int dummy) {
		// Masking lets negative counts work: -1 becomes 3.
		rotation &= 3;
		if (rotation == 0) {
			return x;
		} else if (rotation == 1) {
			return y;
		} else {
			// For x = 2, y = 5, turns 0 to 3 give 2, 5, 5 and 2.
			return rotation == 2 ? 7 - x : 7 - y;
		}
	}
}
