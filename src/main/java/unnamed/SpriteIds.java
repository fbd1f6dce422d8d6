/*
 * Twelve static group ids, each naming one archive group, that other classes set and read.
 */
package unnamed;

/**
 * Group ids, in the sprite archive, of the sprite sets that ErrorHelper.loadModels loads.
 */
public class SpriteIds {

	static int baseGroup;
	static int overlayGroup;
	static int frameGroup;
	static int iconGroup;
	static int badgeGroup;
	static int symbolGroup;
	static int tintGroup;
	static int markerGroup;
	static int dotGroup;
	static int flagGroup;
	static int crossGroup;
	static int extraGroup;
}
