/*
 * Keeps a grid of per-cell byte counters over the ground, plus a two-dimensional array of
 * GroundBlock meshes that cover it in blocks of 128 cells. blitRegion adds a software raster's
 * pixels into the grid and drawRegion subtracts them. Both clip to stay inside a one-cell border
 * and both mark the overlapping blocks dirty. hasVisibleCell samples the clipped area for a zero
 * counter, and drawMarked renders the blocks near a centre tile through OpenGL. allocBlocks must
 * run before blocks are drawn; until then markBlocksDirty does nothing.
 */
package unnamed;

import prinevio.OpenGL;

public class TileMap {
	int   heightTiles;
	int   widthTiles;
	int   stride;
	GroundMesh     source;
	/**
	 * Row-major, with stride cells per row and heightTiles rows; the first and last rows and
	 * columns are a border that the clipping never writes.
	 */
	byte[]   dirtyCells;
	GLContext context;
	int   shift;
	int   heightBlocks;
	GroundBlock[][] blocks;

	final void allocBlocks() {
		// Indexed [x][y]; each block's cell origin is offset by 1 to step past the border.
		blocks = new GroundBlock[widthTiles][heightBlocks];
		for (int y = 0; y < heightBlocks; y++) {
			for (int x = 0; x < widthTiles; x++) {
				blocks[x][y] =
						new GroundBlock(context, this, source, x, y, shift, x * 128 + 1, y * 128 + 1);
			}
		}
	}

	final void drawMarked(int centerX, int centerY, int extent,
						  boolean[][] visibility, boolean forceUpdate) {
		context.setDepthWrite(false);
		context.setDepthTest(false);
		context.setTexture(-2);
		context.setTextureCombine(1);
		context.setBlendMode(1);
		// Texture matrix scale of one over groundScale*128, so that span of ground coordinates
		// maps to one texture unit.
		float scale = 1.0F / (context.groundScale * 128);
		// forceUpdate draws whole blocks; otherwise only the index lists of visible tiles are
		// drawn.
		if (forceUpdate) {
			for (int blockY = 0; blockY < heightBlocks; blockY++) {
				int startY = blockY << shift;
				int endY = (blockY + 1) << shift;
				for (int blockX = 0; blockX < widthTiles; blockX++) {
					int startX = blockX << shift;
					int endX = (blockX + 1) << shift;
					// The labelled break leaves the column scan at the first visible tile, so each
					// block is drawn at most once.
					l1: for (int x = startX; x < endX; x++) {
						if (x - centerX >= -extent && x - centerX <= extent) {
							for (int y = startY; y < endY; y++) {
								// visibility is indexed by offset from the centre plus extent, so
								// it needs at least 2*extent+1 entries per side.
								if (y - centerY >= -extent && y - centerY <= extent
										&& visibility[x - centerX + extent]
										[y - centerY + extent]) {
									// 5890 is GL_TEXTURE and 5888 is GL_MODELVIEW: the texture
									// matrix is set for this block, then modelview is made current
									// again for the draw.
									OpenGL.glMatrixMode(5890);
									OpenGL.glLoadIdentity();
									OpenGL.glScalef(scale, scale, 1.0F);
									OpenGL.glTranslatef(-blockX / scale,
											-blockY / scale, 1.0F);
									OpenGL.glMatrixMode(5888);
									blocks[blockX][blockY].draw();
									break l1;
								}
							}
						}
					}
				}
			}
		} else {
			for (int blockY = 0; blockY < heightBlocks; blockY++) {
				int startY = blockY << shift;
				int endY = (blockY + 1) << shift;
				for (int blockX = 0; blockX < widthTiles; blockX++) {
					int count = 0;
					int startX = blockX << shift;
					int endX = (blockX + 1) << shift;
					// The shared index buffer is rewound for each block, so one block's indices
					// never carry into the next.
					PacketBuffer vertices = context.indexBuffer;
					vertices.position = 0;
					for (int y = startY; y < endY; y++) {
						if (y - centerY >= -extent && y - centerY <= extent) {
							// index starts at this row's first tile in the block and advances for
							// every column, drawn or not, so it stays aligned with x.
							int index = y * source.width + startX;
							for (int x = startX; x < endX; x++) {
								if (x - centerX >= -extent && x - centerX <= extent
										&& visibility[x - centerX + extent]
										[y - centerY + extent]) {
									short[] entries = source.tileIndices[index];
									if (entries != null) {
										if (context.bigEndian) {
											for (int k = 0; k < entries.length; k++) {
												// Entries are read unsigned; bigEndian picks the byte
												// order of the 16-bit indices.
												vertices.writeShort(entries[k] & 65535, 16711935);
												count++;
											}
										} else {
											for (int k = 0; k < entries.length; k++) {
												vertices.writeShortLE(entries[k] & 65535, 1368367793);
												count++;
											}
										}
									}
								}
								index++;
							}
						}
					}
					// Blocks with no visible tile indices are skipped.
					if (count > 0) {
						OpenGL.glMatrixMode(5890);
						OpenGL.glLoadIdentity();
						OpenGL.glScalef(scale, scale, 1.0F);
						OpenGL.glTranslatef(-blockX / scale,
								-blockY / scale, 1.0F);
						OpenGL.glMatrixMode(5888);
						blocks[blockX][blockY].drawIndices(vertices.buffer, count);
					}
				}
			}
		}
		// Resets the texture matrix so later drawing is not offset.
		OpenGL.glMatrixMode(5890);
		OpenGL.glLoadIdentity();
		OpenGL.glMatrixMode(5888);
	}

	final void drawRegion(InterpreterOps clip, int x, int y) {
		SoftwareRasterizer raster = (SoftwareRasterizer) clip;
		// The +1 steps past the grid's border column and row.
		int left = x + (raster.x + 1);
		int top = y + (raster.y + 1);
		int dst = left + top * stride;
		int src = 0;
		int height = raster.height;
		int width = raster.width;
		int dstSkip = stride - width;
		int srcSkip = 0;
		// Clips the top to row 1: a top of -2 skips 3 rows, both in the raster (3*width) and in
		// the grid.
		if (top <= 0) {
			int skip = 1 - top;
			height -= skip;
			src += skip * width;
			dst += skip * stride;
			top = 1;
		}
		// Clips so the last row written is heightTiles - 2, leaving the bottom border untouched.
		if (top + height >= heightTiles)
			height -= top + height + 1 - heightTiles;
		if (left <= 0) {
			int skip = 1 - left;
			width -= skip;
			src += skip;
			dst += skip;
			srcSkip += skip;
			dstSkip += skip;
			left = 1;
		}
		// Example: stride 66, left 60 and width 10 give skip 5, so columns 60 to 64 are written
		// and border column 65 is not; the skipped source columns go into srcSkip.
		if (left + width >= stride) {
			int skip = left + width + 1 - stride;
			width -= skip;
			srcSkip += skip;
			dstSkip += skip;
		}
		// Nothing happens when clipping leaves an empty area.
		if (width > 0 && height > 0) {
			subtractRows(dirtyCells, raster.pixels, src, dst, width, height, dstSkip, srcSkip);
			markBlocksDirty(left, top, width, height);
		}
	}

	final boolean hasVisibleCell(InterpreterOps clip, int x, int y) {
		SoftwareRasterizer raster = (SoftwareRasterizer) clip;
		int left = x + (raster.x + 1);
		int top = y + (raster.y + 1);
		int dst = left + top * stride;
		int height = raster.height;
		int width = raster.width;
		int rowSkip = stride - width;
		if (top <= 0) {
			int skip = 1 - top;
			height -= skip;
			dst += skip * stride;
			top = 1;
		}
		if (top + height >= heightTiles)
			height -= top + height + 1 - heightTiles;
		if (left <= 0) {
			int skip = 1 - left;
			width -= skip;
			dst += skip;
			rowSkip += skip;
			left = 1;
		}
		if (left + width >= stride) {
			int skip = left + width + 1 - stride;
			width -= skip;
			rowSkip += skip;
		}
		if (width > 0 && height > 0) {
			int blockSize = 8;
			// Adding 7 extra rows to rowSkip makes hasEmptyCell sample every 8th row.
			int skipBytes = rowSkip + (blockSize - 1) * stride;
			return hasEmptyCell(dirtyCells, dst, width, height, skipBytes, blockSize);
		}
		return false;
	}

	TileMap(GLContext context, GroundMesh source) {
		this.context = context;
		this.source = source;
		stride = (2 + (((this.source).width * (this.source).tileSize)
				>> ((this.context).shadowShift)));
		heightTiles = (2 + (((this.source).height * (this.source).tileSize)
				>> ((this.context).shadowShift)));
		dirtyCells = new byte[stride * heightTiles];
		// Each block spans 1 << shift tiles, or 128 cells when tileSize is 1 << tileShift:
		// shadowShift 0 and tileShift 2 give 32 tiles of 4 cells.
		shift = 7 + this.context.shadowShift - this.source.tileShift;
		// Block counts across and down: with shift 5, a mesh 128 tiles wide gives 4 blocks.
		widthTiles = this.source.width >> shift;
		heightBlocks = this.source.height >> shift;
	}

	/**
	 * Adds src into dst row by row, four cells per step and then the remaining 0 to 3; width 10
	 * runs 2 quads and 2 single cells. The counters run up from negative to 0, and the sums wrap
	 * at byte range.
	 */
	static final void addRows(byte[] dst, byte[] src, int srcPos, int dstPos, int width, int height, int dstSkip, int srcSkip) {
		int quads = -(width >> 2);
		int rem = -(width & 3);
		for (int row = -height; row < 0; row++) {
			for (int col = quads; col < 0; col++) {
				dst[dstPos++] += src[srcPos++];
				dst[dstPos++] += src[srcPos++];
				dst[dstPos++] += src[srcPos++];
				dst[dstPos++] += src[srcPos++];
			}
			for (int col = rem; col < 0; col++)
				dst[dstPos++] += src[srcPos++];
			dstPos += dstSkip;
			srcPos += srcSkip;
		}
	}

	/**
	 * Exact inverse of addRows, so subtracting the same raster at the same place restores the
	 * counters.
	 */
	static final void subtractRows(byte[] dst, byte[] src, int srcPos, int dstPos, int width, int height, int dstSkip, int srcSkip) {
		int quads = -(width >> 2);
		int rem = -(width & 3);
		for (int row = -height; row < 0; row++) {
			for (int col = quads; col < 0; col++) {
				dst[dstPos++] -= src[srcPos++];
				dst[dstPos++] -= src[srcPos++];
				dst[dstPos++] -= src[srcPos++];
				dst[dstPos++] -= src[srcPos++];
			}
			for (int col = rem; col < 0; col++)
				dst[dstPos++] -= src[srcPos++];
			dstPos += dstSkip;
			srcPos += srcSkip;
		}
	}

	/**
	 * Samples one cell every blockSize columns in each scanned row, plus the row's last cell:
	 * width 10 with blockSize 8 checks offsets 0, 8 and 9. rowSkip must move from the end of a row
	 * to the start of the next scanned row.
	 */
	static final boolean hasEmptyCell(byte[] cells, int pos, int width, int height, int rowSkip, int blockSize) {
		int rem = width % blockSize;
		int pad;
		if (rem != 0)
			pad = blockSize - rem;
		else
			pad = 0;
		int blockRows = -((height + blockSize - 1) / blockSize);
		int blockCols = -((width + blockSize - 1) / blockSize);
		for (int by = blockRows; by < 0; by++) {
			for (int bx = blockCols; bx < 0; bx++) {
				if (cells[pos] == 0)
					return true;
				pos += blockSize;
			}
			// After the last block step, pos has overrun the row by pad; stepping back lands at
			// the row's end.
			int end = pos - pad;
			if (cells[end - 1] == 0)
				return true;
			pos = end + rowSkip;
		}
		return false;
	}

	final void blitRegion(InterpreterOps clip, int x, int y) {
		SoftwareRasterizer raster = (SoftwareRasterizer) clip;
		int left = x + (raster.x + 1);
		int top = y + (raster.y + 1);
		int dst = left + top * stride;
		int src = 0;
		int height = raster.height;
		int width = raster.width;
		int dstSkip = stride - width;
		int srcSkip = 0;
		if (top <= 0) {
			int skip = 1 - top;
			height -= skip;
			src += skip * width;
			dst += skip * stride;
			top = 1;
		}
		if (top + height >= heightTiles)
			height -= top + height + 1 - heightTiles;
		if (left <= 0) {
			int skip = 1 - left;
			width -= skip;
			src += skip;
			dst += skip;
			srcSkip += skip;
			dstSkip += skip;
			left = 1;
		}
		if (left + width >= stride) {
			int skip = left + width + 1 - stride;
			width -= skip;
			srcSkip += skip;
			dstSkip += skip;
		}
		if (width > 0 && height > 0) {
			addRows(dirtyCells, raster.pixels, src, dst, width, height, dstSkip, srcSkip);
			markBlocksDirty(left, top, width, height);
		}
	}

	private final void markBlocksDirty(int x, int y, int w, int h) {
		if (blocks != null) {
			// Subtracts the border and shifts by 7 to get block indices: left 120 and width 20
			// cover cells 119 to 138, which are blocks 0 to 1.
			int startX = x - 1 >> 7;
			int endX = x - 1 + w - 1 >> 7;
			int startY = y - 1 >> 7;
			int endY = y - 1 + h - 1 >> 7;
			for (int bx = startX; bx <= endX; bx++) {
				GroundBlock[] column = blocks[bx];
				for (int by = startY; by <= endY; by++)
					column[by].dirty = true;
			}
		}
	}
}
