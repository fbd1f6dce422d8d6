/*
 * Plain data with no behaviour; color starts at -1 and every other field starts at zero.
 */
package unnamed;

/** One flat-shaded ground tile of the software terrain: four corner shades, a texture and a colour. */
public class FlatTile {

	short cornerA;
	short cornerB;
	short cornerC;
	short cornerD;
	short textureId;
	int color = -1;
	byte flags;
}
