/*
 * A scene location covering a rectangle of tile cells: rows minRow to maxRow and columns minCol to
 * maxCol, on one level of the shared levelData. collectModels reads packed object indices from
 * those cells and keeps up to four distinct outputs. When direction is nonzero, it drops any
 * output not also found on one of two chosen neighbouring cells. isBlocked maps the rectangle into
 * the blocked grid through baseX, baseY and offset, and checkAccess hands the bounds to
 * levelData.checker.
 */
package unnamed;

public abstract class TileRegion extends SceneLocation {
    public short minCol;
    public short maxRow;
    public short maxCol;
    public short minRow;

    public boolean blocksFlag;

    /**
     * Selects which neighbouring tiles collectModels checks; 0 skips the check.
     */
    byte direction;

    /**
     * Row bounds come before column bounds in the argument order. Level and plane are narrowed to
     * byte and the bounds to short, so values outside those ranges wrap.
     */
    TileRegion(CollisionGrid region, int levelIn, int planeIn, int x, int y, int z, int minRowIn, int maxRowIn, int minColIn, int maxColIn, boolean blocksIn, byte dirIn) {
        super(region);
        level = (byte) levelIn;
        plane = (byte) planeIn;
        setPosition(new Vector32(x, y, z));
        minRow = (short) minRowIn;
        maxRow = (short) maxRowIn;
        minCol = (short) minColIn;
        maxCol = (short) maxColIn;
        blocksFlag = blocksIn;
        direction = dirIn;
    }

    void resetState(int unused) {
    }

    @Override
    final int collectModels(BaseSprite[] models, int l) {
        try {
            // models must have at least four slots, and count ends as the number of filled slots
            // returned.
            int count = 0;

            scanRegion:
            for (int row = this.minRow; row <= this.maxRow; row++) {
                for (int col = this.minCol; col <= this.maxCol; col++) {
                    long streaked = this.levelData.tileKeys[this.level][row][col];

                    // Each cell packs up to four 16-bit spec indices, low bits first. Indices are
                    // 1-based, and a zero ends the cell. For example, 0x0000000000030002 yields
                    // objects[1] and then objects[2].
                    for (long offset = 0L; offset <= 48L; offset += 16L) {
                        int specIndex = (int) (streaked >>> (int) offset & 0xFFFFL);
                        if (specIndex > 0) {
                            SynthTone spec = this.levelData.objects[specIndex - 1];
                            boolean isDuplicate = false;

                            // Duplicates are found by reference, comparing output objects with ==.
                            for (int i = 0; i < count; i++) {
                                if (spec.output == models[i]) {
                                    isDuplicate = true;
                                    break;
                                }
                            }

                            if (isDuplicate) {
                                continue;
                            }
                            models[count++] = spec.output;
                            // The fourth distinct output ends the scan of the whole rectangle, not
                            // just the current cell.
                            if (count == 4) {
                                break scanRegion;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            int k = count;

            // Slots from count up to index 3 are set to null so none of their earlier contents
            // stay.
            for (; k < 4; k++) {
                models[k] = null;
            }

            // The two neighbours are always taken around the corner tile (minRow, minCol). Which
            // side is used depends on direction and on where that corner lies relative to baseX
            // and baseY.
            if (this.direction != 0) {
                // For example, direction 1 with offsetX 2 and offsetY 5 takes offsetY > offsetX
                // and checks (minRow, minCol - 1), then (minRow + 1, minCol). Any other nonzero
                // direction compares offsetY with -offsetX instead.
                int offsetX = this.minRow - this.levelData.baseX;
                int offsetY = this.minCol - this.levelData.baseY;

                short firstRow;
                int firstCol, secondRow;
                short secondCol;
                if (1 == this.direction) {
                    if (offsetY > offsetX) {
                        firstRow = this.minRow;
                        firstCol = this.minCol - 1;
                        secondRow = this.minRow + 1;
                        secondCol = this.minCol;
                    } else {
                        firstRow = this.minRow;
                        firstCol = this.minCol + 1;
                        secondRow = this.minRow - 1;
                        secondCol = this.minCol;
                    }
                } else if (offsetY > -offsetX) {
                    firstRow = this.minRow;
                    firstCol = this.minCol - 1;
                    secondRow = this.minRow - 1;
                    secondCol = this.minCol;
                } else {
                    firstRow = this.minRow;
                    firstCol = this.minCol + 1;
                    secondRow = this.minRow + 1;
                    secondCol = this.minCol;
                }

                // Keep only models that also appear on one of the two neighbouring tiles
                nextModel:
                for (int model = 0; model < count; model++) {
                    // The first neighbour's key is reread for each model because the scan below
                    // consumes this local copy.
                    long streaked2 = this.levelData.tileKeys[this.level][firstRow][firstCol];

                    // The first cell's packed indices are consumed 16 bits at a time, and a match
                    // breaks out and keeps the model. Once that long reaches zero, the second cell
                    // is searched the same way.
                    while (true) {
                        if (0L == streaked2) {
                            streaked2 = this.levelData.tileKeys[this.level][secondRow][secondCol];

                            while (0L != streaked2) {
                                SynthTone spec = this.levelData.objects[(int) ((streaked2 & 0xFFFFL) - 1L)];
                                streaked2 >>>= 16;
                                if (spec.output == models[model]) {
                                    continue nextModel;
                                }
                            }

                            // With no match on either cell, the later entries shift left by one
                            // and count drops. model steps back so the entry moved into this slot
                            // is checked next.
                            int p = model;

                            for (; p < count - 1; p++) {
                                models[p] = models[1 + p];
                            }

                            count--;
                            model--;
                            continue nextModel;
                        }

                        SynthTone spec = this.levelData.objects[(int) ((streaked2 & 65535L) - 1L)];
                        streaked2 >>>= 16;
                        if (spec.output == models[model]) {
                            break;
                        }
                    }
                }
            }

            return count;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14561) + ')');
        }
    }

    @Override
    final boolean isBlocked(int x) {
        try {
            for (int row = this.minRow; row <= this.maxRow; row++) {
                for (int col = this.minCol; col <= this.maxCol; col++) {
                    // baseX maps to offset. For example, with offset 10, a row 3 past
                    // baseX is grid row 13.
                    int localRow = this.levelData.offset + (row - this.levelData.baseX);
                    // Cells that map outside the grid count as unblocked. Both indices are bounded
                    // by blocked.length, and the x parameter plays no part.
                    if (localRow >= 0 && localRow < this.levelData.blocked.length) {
                        int localCol = col - this.levelData.baseY + this.levelData.offset;
                        if (localCol >= 0 && localCol < this.levelData.blocked.length) {
                            boolean isBlocked = this.levelData.blocked[localRow][localCol];
                            if (isBlocked) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14353) + ')');
        }
    }

    @Override
    final boolean checkAccess(RasterContext canvas, byte accessLevel) {
        try {
            // Passes plane, the four bounds and the renderable built from canvas; accessLevel
            // plays no part.
            return this.levelData.checker.isAreaVisible(this.plane, this.minRow, this.maxRow, this.minCol,
                    this.maxCol, this.getRenderable(canvas, (byte) -61));
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14477) + ')');
        }
    }
}
