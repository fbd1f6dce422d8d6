package unnamed;

/**
 * A scene object placed at a fixed position. Linking neighbours and resetting state are not
 * supported; both always throw.
 */
public abstract class AbstractSceneObject extends SceneLocation {
    @Override
    final int collectModels(BaseSprite[] buffer, int count) {
        try {
            Vector32 pos = this.getTransform().transform;
            // The scene's tileShift serves as a shift count that turns positions into grid
            // coordinates.
            int worldX = (int) pos.x >> this.levelData.tileShift;
            int worldZ = (int) pos.z >> this.levelData.tileShift;
            return this.fillModels(worldX, worldZ, buffer, 2132561832);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14601) + ')');
        }
    }

    @Override
    final boolean isBlocked(int filler) {
        try {
            Vector32 pos = this.getTransform().transform;
            // The grid index is the shifted position minus the origin (baseX for x, baseY for
            // z) plus offset. A shifted x of 10 with baseX 8 and offset 1 gives column 3. An
            // index outside the array throws, and the catch wraps it.
            return this.levelData.blocked[((int) pos.x >> this.levelData.tileShift) - this.levelData.baseX + this.levelData.offset][((int) pos.z >> this.levelData.tileShift) - this.levelData.baseY + this.levelData.offset];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14385) + ')');
        }
    }

    @Override
    final boolean checkAccess(RasterContext context, byte filler) {
        try {
            int currentLevel = this.level;
            Vector32 pos = this.getTransform().transform;
            PoolNode slot = this.levelData.findRegion(currentLevel, (int) pos.x >> this.levelData.tileShift, (int) pos.z >> this.levelData.tileShift, -113950602);
            // With a blocking payload, the height check uses the payload's offset plus this
            // object's height. Otherwise only plain tile visibility is tested.
            if (slot != null && slot.payload.blocksFlag) {
                return this.levelData.checker.isTileBoxVisible(currentLevel, (int) pos.x >> this.levelData.tileShift, (int) pos.z >> this.levelData.tileShift, slot.payload.getHeightAt(1951240662) + this.getHeightAt(1951240662));
            } else {
                return this.levelData.checker.isTileVisible(currentLevel, (int) pos.x >> this.levelData.tileShift, (int) pos.z >> this.levelData.tileShift);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14509) + ')');
        }
    }

    @Override
    final void linkNeighbor(RasterContext context, SceneLocation neighbor, int offsetX, int offsetY, int offsetZ, boolean fromEnd, int filler) {
        try {
            // This always throws, and the IllegalStateException reaches callers wrapped.
            throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23982) + ')');
        }
    }

    @Override
    final boolean hasFlagInt(int filler) {
        return false;
    }

    @Override
    final void resetState(byte filler) {
        try {
            throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23915) + ')');
        }
    }

    AbstractSceneObject(CollisionGrid grid, int x, int y, int z, int level, int plane) {
        super(grid);
        // level and plane are narrowed to bytes, so values outside -128..127 wrap.
        this.level = (byte)level;
        this.plane = (byte)plane;
        Vector32 pos = new Vector32(x, y, z);
        this.setPosition(pos);
    }
}
