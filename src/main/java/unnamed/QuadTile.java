/*
 * Data only: four corner colours and tints labelled A to D, plus one texture id, translucency and
 * flags.
 */
package unnamed;

/** One four-corner ground tile of the software terrain built from vertices: corner colours, tints, texture and translucency. */
public class QuadTile {

	int colorA;
	int colorB;
	int colorC;
	int colorD;
	short tintA;
	short tintB;
	short tintC;
	short tintD;
	short textureId;
	int translucency;
	byte flags;
}
