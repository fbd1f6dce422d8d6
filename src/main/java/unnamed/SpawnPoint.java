/*
 * Holds a region source with an offset, level and rotation; the constructor narrows them, so large
 * values wrap.
 */
package unnamed;

public class SpawnPoint {

	byte rotation;

	ByteSource region;

	byte level;

	short xOffset;

	SpawnPoint(ByteSource region, int xOffset, int level, int rotation) {
		this.region = region;
		this.xOffset = (short) xOffset;
		this.level = (byte) level;
		this.rotation = (byte) rotation;
	}
}
