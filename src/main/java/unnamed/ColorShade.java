/*
 * Splits a packed 0xRRGGBB colour into red-blue and green masks so each weighted channel has room
 * without spilling into its neighbour.
 */
package unnamed;

/** Mixes two RGB colours by a 0 to 255 weight, the way fog and tints are applied to vertex colours. */
public class ColorShade {

	/**
	 * Moves color toward target by amount / 256 (the two weights add to 256);
	 * amount is clamped to 0..255, 255 giving target, and the result has no alpha.
	 */
	static final int blend(int color, int target, int amount, int unused) {
		if (amount <= 0) {
			return color & 0xffffff;
		}
		if (amount >= 255) {
			return target & 0xffffff;
		}
		int keep = 256 - amount;
		int redBlue = (color & 0xff00ff) * keep + (target & 0xff00ff) * amount;
		int green = (color & 0xff00) * keep + (target & 0xff00) * amount;
		// The unsigned shift matters because red weighted near 256 sets the sign bit. Example:
		// 0xFF0000 * 128 = 0x7F800000, shifted and masked to 0x7F0000.
		return (redBlue >>> 8 & 0xff00ff) + (green >>> 8 & 0xff00);
	}
}
