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
		return this.levelData.blocked[this.levelData.offset + (((int)position.x >> this.levelData.tileShift) - this.levelData.baseX)][this.levelData.offset + (((int)position.z >> this.levelData.tileShift) - this.levelData.baseY)];
	}

	Renderer32(CollisionGrid grid, int x, int y, int z, int level, int plane, int offsetX, int offsetZ) {
		super(grid);
		this.level = (byte)level;
		this.plane = (byte)plane;
		this.offsetX = (short)offsetX;
		this.offsetZ = (short)offsetZ;
		this.setPosition(new Vector32(x, y, z));
	}
}
