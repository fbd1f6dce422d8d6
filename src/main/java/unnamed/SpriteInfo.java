package unnamed;

public class SpriteInfo {
	/**
	 * unusedValue and unusedFlag are not stored. Scale and angle keep only 16 bits and layer keeps
	 * 8, so a layer of 300 becomes 44.
	 */
	SpriteInfo(final int originX, final int originY, final int sizeX, final int sizeY, final int scaleX, final int scaleY, final int angle, final int unusedValue, final int layer, final boolean unusedFlag, final boolean flipped, final int tileIndex) {
		this.originX = originX;
		this.originY = originY;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.scaleX = ((short) scaleX);
		this.scaleY = ((short) scaleY);
		this.angle = ((short) angle);
		this.layer = ((byte) layer);
		this.flipped = flipped;
		this.tileIndex = tileIndex;
	}

	int originX;
	int originY;
	int sizeX;
	int sizeY;
	short scaleX;
	short scaleY;
	short angle;
	byte layer;
	boolean flipped;
	int tileIndex;
}
