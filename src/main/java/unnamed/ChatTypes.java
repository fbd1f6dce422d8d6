package unnamed;

/**
 * Turns a fine position inside an 8 by 8 tile chunk (4096 units a side) and gives its new y; the
 * y twin of FineRotationX.rotateFineX, as TileKey2.rotateCoordinate is at tile scale. Guessed: the
 * mirror constant 4095, by analogy with that method's 7.
 */
public class ChatTypes {

	/**
	 * Only the two low bits of rotation count. Each step turns the chunk a quarter, so turn 1 maps
	 * x, y to y, 4095 - x.
	 */
	public static final int rotateFineY(int x, int y, int rotation, short dummy) {
		rotation &= 3;
		if (rotation == 0) {
			return y;
		} else if (rotation == 1) {
			return 4095 - x;
		} else {
			return rotation == 2 ? 4095 - y : x;
		}
	}
}
