/*
 * Places a wall decoration by tile: each query turns the transform's world x and z into tile
 * coordinates by shifting right by levelData.tileShift. It then uses those tiles for model
 * collection, the visibility check and the blocked-tile lookup. The offsets only record the draw
 * displacement. Neighbour linking and state reset always throw.
 */
package unnamed;

/**
 * A wall decoration: a location on one tile, drawn pushed off its tile position by an offset.
 */
public abstract class Renderer32 extends SceneLocation {

	short offsetX;
	short offsetZ;

	@Override
	final int collectModels(BaseSprite[] models, int unused) {
		Vector32 position = this.getTransform().transform;
		// The tile is the world position shifted down, so with tileShift 7 a position x of 1000
		// gives tile 7 (1000 >> 7).
		return this.fillModels((int)position.x >> this.levelData.tileShift, (int)position.z >> this.levelData.tileShift, models, 2146815027);
	}

	@Override
	final boolean checkAccess(RasterContext context, byte unused) {
		Vector32 position = this.getTransform().transform;
		return this.levelData.checker.isTileVisible(this.plane, (int)position.x >> this.levelData.tileShift, (int)position.z >> this.levelData.tileShift);
	}

	@Override
	final boolean isBlocked(int unused) {
		Vector32 position = this.getTransform().transform;
		// The tile is made relative to baseX and baseY and moved by offset into the blocked grid;
		// a tile outside that grid throws ArrayIndexOutOfBoundsException.
		return this.levelData.blocked[this.levelData.offset + (((int)position.x >> this.levelData.tileShift) - this.levelData.baseX)][this.levelData.offset + (((int)position.z >> this.levelData.tileShift) - this.levelData.baseY)];
	}

	/**
	 * Guessed: a wall decoration has no neighbour flag, so it reports false and never links or
	 * resets, as SceneObject3 does.
	 */
	@Override
	final boolean hasFlagInt(int guard) {
		return false;
	}

	@Override
	final void linkNeighbor(RasterContext context, SceneLocation other, int offsetX, int offsetY, int offsetZ, boolean blend, int guard) {
		// Any call throws; this pairs with hasFlagInt always reporting false.
		throw new IllegalStateException();
	}

	@Override
	final void resetState(byte guard) {
		throw new IllegalStateException();
	}

	/**
	 * level and plane are narrowed to byte and the offsets to short, so values outside those
	 * ranges wrap.
	 */
	Renderer32(CollisionGrid grid, int x, int y, int z, int level, int plane, int offsetX, int offsetZ) {
		super(grid);
		this.level = (byte)level;
		this.plane = (byte)plane;
		this.offsetX = (short)offsetX;
		this.offsetZ = (short)offsetZ;
		this.setPosition(new Vector32(x, y, z));
	}
}
