package unnamed;

public abstract class SceneObject extends SceneLocation {

	public short height;

	@Override
	final int collectModels(BaseSprite[] models, int count) {
		try {
			Vector32 loc = this.getTransform().transform;

			// Shifting right by the scene's tileShift maps a position to a grid cell, and the shift
			// floors, so negative positions map to negative cells.
			int x = ((int) loc.x >> this.levelData.tileShift);
			int z = ((int) loc.z >> this.levelData.tileShift);

			return fillModels(x, z, models, 2146815027);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14585) + ')');
		}
	}

	@Override
	final boolean checkAccess(RasterContext raster, byte level) {
		try {
			Vector32 loc = this.getTransform().transform;

			int originX = ((int) loc.x >> this.levelData.tileShift);
			int originZ = ((int) loc.z >> this.levelData.tileShift);

			return this.levelData.checker.isTileVisible(plane, originX, originZ);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14501)
			 + ')');
		}
	}

	@Override
	final boolean isBlocked(int n) {
		try {
			Vector32 loc = this.getTransform().transform;

			int rawX = ((int) loc.x >> this.levelData.tileShift);
			int rawY = ((int) loc.z >> this.levelData.tileShift);

			// Cells are made relative to the scene origin plus offset; a cell outside the
			// padded grid throws an index exception, which is wrapped and rethrown.
			int index = rawX - this.levelData.baseX + this.levelData.offset;
			int depth = rawY - this.levelData.baseY + this.levelData.offset;

			return this.levelData.blocked[index][depth];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14377)
				+ ')');
		}
	}

	SceneObject(CollisionGrid entries, int x, int y, int z, int level, int plane, int height) {
		super(entries);

		this.level = (byte) level;
		this.plane = (byte) plane;
		this.height = (short) height;

		Vector32 lr = new Vector32(x, y, z);

		this.setPosition(lr);
	}
}
