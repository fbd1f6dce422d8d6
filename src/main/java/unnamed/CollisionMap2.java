/*
 * Keeps a per-tile bit mask grid for one area and answers movement and interaction queries against
 * it. World tile coordinates are turned into grid indices by subtracting baseX and baseY, and each
 * flags cell ORs together the bits of everything that blocks that tile. The wall and
 * block-rectangle methods set bits on a tile and, for walls, a mirrored bit on the neighbour
 * across the same edge; their remove counterparts clear the same bits in the same places.
 * isRegionReachable, isPathBlocked and canStepTo then read those bits to decide whether a mover
 * can reach or touch a target rectangle or object. The two static methods at the end are script
 * opcode handlers that work only on a ScriptVm's stacks and do not touch the grid.
 */
package unnamed;

public class CollisionMap2 {

	/**
	 * World coordinates of flags[0][0]; every public method that takes tile coordinates subtracts
	 * these before indexing, so they must be set before any such call.
	 */
	public int baseX;
	public int baseY;
	/**
	 * Grid extent used by resetFlags and to clip the block rectangle loops; flags must be at least
	 * sizeX by sizeY or resetFlags throws.
	 */
	int sizeX;
	int sizeY;
	/**
	 * Indexed [x][y]; bits are only ever added with OR and removed with AND NOT, so independent
	 * features can share a tile.
	 */
	public int[][] flags;

	/**
	 * Rebuilds every cell from scratch: the edge band gets every bit set (0xffffffff is -1) and
	 * every other cell gets only bit 0x200000. With sizeX = 10, columns 0 and 5 through 9 become
	 * fully set, leaving columns 1 to 4 as the interior.
	 */
	public final void resetFlags(int plane) {
		try {
			for (int x = 0; x < sizeX; x++) {
				for (int y = 0; y < sizeY; y++) {
					// The low edges are one tile wide but the high edges are five wide, because of
					// the >= size - 5 tests.
					if (x == 0 || y == 0 || x >= sizeX - 5 || y >= sizeY - 5) {
						flags[x][y] = 0xffffffff;
					} else {
						flags[x][y] = 0x200000;
					}
				}
			}

		} catch (RuntimeException runtimeexception) {
			// Every method here rethrows a RuntimeException through ErrorHelper.wrapException with
			// a looked-up message plus ')', so callers see the wrapped exception, not the
			// original.
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(25120) + ')');
		}
	}

	/**
	 * Records a wall at world tile (x, y): type 0 is one straight edge, types 1 and 3 are a
	 * diagonal corner post, type 2 covers two edges meeting at a corner, and dir 0 to 3 picks the
	 * rotation. Each branch sets a bit on the wall's tile and the opposite bit on the tile across
	 * that edge, so a move is blocked from both sides. Type and dir values outside these ranges
	 * set nothing.
	 */
	public final void addWallFlags(int x, int y, int type, int dir, boolean solid, boolean decor, byte reserved) {
		try {
			x -= baseX;
			y -= baseY;
			// Example: type 0, dir 0 sets 128 on (x, y) and 8 on (x - 1, y); the later queries
			// read 8 as blocking a step toward +x and 128 toward -x, so this is an edge between
			// the two tiles.
			if (0 == type) {
				if (0 == dir) {
					addFlags(x, y, 128, -1042521454);
					addFlags(x - 1, y, 8, 1975526490);
				}
				if (1 == dir) {
					addFlags(x, y, 2, 1615298449);
					addFlags(x, y + 1, 32, -1090831475);
				}
				if (2 == dir) {
					addFlags(x, y, 8, -807916897);
					addFlags(x + 1, y, 128, 1020755534);
				}
				if (3 == dir) {
					addFlags(x, y, 32, 1108581466);
					addFlags(x, y - 1, 2, -1801098216);
				}
			}
			// Diagonal walls mark the tile diagonally across, such as (x - 1, y + 1) with 16 when
			// the own tile gets 1.
			if (1 == type || 3 == type) {
				if (0 == dir) {
					addFlags(x, y, 1, -10556195);
					addFlags(x - 1, y + 1, 16, 1839392519);
				}
				if (1 == dir) {
					addFlags(x, y, 4, -1867058614);
					addFlags(x + 1, y + 1, 64, 1914117352);
				}
				if (2 == dir) {
					addFlags(x, y, 16, -247629730);
					addFlags(x + 1, y - 1, 1, 1013576008);
				}
				if (3 == dir) {
					addFlags(x, y, 64, -1124572932);
					addFlags(x - 1, y - 1, 4, 1892546696);
				}
			}
			// Corner walls are the union of two straight edges: 130 = 128 | 2 for dir 0, and both
			// neighbours get their mirrored bit, so three tiles change.
			if (2 == type) {
				if (0 == dir) {
					addFlags(x, y, 130, -1051181631);
					addFlags(x - 1, y, 8, 477434855);
					addFlags(x, y + 1, 32, -572198250);
				}
				if (1 == dir) {
					addFlags(x, y, 10, -793198954);
					addFlags(x, y + 1, 32, -523767496);
					addFlags(x + 1, y, 128, 337648584);
				}
				if (2 == dir) {
					addFlags(x, y, 40, -1529569840);
					addFlags(x + 1, y, 128, -37825090);
					addFlags(x, y - 1, 2, 1713925250);
				}
				if (3 == dir) {
					addFlags(x, y, 160, -2113348130);
					addFlags(x, y - 1, 2, -796571658);
					addFlags(x - 1, y, 8, -1813504580);
				}
			}
			// The solid set repeats the same layout with every bit shifted left by 9: 128 << 9 =
			// 65536, 8 << 9 = 4096, 130 << 9 = 66560.
			if (solid) {
				if (0 == type) {
					if (0 == dir) {
						addFlags(x, y, 65536, 270651632);
						addFlags(x - 1, y, 4096, 1117923632);
					}
					if (1 == dir) {
						addFlags(x, y, 1024, 332662493);
						addFlags(x, y + 1, 16384, -34799266);
					}
					if (2 == dir) {
						addFlags(x, y, 4096, -1355552414);
						addFlags(x + 1, y, 65536, -965543728);
					}
					if (3 == dir) {
						addFlags(x, y, 16384, 1838981871);
						addFlags(x, y - 1, 1024, -84490113);
					}
				}
				if (1 == type || 3 == type) {
					if (0 == dir) {
						addFlags(x, y, 512, 1154206794);
						addFlags(x - 1, y + 1, 8192, 1783227876);
					}
					if (1 == dir) {
						addFlags(x, y, 2048, 407329062);
						addFlags(x + 1, y + 1, 32768, 693643788);
					}
					if (2 == dir) {
						addFlags(x, y, 8192, -559170136);
						addFlags(x + 1, y - 1, 512, 1135401378);
					}
					if (3 == dir) {
						addFlags(x, y, 32768, -2138252025);
						addFlags(x - 1, y - 1, 2048, -1526325758);
					}
				}
				if (2 == type) {
					if (0 == dir) {
						addFlags(x, y, 66560, 246239500);
						addFlags(x - 1, y, 4096, -1798504629);
						addFlags(x, y + 1, 16384, 469277356);
					}
					if (1 == dir) {
						addFlags(x, y, 5120, -644288660);
						addFlags(x, y + 1, 16384, -672805993);
						addFlags(x + 1, y, 65536, 1011283510);
					}
					if (2 == dir) {
						addFlags(x, y, 20480, -2135869248);
						addFlags(x + 1, y, 65536, -660763031);
						addFlags(x, y - 1, 1024, 53790200);
					}
					if (3 == dir) {
						addFlags(x, y, 81920, -1242086458);
						addFlags(x, y - 1, 1024, -921740680);
						addFlags(x - 1, y, 4096, -704699869);
					}
				}
			}
			// The decor set repeats the layout shifted left by 22: 128 << 22 = 536870912, 2 << 22
			// = 8388608, 130 << 22 = 545259520.
			if (decor) {
				if (0 == type) {
					if (0 == dir) {
						addFlags(x, y, 536870912, 105188977);
						addFlags(x - 1, y, 33554432, -1557461646);
					}
					if (1 == dir) {
						addFlags(x, y, 8388608, 378184094);
						addFlags(x, y + 1, 134217728, -581903657);
					}
					if (2 == dir) {
						addFlags(x, y, 33554432, 17287891);
						addFlags(x + 1, y, 536870912, 1366614715);
					}
					if (3 == dir) {
						addFlags(x, y, 134217728, -259723125);
						addFlags(x, y - 1, 8388608, 1673528275);
					}
				}
				if (1 == type || 3 == type) {
					if (0 == dir) {
						addFlags(x, y, 4194304, -827204996);
						addFlags(x - 1, y + 1, 67108864, 1483620152);
					}
					if (1 == dir) {
						addFlags(x, y, 16777216, 1148972070);
						addFlags(x + 1, y + 1, 268435456, 192304498);
					}
					if (2 == dir) {
						addFlags(x, y, 67108864, -1069320096);
						addFlags(x + 1, y - 1, 4194304, 665627788);
					}
					if (3 == dir) {
						addFlags(x, y, 268435456, -165102103);
						addFlags(x - 1, y - 1, 16777216, -1103853791);
					}
				}
				if (2 == type) {
					if (0 == dir) {
						addFlags(x, y, 545259520, 1336024317);
						addFlags(x - 1, y, 33554432, 1060346989);
						addFlags(x, y + 1, 134217728, 924194268);
					}
					if (1 == dir) {
						addFlags(x, y, 41943040, 904733021);
						addFlags(x, y + 1, 134217728, -213082013);
						addFlags(x + 1, y, 536870912, -844475745);
					}
					if (2 == dir) {
						addFlags(x, y, 167772160, 1177840791);
						addFlags(x + 1, y, 536870912, 455577522);
						addFlags(x, y - 1, 8388608, 867277877);
					}
					if (3 == dir) {
						addFlags(x, y, 671088640, -1868687626);
						addFlags(x, y - 1, 8388608, -1057716925);
						addFlags(x - 1, y, 33554432, 301167292);
					}
				}
			}

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(24473) + ')');
		}
	}

	/**
	 * Sets bit 0x200000 on one tile; resetFlags already gives interior tiles this bit, and
	 * clearSolid removes it.
	 */
	public final void markSolid(int x, int y, byte reserved) {
		try {
			x -= baseX;
			y -= baseY;
			flags[x][y] |= 0x200000;

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(24747) + ')');
		}
	}

	/**
	 * Sets bit 0x40000 on one tile; clearDecoration is its inverse.
	 */
	public final void markDecoration(int x, int y, byte reserved) {
		try {
			x -= baseX;
			y -= baseY;
			flags[x][y] |= 0x40000;

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(24576) + ')');
		}
	}

	/**
	 * No bounds check: a neighbour write just outside the grid, such as x - 1 at index 0, throws
	 * ArrayIndexOutOfBoundsException, which is then wrapped.
	 */
	private final void addFlags(int x, int y, int flags, int dummy) {
		try {
			this.flags[x][y] |= flags;

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(24479) + ')');
		}
	}

	/**
	 * Clears bits over the footprint and undoes addBlockRect, which sets the same mask. Bit 256 is
	 * always included; 0x20000 and 0x40000000 are added only when requested.
	 */
	public final void removeBlockFlags(int x, int y, int sizeX, int sizeY, int dir, boolean block, boolean blockRange, byte reserved) {
		try {
			// Bit 256 is set unconditionally; building the mask identically to addBlockRect is
			// what lets this clear exactly the bits that call set.
			int blockingFlags = 256;

			if (block) {

				blockingFlags |= 0x20000;

			}

			if (blockRange) {

				blockingFlags |= 0x40000000;

			}

			// Translate to grid indices before the swap and the clipping below, which compare
			// against this.sizeX and this.sizeY.
			x -= baseX;

			y -= baseY;
			// odd rotations swap the footprint's dimensions
			if (1 == dir || 3 == dir) {

				int j = sizeX;
				sizeX = sizeY;
				sizeY = j;

			}

			// The parameters sizeX and sizeY shadow the fields, so the loop bounds use the
			// footprint while the range checks use this.sizeX and this.sizeY; tiles outside the
			// grid are skipped, not errors.
			for (int x1 = x; x1 < x + sizeX; x1++) {

				if (x1 >= 0 && x1 < this.sizeX) {

					for (int y1 = y; y1 < y + sizeY; y1++) {

						if (y1 >= 0 && y1 < this.sizeY) {
							clearFlags(x1, y1, blockingFlags, (byte) -13);
						}
					}
				}
			}

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-12682) + ')');
		}
	}

	/**
	 * Removes only the given bits and leaves any other bits on the tile intact.
	 */
	private final void clearFlags(int x, int y, int flags, byte reserved) {
		try {
			this.flags[x][y] &= ~flags;

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-12676) + ')');
		}
	}

	/**
	 * Clears only bit 0x40000, the bit markDecoration sets; plane does not affect the result.
	 */
	public final void clearDecoration(int x, int y, int plane) {
		try {
			x -= baseX;
			y -= baseY;
			flags[x][y] &= ~0x40000;

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-12695) + ')');
		}
	}

	/**
	 * Returns true if a mover at (srcX, srcY) is inside the destination rectangle or stands next
	 * to one of its sides with no blocking bit and that side not excluded by allowedDirections.
	 * Sources larger than one tile go through the area checks instead of the per-tile tests below.
	 */
	public final boolean isRegionReachable(int srcX, int srcY, int srcSize, int destX, int destY, int destWidth, int destHeight, int allowedDirections,
	                                       int dummy) {
		try {
			// Larger sources try Client2.checkArea first, then fall back to isPathBlocked with a
			// square footprint.
			if (srcSize > 1) {

				if (Client2.checkArea(srcX, srcY, srcSize, srcSize, destX, destY, destWidth, destHeight, -173263894)) {
					return true;
				} else {
					return isPathBlocked(srcX, srcY, srcSize, srcSize, destX, destY, destWidth, destHeight, allowedDirections, (byte) -47);
				}
			}
			// Inclusive far edges: destX 10 with destWidth 2 gives destX1 11, destY 10 with
			// destHeight 3 gives destY1 12.
			int destX1 = -1 + (destWidth + destX);
			int destY1 = -1 + (destHeight + destY);
			// Standing on any tile of the rectangle counts as reached, with no flag check.
			if (srcX >= destX && srcX <= destX1 && srcY >= destY && srcY <= destY1) {
				return true;
			}
			// Source one column below destX, within the rectangle's rows: it needs bit 8 clear on
			// its own tile and allowedDirections bit 8 clear. With the numbers above, (9, 11)
			// qualifies.
			if (srcX == destX - 1 && srcY >= destY && srcY <= destY1 && (flags[-baseX + srcX][srcY - baseY] & 8) == 0 && (allowedDirections & 8) == 0) {
				return true;
			}
			// Source one column past destX1: bit 0x80 on its tile and allowedDirections bit 2 gate
			// this side.
			if (1 + destX1 == srcX && srcY >= destY && srcY <= destY1 && (flags[srcX - baseX][-baseY + srcY] & 0x80) == 0 && (allowedDirections & 2) == 0) {
				return true;
			}
			// Source one row below destY: bit 2 on its tile and allowedDirections bit 4 gate this
			// side.
			if (-1 + destY == srcY && srcX >= destX && srcX <= destX1 && (flags[srcX - baseX][srcY - baseY] & 2) == 0 && (allowedDirections & 4) == 0) {
				return true;
			}
			// Source one row past destY1: bit 0x20 on its tile and allowedDirections bit 1 gate
			// this side.
			if (srcY == destY1 + 1 && srcX >= destX && srcX <= destX1 && (flags[srcX - baseX][-baseY + srcY] & 0x20) == 0 && (allowedDirections & 1) == 0) {
				return true;
			}
			// Diagonal corner positions and anything farther away fall through to false, because
			// each side test requires the other coordinate to lie within the rectangle.
			return false;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9862) + ')');
		}
	}

	/**
	 * Despite the name, returns true when the two rectangles touch along a side and at least one
	 * tile of the shared span has the relevant wall bit clear, and false otherwise.
	 */
	public final boolean isPathBlocked(int srcX, int srcY, int srcSizeX, int srcSizeY, int destX, int destY, int destSizeX, int destSizeY,
	                                   int allowedDirections, byte reserved) {
		try {
			// All four maxima are exclusive, one past the last tile.
			int srcMaxX = srcX + srcSizeX;
			int srcMaxY = srcSizeY + srcY;
			int destMaxX = destSizeX + destX;
			int destMaxY = destSizeY + destY;
			// The destination lies just below the source in x; each overlapping row is scanned on
			// the destination's last column for bit 8. Example: src (20, 5) 2x2 and dest (17, 4)
			// 3x3 give destMaxX 20, rows 5 and 6, both read at column 19.
			if (destMaxX == srcX && (allowedDirections & 2) == 0) {
				int maxY = srcMaxY < destMaxY ? srcMaxY : destMaxY;
				int minY = srcY > destY ? srcY : destY;
				for (int curY = minY; curY < maxY; curY++) {
					if ((flags[-baseX + destMaxX - 1][curY - baseY] & 8) == 0) {
						return true;
					}
				}
				// The first side that matches returns here, so the remaining sides are never
				// tried.
				return false;
			}
			// Destination just past the source in x: the destination's first column is scanned for
			// bit 0x80.
			if (destX == srcMaxX && 0 == (allowedDirections & 8)) {
				int maxY = srcMaxY < destMaxY ? srcMaxY : destMaxY;
				int minY = srcY > destY ? srcY : destY;
				for (int curY = minY; curY < maxY; curY++) {
					if ((flags[-baseX + destX][curY - baseY] & 0x80) == 0) {
						return true;
					}
				}
				return false;
			}
			// Destination just below in y: its last row is scanned for bit 2, gated by
			// allowedDirections bit 1.
			if (destMaxY == srcY && (allowedDirections & 1) == 0) {
				int maxX = srcMaxX < destMaxX ? srcMaxX : destMaxX;
				int minX = srcX > destX ? srcX : destX;
				for (int curX = minX; curX < maxX; curX++) {
					if ((flags[curX - baseX][-baseY + destMaxY - 1] & 2) == 0) {
						return true;
					}
				}
				return false;
			}
			// Destination just past in y: its first row is scanned for bit 0x20, gated by
			// allowedDirections bit 4.
			if (srcMaxY == destY && (allowedDirections & 4) == 0) {
				int maxX = srcMaxX < destMaxX ? srcMaxX : destMaxX;
				int minX = srcX > destX ? srcX : destX;
				for (int curX = minX; curX < maxX; curX++) {
					if ((flags[-baseX + curX][-baseY + destY] & 0x20) == 0) {
						return true;
					}
				}
				return false;
			}
			// Rectangles that only meet at a corner produce an empty overlap in whichever side
			// test matches first, so they also end as false.
			return false;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9868) + ')');
		}
	}

	/**
	 * Sets the blocking mask over width × height tiles, clipped to the grid. Unlike removeBlockFlags
	 * it never swaps dimensions by rotation, so width and height must already match the rotated
	 * footprint, or the later clear misses tiles.
	 */
	public final void addBlockRect(int x, int y, int width, int height, boolean block, boolean blockRange, byte reserved) {
		try {
			int blockingFlags = 256;

			if (block) {
				blockingFlags |= 0x20000;
			}

			if (blockRange) {
				blockingFlags |= 0x40000000;
			}

			x -= baseX;
			y -= baseY;

			// A partly outside rectangle still marks its inside tiles: x = -2 with width 5 covers
			// grid columns 0 to 2 only.
			for (int ix = x; ix < x + width; ix++) {
				if (ix >= 0 && ix < sizeX) {
					for (int iy = y; iy < y + height; iy++) {
						if (iy >= 0 && iy < sizeY) {
							addFlags(ix, iy, blockingFlags, 1009782178);
						}
					}
				}
			}

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(24530) + ')');
		}
	}

	/**
	 * Tests whether a mover of square size `size`, with its lowest corner at (srcX, srcY), stands
	 * where it can interact with an object at (destX, destY) of the given shape (0, 2 or 9) and
	 * rotation (0–3). Any other shape value can only succeed through the overlap test.
	 */
	public final boolean canStepTo(int srcX, int srcY, int size, int destX, int destY, int shape, int rotation, int dummy) {
		try {
			// Overlap first: a one-tile mover must stand on the target tile, a larger one must
			// cover it anywhere in its size by size square.
			if (1 == size) {

				if (destX == srcX && destY == srcY) {
					return true;
				}
			} else if (destX >= srcX && destX <= -1 + (srcX + size) && destY >= srcY && destY <= srcY + (-1 + size)) {
				return true;
			}
			// Grid-relative coordinates for the flag reads below; these reads are not
			// bounds-checked.
			int relSrcX = srcX - baseX;
			int relSrcY = srcY - baseY;

			int relDestX = destX - baseX;
			int relDestY = destY - baseY;
			// One-tile mover: each test places the mover on one specific side of the object tile.
			if (1 == size) {

				// Shape 0 accepts three sides: the open side of the rotation without a flag check,
				// and the two sides along it with a check; the fourth side never succeeds.
				// Rotation 0 opens toward -x, 1 toward +y, 2 toward +x, 3 toward -y.
				if (0 == shape) {

					if (0 == rotation) {

						if (relSrcX == -1 + relDestX && relDestY == relSrcY) {
							return true;
						}

						// Each mask is 0x2c0100 plus the directional wall bit facing the object:
						// 0x20 when the mover is at higher y, 2 at lower y, 8 at lower x, 0x80 at
						// higher x.
						if (relSrcX == relDestX && 1 + relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0120) == 0) {
							return true;
						}

						if (relSrcX == relDestX && relSrcY == -1 + relDestY && (flags[relSrcX][relSrcY] & 0x2c0102) == 0) {
							return true;
						}
					} else if (1 == rotation) {

						if (relDestX == relSrcX && 1 + relDestY == relSrcY) {
							return true;
						}
						if (-1 + relDestX == relSrcX && relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0108) == 0) {
							return true;
						}
						if (1 + relDestX == relSrcX && relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0180) == 0) {
							return true;
						}
					} else if (2 == rotation) {

						if (1 + relDestX == relSrcX && relDestY == relSrcY) {
							return true;
						}
						if (relSrcX == relDestX && 1 + relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0120) == 0) {
							return true;
						}
						if (relSrcX == relDestX && -1 + relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0102) == 0) {
							return true;
						}
					} else if (rotation == 3) {

						if (relSrcX == relDestX && -1 + relDestY == relSrcY) {
							return true;
						}
						if (-1 + relDestX == relSrcX && relSrcY == relDestY && (flags[relSrcX][relSrcY] & 0x2c0108) == 0) {
							return true;
						}
						if (relSrcX == 1 + relDestX && relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0180) == 0) {
							return true;
						}
					}
				}
				// Shape 2 accepts all four sides; the rotation decides which two need no flag
				// check, for example rotation 0 leaves -x and +y unchecked.
				if (2 == shape) {

					if (0 == rotation) {

						if (-1 + relDestX == relSrcX && relSrcY == relDestY) {
							return true;
						}

						if (relSrcX == relDestX && 1 + relDestY == relSrcY) {
							return true;
						}

						if (relSrcX == 1 + relDestX && relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0180) == 0) {
							return true;
						}

						if (relSrcX == relDestX && -1 + relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0102) == 0) {
							return true;
						}
					} else if (1 == rotation) {

						if (-1 + relDestX == relSrcX && relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0108) == 0) {
							return true;
						}
						if (relSrcX == relDestX && 1 + relDestY == relSrcY) {
							return true;
						}
						if (relSrcX == 1 + relDestX && relSrcY == relDestY) {
							return true;
						}
						if (relSrcX == relDestX && -1 + relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0102) == 0) {
							return true;
						}
					} else if (2 == rotation) {

						if (-1 + relDestX == relSrcX && relSrcY == relDestY && (flags[relSrcX][relSrcY] & 0x2c0108) == 0) {
							return true;
						}
						if (relSrcX == relDestX && relSrcY == 1 + relDestY && (flags[relSrcX][relSrcY] & 0x2c0120) == 0) {
							return true;
						}
						if (relSrcX == 1 + relDestX && relDestY == relSrcY) {
							return true;
						}
						if (relSrcX == relDestX && relSrcY == -1 + relDestY) {
							return true;
						}
					} else if (3 == rotation) {

						if (-1 + relDestX == relSrcX && relSrcY == relDestY) {
							return true;
						}
						if (relSrcX == relDestX && 1 + relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0120) == 0) {
							return true;
						}

						if (1 + relDestX == relSrcX && relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x2c0180) == 0) {
							return true;
						}
						if (relSrcX == relDestX && relDestY + -1 == relSrcY) {
							return true;
						}
					}
				}
				// Shape 9 accepts all four sides, each gated by only its single directional wall
				// bit rather than a full 0x2c01xx mask.
				if (9 == shape) {

					if (relDestX == relSrcX && relDestY + 1 == relSrcY && (flags[relSrcX][relSrcY] & 0x20) == 0) {
						return true;
					}

					if (relSrcX == relDestX && -1 + relDestY == relSrcY && (flags[relSrcX][relSrcY] & 2) == 0) {
						return true;
					}

					if (-1 + relDestX == relSrcX && relDestY == relSrcY && (flags[relSrcX][relSrcY] & 8) == 0) {
						return true;
					}

					if (relSrcX == 1 + relDestX && relDestY == relSrcY && (flags[relSrcX][relSrcY] & 0x80) == 0) {
						return true;
					}
				}
				// A one-tile mover that matched no side, or any shape other than 0, 2 or 9, fails
				// here without reaching the larger-mover tests.
				return false;
			}
			// Inclusive far corner of the mover. Example: size 2 with relSrcX 8 gives relSrcX1 9,
			// so the mover sits directly left of an object at relDestX 10 when relSrcX = relDestX
			// - size.
			int relSrcX1 = -1 + (relSrcX + size);
			int relSrcY1 = -1 + (relSrcY + size);
			// Larger movers repeat the one-tile side rules, but a side counts when the object's
			// row or column falls within the mover's span.
			if (0 == shape) {

				if (0 == rotation) {

					// The flag read, when one applies, is on the mover's own tile next to the
					// object: its far column relSrcX1 or far row relSrcY1, or its near edge, in
					// the object's row or column.
					if (-size + relDestX == relSrcX && relDestY >= relSrcY && relDestY <= relSrcY1) {
						return true;
					}

					// Mover above in y: its bottom row is read at the object's column with the
					// mask that includes 0x20.
					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relSrcY == relDestY + 1 && (flags[relDestX][relSrcY] & 0x2c0120) == 0) {
						return true;
					}

					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relSrcY == -size + relDestY && (flags[relDestX][relSrcY1] & 0x2c0102) == 0) {
						return true;
					}
				} else if (1 == rotation) {

					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relSrcY == 1 + relDestY) {
						return true;
					}

					if (relDestX - size == relSrcX && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX1][relDestY] & 0x2c0108) == 0) {
						return true;
					}

					if (1 + relDestX == relSrcX && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX][relDestY] & 0x2c0180) == 0) {
						return true;
					}
				} else if (2 == rotation) {

					if (relSrcX == 1 + relDestX && relDestY >= relSrcY && relDestY <= relSrcY1) {
						return true;
					}

					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relDestY + 1 == relSrcY && (flags[relDestX][relSrcY] & 0x2c0120) == 0) {
						return true;
					}

					if (relDestX >= relSrcX && relDestX <= relSrcX1 && -size + relDestY == relSrcY && (flags[relDestX][relSrcY1] & 0x2c0102) == 0) {
						return true;
					}
				} else if (3 == rotation) {

					if (relDestX >= relSrcX && relDestX <= relSrcX1 && -size + relDestY == relSrcY) {
						return true;
					}
					if (relDestX - size == relSrcX && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX1][relDestY] & 0x2c0108) == 0) {
						return true;
					}
					if (relSrcX == relDestX - -1 && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX][relDestY] & 0x2c0180) == 0) {
						return true;
					}
				}
			}
			// Shape 2 for larger movers keeps the same open and checked sides per rotation as the
			// one-tile case.
			if (2 == shape) {

				if (0 == rotation) {

					if (relSrcX == relDestX - size && relDestY >= relSrcY && relDestY <= relSrcY1) {
						return true;
					}
					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relSrcY == 1 + relDestY) {
						return true;
					}
					if (relDestX + 1 == relSrcX && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX][relDestY] & 0x2c0180) == 0) {
						return true;
					}
					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relSrcY == -size + relDestY && (flags[relDestX][relSrcY1] & 0x2c0102) == 0) {
						return true;
					}
				} else if (1 == rotation) {

					if (relSrcX == -size + relDestX && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX1][relDestY] & 0x2c0108) == 0) {
						return true;
					}
					if (relDestX >= relSrcX && relDestX <= relSrcX1 && 1 + relDestY == relSrcY) {
						return true;
					}
					if (relSrcX == relDestX + 1 && relDestY >= relSrcY && relDestY <= relSrcY1) {
						return true;
					}
					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relSrcY == -size + relDestY && (flags[relDestX][relSrcY1] & 0x2c0102) == 0) {
						return true;
					}
				} else if (rotation == 2) {

					if (relSrcX == -size + relDestX && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX1][relDestY] & 0x2c0108) == 0) {
						return true;
					}
					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relDestY + 1 == relSrcY && (flags[relDestX][relSrcY] & 0x2c0120) == 0) {
						return true;
					}
					if (relSrcX == relDestX + 1 && relDestY >= relSrcY && relDestY <= relSrcY1) {
						return true;
					}
					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relDestY - size == relSrcY) {
						return true;
					}
				} else if (3 == rotation) {

					if (relSrcX == -size + relDestX && relDestY >= relSrcY && relDestY <= relSrcY1) {
						return true;
					}
					if (relDestX >= relSrcX && relDestX <= relSrcX1 && 1 + relDestY == relSrcY && (flags[relDestX][relSrcY] & 0x2c0120) == 0) {
						return true;
					}

					if (1 + relDestX == relSrcX && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX][relDestY] & 0x2c0180) == 0) {
						return true;
					}
					if (relDestX >= relSrcX && relDestX <= relSrcX1 && relDestY + -size == relSrcY) {
						return true;
					}
				}
			}
			// Unlike the one-tile case, larger movers are checked against the full 0x2c01xx masks
			// on every side of shape 9.
			if (9 == shape) {

				if (relDestX >= relSrcX && relDestX <= relSrcX1 && 1 + relDestY == relSrcY && (flags[relDestX][relSrcY] & 0x2c0120) == 0) {
					return true;
				}
				if (relDestX >= relSrcX && relDestX <= relSrcX1 && relSrcY == -size + relDestY && (flags[relDestX][relSrcY1] & 0x2c0102) == 0) {
					return true;
				}
				if (relDestX - size == relSrcX && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX1][relDestY] & 0x2c0108) == 0) {
					return true;
				}
				if (relDestX + 1 == relSrcX && relDestY >= relSrcY && relDestY <= relSrcY1 && (flags[relSrcX][relDestY] & 0x2c0180) == 0) {
					return true;
				}
			}
			// Reached for shapes other than 0, 2 and 9, or when no side matched.
			return false;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9849) + ')');
		}
	}

	/**
	 * Exact inverse of addWallFlags: the same type, dir, solid and decor arguments clear the same
	 * bits on the same tiles, including the neighbours.
	 */
	public final void removeWallFlags(int x, int y, int type, int dir, boolean solid, boolean decor, byte reserved) {
		try {
			x -= baseX;
			y -= baseY;
			if (0 == type) {
				if (0 == dir) {
					clearFlags(x, y, 128, (byte) -26);
					clearFlags(x - 1, y, 8, (byte) -13);
				}
				if (1 == dir) {
					clearFlags(x, y, 2, (byte) 23);
					clearFlags(x, y + 1, 32, (byte) -16);
				}
				if (2 == dir) {
					clearFlags(x, y, 8, (byte) 5);
					clearFlags(x + 1, y, 128, (byte) -42);
				}
				if (3 == dir) {
					clearFlags(x, y, 32, (byte) -12);
					clearFlags(x, y - 1, 2, (byte) 81);
				}
			}
			if (1 == type || 3 == type) {
				if (0 == dir) {
					clearFlags(x, y, 1, (byte) 93);
					clearFlags(x - 1, y + 1, 16, (byte) -43);
				}
				if (1 == dir) {
					clearFlags(x, y, 4, (byte) 92);
					clearFlags(x + 1, y + 1, 64, (byte) 48);
				}
				if (2 == dir) {
					clearFlags(x, y, 16, (byte) 13);
					clearFlags(x + 1, y - 1, 1, (byte) -84);
				}
				if (3 == dir) {
					clearFlags(x, y, 64, (byte) -11);
					clearFlags(x - 1, y - 1, 4, (byte) -50);
				}
			}
			if (2 == type) {
				if (0 == dir) {
					clearFlags(x, y, 130, (byte) -105);
					clearFlags(x - 1, y, 8, (byte) -47);
					clearFlags(x, y + 1, 32, (byte) 4);
				}
				if (1 == dir) {
					clearFlags(x, y, 10, (byte) 53);
					clearFlags(x, y + 1, 32, (byte) -27);
					clearFlags(x + 1, y, 128, (byte) 3);
				}
				if (2 == dir) {
					clearFlags(x, y, 40, (byte) -72);
					clearFlags(x + 1, y, 128, (byte) 86);
					clearFlags(x, y - 1, 2, (byte) -21);
				}
				if (3 == dir) {
					clearFlags(x, y, 160, (byte) -31);
					clearFlags(x, y - 1, 2, (byte) -20);
					clearFlags(x - 1, y, 8, (byte) -49);
				}
			}
			// Bits shifted left by 9, matching the solid set in addWallFlags.
			if (solid) {
				if (0 == type) {
					if (0 == dir) {
						clearFlags(x, y, 65536, (byte) 13);
						clearFlags(x - 1, y, 4096, (byte) 51);
					}
					if (1 == dir) {
						clearFlags(x, y, 1024, (byte) -68);
						clearFlags(x, y + 1, 16384, (byte) -15);
					}
					if (2 == dir) {
						clearFlags(x, y, 4096, (byte) 76);
						clearFlags(x + 1, y, 65536, (byte) -79);
					}
					if (3 == dir) {
						clearFlags(x, y, 16384, (byte) -30);
						clearFlags(x, y - 1, 1024, (byte) -32);
					}
				}
				if (1 == type || 3 == type) {
					if (0 == dir) {
						clearFlags(x, y, 512, (byte) 109);
						clearFlags(x - 1, y + 1, 8192, (byte) -18);
					}
					if (1 == dir) {
						clearFlags(x, y, 2048, (byte) 20);
						clearFlags(x + 1, y + 1, 32768, (byte) 8);
					}
					if (2 == dir) {
						clearFlags(x, y, 8192, (byte) -7);
						clearFlags(x + 1, y - 1, 512, (byte) -35);
					}
					if (3 == dir) {
						clearFlags(x, y, 32768, (byte) 23);
						clearFlags(x - 1, y - 1, 2048, (byte) 85);
					}
				}
				if (2 == type) {
					if (0 == dir) {
						clearFlags(x, y, 66560, (byte) -97);
						clearFlags(x - 1, y, 4096, (byte) 4);
						clearFlags(x, y + 1, 16384, (byte) 9);
					}
					if (1 == dir) {
						clearFlags(x, y, 5120, (byte) -23);
						clearFlags(x, y + 1, 16384, (byte) 24);
						clearFlags(x + 1, y, 65536, (byte) -1);
					}
					if (2 == dir) {
						clearFlags(x, y, 20480, (byte) 83);
						clearFlags(x + 1, y, 65536, (byte) -79);
						clearFlags(x, y - 1, 1024, (byte) -98);
					}
					if (3 == dir) {
						clearFlags(x, y, 81920, (byte) 13);
						clearFlags(x, y - 1, 1024, (byte) -67);
						clearFlags(x - 1, y, 4096, (byte) 75);
					}
				}
			}
			// Bits shifted left by 22, matching the decor set in addWallFlags.
			if (decor) {
				if (0 == type) {
					if (0 == dir) {
						clearFlags(x, y, 536870912, (byte) 79);
						clearFlags(x - 1, y, 33554432, (byte) -26);
					}
					if (1 == dir) {
						clearFlags(x, y, 8388608, (byte) 91);
						clearFlags(x, y + 1, 134217728, (byte) -32);
					}
					if (2 == dir) {
						clearFlags(x, y, 33554432, (byte) 78);
						clearFlags(x + 1, y, 536870912, (byte) 6);
					}
					if (3 == dir) {
						clearFlags(x, y, 134217728, (byte) -27);
						clearFlags(x, y - 1, 8388608, (byte) -52);
					}
				}
				if (1 == type || 3 == type) {
					if (0 == dir) {
						clearFlags(x, y, 4194304, (byte) 12);
						clearFlags(x - 1, y + 1, 67108864, (byte) -38);
					}
					if (1 == dir) {
						clearFlags(x, y, 16777216, (byte) 33);
						clearFlags(x + 1, y + 1, 268435456, (byte) 71);
					}
					if (2 == dir) {
						clearFlags(x, y, 67108864, (byte) -69);
						clearFlags(x + 1, y - 1, 4194304, (byte) -66);
					}
					if (3 == dir) {
						clearFlags(x, y, 268435456, (byte) -29);
						clearFlags(x - 1, y - 1, 16777216, (byte) -32);
					}
				}
				if (2 == type) {
					if (0 == dir) {
						clearFlags(x, y, 545259520, (byte) -72);
						clearFlags(x - 1, y, 33554432, (byte) 62);
						clearFlags(x, y + 1, 134217728, (byte) 17);
					}
					if (1 == dir) {
						clearFlags(x, y, 41943040, (byte) -58);
						clearFlags(x, y + 1, 134217728, (byte) -18);
						clearFlags(x + 1, y, 536870912, (byte) 95);
					}
					if (2 == dir) {
						clearFlags(x, y, 167772160, (byte) 9);
						clearFlags(x + 1, y, 536870912, (byte) -34);
						clearFlags(x, y - 1, 8388608, (byte) 51);
					}
					if (3 == dir) {
						clearFlags(x, y, 671088640, (byte) 71);
						clearFlags(x, y - 1, 8388608, (byte) -23);
						clearFlags(x - 1, y, 33554432, (byte) 1);
					}
				}
			}

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-12651) + ')');
		}
	}

	/**
	 * Clears bit 0x200000, the bit markSolid sets and resetFlags gives interior tiles.
	 */
	public final void clearSolid(int x, int y, int reserved) {
		try {
			x -= baseX;
			y -= baseY;
			flags[x][y] &= ~0x200000;

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(25035) + ')');
		}
	}

	/**
	 * The four MASK_WALK values equal the literal masks used in canStepTo, and WALKABLE_FLAG and
	 * BRIDGE_FLAG equal the bits markSolid and markDecoration set; those methods use the literals,
	 * so changing a constant here does not change them.
	 */
	public static int MASK_WALK_BLOCK = 0x2c0120;
	static int FLAG_BIT_2 = 2;
	static int FLAG_BIT_4 = 4;
	static int WALL_SOUTH = 8;
	static int DIAG_NE_WALL_BLOCK = 0x4000000;
	static int WALL_WEST = 32;
	static int DIAG_NW_WALL = 64;
	static int WALL_SOUTHEAST = 128;
	static int MASK_ROUTE_B = 0x42240000;
	static int DIAG_SE_WALL = 512;
	static int MASK_ROUTE_A = 0x63e40000;
	static int DIAG_SW_WALL = 2048;

	static int DIAG_NW_WALL_ALT = 4096;
	static int MASK_ROUTE_C = 0x43a40000;
	static int OBJECT_BLOCK_A = 16384;
	static int OBJECT_BLOCK_B = 32768;
	static int OBJECT_BLOCK_C = 65536;
	static int MASK_ROUTE_D = 0x7e240000;
	public static int BRIDGE_FLAG = 0x40000;
	static int FLOOR_BLOCK_A = 0x80000;
	static int MASK_ROUTE_E = 0x60e40000;
	static int FLAG_BIT_256 = 256;
	public static int ROOF_FLAG = 0x800000;
	static int OBJECT_BLOCK_D = 0x1000000;
	static int OBJECT_BLOCK_E = 0x20000;
	static int OBJECT_BLOCK_F = 8192;
	public static int IMPASSABLE_FLAG = 0x20000000;
	static int MASK_ROUTE_F = 0x40a40000;
	static int MASK_ROUTE_G = 0x60240000;
	public static int WALL_TOP_FLAG = 0x40000000;
	public static int MASK_WALK_A = 0x2c0102;

	public static int MASK_WALK_B = 0x2c0108;
	static int FLOOR_FLAG_A = 1024;
	public static int MASK_WALK_C = 0x2c0180;
	static int OBJECT_FLAG_A = 0x10000000;
	public static int WATER_FLAG = 0x2000000;
	public static int OBJECT_FLAG_B = 0x8000000;
	static int FLOOR_FLAG_B = 16;
	static int MASK_ROUTE_H = 0x4e240000;
	public static int WALKABLE_FLAG = 0x200000;
	static int MASK_ROUTE_I = 0x78240000;
	static int FLAG_NONE = 1;
	static int MASK_ROUTE_J = 0x78e40000;
	static int MASK_ROUTE_K = 0x4fa40000;
	static int OBJECT_FLAG_C = 0x400000;

	static int MASK_ROUTE_L = 0x48240000;

	/**
	 * Package-private; baseX, baseY, sizeX, sizeY and flags must be set before use, since no shown
	 * method initializes them.
	 */
	CollisionMap2() {
	}

	/**
	 * Script branch opcode: compares the top two long stack values and jumps only when the deeper
	 * one is smaller.
	 */
	static final void jumpIfLess(ScriptVm scriptVm, int dummy) {
		try {
			// Pops both operands at once, so longStack[longSp] is the earlier push and
			// longStack[longSp + 1] the later one.
			scriptVm.longSp -= 2;
			if (scriptVm.longStack[scriptVm.longSp] < scriptVm.longStack[1 + scriptVm.longSp]) {
				// The branch offset is read from constantPool at the current pc and added to pc;
				// when the test fails, pc is left as it is here.
				scriptVm.pc += scriptVm.constantPool[scriptVm.pc];
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(10256) + ')');
		}
	}

	/**
	 * Script opcode that pops two ints, looks up a table entry by the first, and pushes the
	 * entry's resolve result for the second onto the object stack.
	 */
	static final void appendStringChar(ScriptVm scriptVm, int dummy) {
		try {
			// The earlier push is the lookup id and the later push is the index passed to resolve.
			scriptVm.intSp -= 2;
			int targetId = scriptVm.intStack[scriptVm.intSp];
			int charIndex = scriptVm.intStack[1 + scriptVm.intSp];
			// The lookup goes through the shared SettingDefaults.table; no null check is made, so
			// a failed lookup would surface as a wrapped exception.
			ResourceEntry entry = SettingDefaults.table.lookup(targetId, 1528209569);
			char ch = entry.symbol;
			// Pushes one object and post-increments objectSp, so the object stack grows by exactly
			// one entry per call.
			scriptVm.objectStack[scriptVm.objectSp++] = entry.resolve(charIndex, (byte) -30);

		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(21101) + ')');
		}
	}

}
