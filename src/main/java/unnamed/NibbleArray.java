/*
 * Packs TileSize slot values into one long, shifting entry n left by TileSize.sizeMask times n,
 * and reads them back as 4-bit fields.
 */
package unnamed;

public class NibbleArray {

	int count;
	long bits;

	NibbleArray(TileSize[] sizes) {
		for (int index = 0; index < sizes.length; index++) {
			append(sizes[index]);
		}
	}

	NibbleArray(TileSize size) {
		this.bits = size.slot;
		count = 1;
	}

	public final TileSize getItem(int index) {
		return TileSize.fromId(getNibble(index));
	}

	final void append(TileSize size) {
		// shift as long so entries beyond the low 32 bits are stored intact
		bits |= (long) size.slot << TileSize.sizeMask * count++;
	}

	/**
	 * Only the low 4 bits at the entry's offset are returned.
	 */
	final int getNibble(int index) {
		return (int) (bits >> (TileSize.sizeMask * index)) & 0xf;
	}

	public final int getCount() {
		return count;
	}
}
