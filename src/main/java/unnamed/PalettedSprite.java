/*
 * Keeps pixels as byte indices into an int palette: texel maps an index to ARGB and storeTexel
 * maps ARGB back to the nearest palette entry.
 */
package unnamed;

/**
 * Software sprite of palette indices. Palette colour 0 is transparent, every other is opaque.
 */
final class PalettedSprite extends OpaqueSprite {

	byte[] indices;
	int[] palette;

	PalettedSprite(SoftwareRaster target, byte[] indices, int[] palette, int width, int height) {
		super(target, null, width, height);
		this.indices = indices;
		this.palette = palette;
	}

	@Override
	final int texel(int index) {
		// The mask reads the byte as 0..255, so palettes of up to 256 entries are reachable.
		int rgb = this.palette[this.indices[index] & 0xff];
		// Alpha is forced to opaque, e.g. 0x00ff00 becomes 0xff00ff00; an entry of exactly 0
		// returns 0.
		return rgb == 0 ? 0 : rgb | 0xff000000;
	}

	/**
	 * Stores the palette entry nearest to argb's colour.
	 */
	@Override
	final void storeTexel(int index, int argb) {
		int best = 0;
		int bestDistance = Integer.MAX_VALUE;
		for (int entry = 0; entry < this.palette.length; entry++) {
			int colour = this.palette[entry];
			int dr = (colour >> 16 & 0xff) - (argb >> 16 & 0xff);
			int dg = (colour >> 8 & 0xff) - (argb >> 8 & 0xff);
			int db = (colour & 0xff) - (argb & 0xff);
			// Squared RGB distance with alpha ignored; ties keep the lower entry because only a
			// strictly smaller distance replaces best.
			int distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = entry;
			}
		}
		// Entries above 127 are stored as negative bytes, which the mask in texel turns back into
		// 128..255.
		this.indices[index] = (byte) best;
	}
}
