package unnamed;

public abstract class SceneObject extends SceneLocation {

	public short height;

	@Override
	final int collectModels(BaseSprite[] models, int count) {
		try {
			Vector32 loc = this.getLocation().position;

			// Shifting right by Environment.hasFlag maps a position to a grid cell, and the shift
			// floors, so negative positions map to negative cells.
			int x = ((int) loc.x >> Environment.hasFlag);
			int z = ((int) loc.z >> Environment.hasFlag);

			return fillModels(x, z, models, 2146815027);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14585) + ')');
		}
	}

	@Override
	final boolean checkAccess(RasterContext raster, byte level) {
		try {
			Vector32 loc = this.getLocation().position;

			int originX = ((int) loc.x >> Environment.hasFlag);
			int originZ = ((int) loc.z >> Environment.hasFlag);

			return Environment.entries.test(plane, originX, originZ);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14501)
			 + ')');
		}
	}

	@Override
	final boolean isBlocked(int n) {
		try {
			Vector32 loc = this.getLocation().position;

			int rawX = ((int) loc.x >> Environment.hasFlag);
			int rawY = ((int) loc.z >> Environment.hasFlag);

			// Cells are made relative to the Environment origin plus padding; a cell outside the
			// padded grid throws an index exception, which is wrapped and rethrown.
			int index = rawX - Environment.originX + Environment.padding;
			int depth = rawY - Environment.sequence + Environment.padding;

			return Environment.blocked[index][depth];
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

		this.setLocation(lr);
	}
}
