/*
 * A scene location with a one-bit direction flag (1, 2, 4, 8, 16, 32, 64 or 128). It uses its
 * world position, shifted to tile coordinates, to fill models, check wall visibility and look up
 * blocked tiles in its level data. collectModels fills from its own tile when the direction is in
 * the mask for its position relative to the base tile. Otherwise it fills from the neighbouring
 * tile in that direction. opGetPosition pushes two fields unpacked from a zone value.
 */
package unnamed;

public abstract class TileWalker extends SceneLocation {

	public static int DIR_SOUTH;
	public static int DIR_WEST;
	public static int DIR_EAST;
	/**
	 * Indexed 0..8 by side. The column part is 0, 1 or 2 for tile x below, equal to or above
	 * baseX. The row part adds 0, 3 or 6 for tile y above, equal to or below baseY.
	 */
	static int[] blockMasks;
	public static int DIR_SOUTHWEST;
	public static int DIR_SOUTHEAST;
	public static int DIR_NORTHEAST;
	public static int DIR_NORTHWEST;
	public static int DIR_NORTH;

	static {
		DIR_SOUTH = 2;
		DIR_WEST = 1;
		DIR_EAST = 4;
		blockMasks = new int[]{19, 55, 38, 155, 255, 110, 137, 205, 76};
		DIR_SOUTHWEST = 16;
		DIR_SOUTHEAST = 32;
		DIR_NORTHEAST = 64;
		DIR_NORTHWEST = 128;
		DIR_NORTH = 8;
	}

	public short direction;

	@Override
	final int collectModels(BaseSprite[] models, int unused) {
		try {
			Vector32 position = this.getTransform().transform;
			int tileX = (int)position.x >> this.levelData.tileShift;
			int tileY = (int)position.z >> this.levelData.tileShift;
			// Pick the mask by which side of the base tile this location lies on
			int side = 0;
			// Example: a tile exactly on base x and base y gives side 1 + 3 = 4 and mask 255. 255
			// contains all eight direction bits, so the own tile is always used there.
			if(this.levelData.baseX == tileX) {
				++side;
			} else if(this.levelData.baseX < tileX) {
				side += 2;
			}

			if(this.levelData.baseY == tileY) {
				side += 3;
			} else if(this.levelData.baseY > tileY) {
				side += 6;
			}

			int mask = blockMasks[side];
			if((this.direction & mask) != 0) {
				return this.fillModels(tileX, tileY, models, 1946245102);
			}
			// Each neighbour case requires an exact single-bit direction, and the lower-edge
			// checks keep the neighbour index at 0 or more.
			if(1 == this.direction && tileX > 0) {
				return this.fillModels(tileX - 1, tileY, models, 2007434084);
			}
			if(4 == this.direction && tileX <= this.levelData.maxX) {
				return this.fillModels(tileX + 1, tileY, models, 1817424902);
			}
			if(8 == this.direction && tileY > 0) {
				return this.fillModels(tileX, tileY - 1, models, 1898230573);
			}
			if(2 == this.direction && tileY <= this.levelData.maxY) {
				return this.fillModels(tileX, tileY + 1, models, 1978874084);
			}
			if(16 == this.direction && tileX > 0 && tileY <= this.levelData.maxY) {
				return this.fillModels(tileX - 1, 1 + tileY, models, 1964784017);
			}
			if(32 == this.direction && tileX <= this.levelData.maxX && tileY <= this.levelData.maxY) {
				return this.fillModels(tileX + 1, tileY + 1, models, 2147063245);
			}
			if(128 == this.direction && tileX > 0 && tileY > 0) {
				return this.fillModels(tileX - 1, tileY - 1, models, 1999662511);
			}
			// A direction that is not one of the eight bits, or a neighbour that fails its bounds
			// check, ends in an exception that is wrapped below.
			if(64 != this.direction || tileX > this.levelData.maxX || tileY <= 0) {
				throw new RuntimeException("");
			}
			return this.fillModels(tileX + 1, tileY - 1, models, 1956258872);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14577) + ')');
		}
	}

	@Override
	final boolean checkAccess(RasterContext context, byte unused) {
		try {
			Vector32 position = this.getTransform().transform;
			return this.levelData.checker.isWallVisible(this, this.plane, (int)position.x >> this.levelData.tileShift, (int)position.z >> this.levelData.tileShift);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14493) + ')');
		}
	}

	@Override
	final boolean isBlocked(int unused) {
		try {
			Vector32 position = this.getTransform().transform;
			// Tile coordinates are made relative to baseX and baseY, then shifted by offset to
			// index the blocked array.
			return this.levelData.blocked[this.levelData.offset + (((int)position.x >> this.levelData.tileShift) - this.levelData.baseX)][this.levelData.offset + (((int)position.z >> this.levelData.tileShift) - this.levelData.baseY)];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14369) + ')');
		}
	}

	TileWalker(CollisionGrid grid, int x, int y, int z, int level, int plane, int direction) {
		super(grid);
		// level and plane are narrowed to byte and direction to short, so out-of-range ints wrap.
		this.level = (byte)level;
		this.plane = (byte)plane;
		this.direction = (short)direction;
		this.setPosition(new Vector32(x, y, z));
	}

	static final void opGetPosition(ScriptVm vm, int unused) {
		try {
			Zone zone = EntityLookup.find(vm.intStack[--vm.intSp]);
			if(zone == null) {
				// Pushing two zeros for a missing zone keeps the stack depth the same as for a
				// found one.
				vm.intStack[vm.intSp++] = 0;
				vm.intStack[vm.intSp++] = 0;
			} else {
				// mapLevel packs two 14-bit fields, and the upper field is pushed first. Example:
				// (3 << 14) | 5 pushes 3, then 5.
				vm.intStack[vm.intSp++] = zone.mapLevel >> 14 & 16383;
				vm.intStack[vm.intSp++] = zone.mapLevel & 16383;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14438) + ')');
		}
	}
}
