/*
 * Keeps a byte grid over a terrain chunk, one entry per scaled tile plus a one-entry border on
 * each side, and a matrix of ShadowMapBuilder cells covering it in blocks of 128 entries.
 * addSprite and subtractSprite clip a TriangleRasterizer's pixels to the grid's interior, add or
 * subtract them entry by entry, and flag the cells they touch as dirty. hitTest samples the same
 * clipped area for zero entries. allocateCells must run before drawMasked, which draws the cells
 * holding any masked tile near a center, either one cell at a time or by gathering their triangle
 * indices into one index buffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public class TileGrid {
	/**
	 * Log2 of source tiles per cell side, set in the constructor.
	 */
	int shift;
	ChunkData source;
	AbstractRenderer2 renderer;
	ShadowMapBuilder[][] cells;
	byte[] buffer;
	int height;
	int cellsY;
	int width;
	int cellsX;

	/**
	 * Cell origins are given in grid entries, 128 per cell past the one-entry border. Cells built
	 * with no triangles are stored as null and skipped by every loop.
	 */
	final void allocateCells() {
		cells = new ShadowMapBuilder[cellsX][cellsY];
		for (int i = 0; i < cellsY; i++) {
			for (int column = 0; column < cellsX; column++) {
				cells[column][i] = new ShadowMapBuilder(renderer, this, source, column, i, shift, column * 128 + 1,
						i * 128 + 1);
				if (cells[column][i].triangleCount == 0)
					cells[column][i] = null;
			}
		}
	}

	final void drawMasked(DrawContext drawContext, int centerX, int centerY, int radius, boolean[][] mask,
			boolean direct) {
		// Both paths share this scale of one over tileSize times 128, and each cell's index is
		// negated as the translation.
		float scale = 1.0F / (renderer.tileSize * 128);
		int triangleIndex;
		if (direct) {
			for (int cellY = 0; cellY < cellsY; cellY++) {
				int minY = (cellY << shift) + 0;
				int maxY = (cellY + 1 << shift) + 0;
				for (int cellX = 0; cellX < cellsX; cellX++) {
					if (cells[cellX][cellY] != null) {
						int minX = (cellX << shift) + 0;
						int maxX = (cellX + 1 << shift) + 0;
						// The mask is indexed from the corner of the square, so it must be at
						// least 2*radius+1 on each side. The first masked tile in range draws the
						// whole cell once, and the labelled break stops the scan.
						l1: for (int x = minX; x < maxX; x++) {
							if (x - centerX >= -radius && x - centerX <= radius) {
								for (int y = minY; y < maxY; y++) {
									if (y - centerY >= -radius && y - centerY <= radius
											&& mask[x - centerX + radius][y - centerY + radius]) {
										drawContext.matrix.setDiagonal(scale, scale, 1.0F, 1.0F);
										drawContext.matrix.values[12] = -cellX;
										drawContext.matrix.values[13] = -cellY;
										cells[cellX][cellY].emitTo(drawContext);
										break l1;
									}
								}
							}
						}
					}
				}
			}
		} else {
			// Collect the visible tiles' indices of all cells into one buffer, then draw each cell's range
			int[] cellCounts = new int[cellsX * cellsY];
			ByteBuffer vertexBuffer = renderer.vertexBuffer;
			vertexBuffer.clear();
			int counterIndex = 0;
			for (int cellY = 0; cellY < cellsY; cellY++) {
				int minY = (cellY << shift) + 0;
				int maxY = (cellY + 1 << shift) + 0;
				for (int cellX = 0; cellX < cellsX; cellX++) {
					// Counts the shorts written for this cell; a null cell or one with no visible
					// faces gives 0, which the drawing loop skips.
					int cellShortCount = 0;
					ShadowMapBuilder cellBuilder = cells[cellX][cellY];
					if (cellBuilder != null) {
						int minX = (cellX << shift) + 0;
						int maxX = (cellX + 1 << shift) + 0;
						for (int y = minY; y < maxY; y++) {
							if (y - centerY >= -radius && y - centerY <= radius) {
								// Index of the row's first tile in the chunk. It advances for
								// every column, in range or not, so it stays aligned with x.
								int mapIndex = y * source.width + minX;
								for (int x = minX; x < maxX; x++) {
									if (x - centerX >= -radius && x - centerX <= radius) {
										if (mask[x - centerX + radius][y - centerY + radius]) {
											short[] triangles = source.faceIndices[mapIndex];
											if (triangles != null) {
												for (triangleIndex = 0; triangleIndex < triangles.length; triangleIndex++) {
													vertexBuffer.putShort(triangles[triangleIndex]);
													cellShortCount++;
												}

											}
										}
									}
									mapIndex++;
								}
							}
						}
					}

					cellCounts[counterIndex] = cellShortCount;
					counterIndex++;
				}
			}
			if (vertexBuffer.position() != 0) {
				int totalVertexBytes = vertexBuffer.position();
				// Each short index takes two bytes, so the byte position halves to an index count.
				Lifecycle emitContext = renderer.getIndexBuffer(totalVertexBytes / 2);
				emitContext.upload(0, totalVertexBytes, renderer.bufferAddress);
				int vertexOffset = 0;
				counterIndex = 0;
				// Uses the same row-major order as the gathering loop, so counterIndex and
				// vertexOffset line up with each cell's run of indices. Each run holds count/3
				// triangles.
				for (int cellY = 0; cellY < cellsY; cellY++) {
					for (int cellX = 0; cellX < cellsX; cellX++) {
						if (cellCounts[counterIndex] != 0) {
							drawContext.matrix.setDiagonal(scale, scale, 1.0F, 1.0F);
							drawContext.matrix.values[12] = -cellX;
							drawContext.matrix.values[13] = -cellY;
							cells[cellX][cellY].emitRange(drawContext, emitContext, vertexOffset,
									cellCounts[counterIndex] / 3);
							vertexOffset += cellCounts[counterIndex];
						}
						counterIndex++;
					}
				}
			}
		}
	}

	final void subtractSprite(InterpreterOps op, int offsetX, int offsetY) {
		TriangleRasterizer rasterizer = (TriangleRasterizer) op;
		// The +1 steps past the border column and row.
		int drawX = 1 + rasterizer.x + offsetX;
		int drawY = 1 + rasterizer.y + offsetY;
		int dst = drawX + drawY * width;
		int packedStart = 0;
		int drawHeight = rasterizer.height;
		int drawWidth = rasterizer.stride;
		int maxStride = width - drawWidth;
		int minStride = 0;
		// Top clipping skips whole source rows. For example, drawY -2 gives clipTop 3, which moves
		// packedStart three sprite rows and dst three grid rows down.
		if (drawY <= 0) {
			int clipTop = 1 - drawY;
			drawHeight -= clipTop;
			packedStart += clipTop * drawWidth;
			dst += clipTop * width;
			drawY = 1;
		}
		// Stops the last row at height-2, so the bottom border stays untouched.
		if (drawY + drawHeight >= height)
			drawHeight -= drawY + drawHeight + 1 - height;
		if (drawX <= 0) {
			int clipLeft = 1 - drawX;
			drawWidth -= clipLeft;
			packedStart += clipLeft;
			dst += clipLeft;
			minStride += clipLeft;
			maxStride += clipLeft;
			drawX = 1;
		}
		// For example, width 10, drawX 7 and drawWidth 5 give clipRight 3, leaving columns 7 and
		// 8. The source then skips 3 entries per row and the grid skips 8, which lands on column 7
		// of the next row.
		if (drawX + drawWidth >= width) {
			int clipRight = drawX + drawWidth + 1 - width;
			drawWidth -= clipRight;
			minStride += clipRight;
			maxStride += clipRight;
		}
		if (drawWidth > 0 && drawHeight > 0) {
			subtractRows(buffer, rasterizer.pixels, packedStart, dst, drawWidth, drawHeight, maxStride, minStride);
			markDirty(drawX, drawY, drawWidth, drawHeight);
		}
	}

	// Flags every cell overlapped by the given rectangle
	private final void markDirty(int x, int y, int w, int h) {
		if (cells != null) {
			// Positions are shifted back past the border and divided by 128, so x 1 with w 200
			// covers cells 0 and 1.
			int cellX0 = (x - 1) >> 7;
			int cellX1 = (x - 1 + w - 1) >> 7;
			int cellY0 = (y - 1) >> 7;
			int cellY1 = (y - 1 + h - 1) >> 7;
			for (int cellY = cellX0; cellY <= cellX1; cellY++) {
				ShadowMapBuilder[] column = cells[cellY];
				for (int cellX = cellY0; cellX <= cellY1; cellX++) {
					if (column[cellX] != null)
						column[cellX].dirty = true;
				}
			}
		}
	}

	static final void subtractRows(byte[] dest, byte[] src, int srcIndex, int destIndex, int spriteWidth, int rowCount,
			int destSkip, int srcSkip) {
		// Counters run up from negative to zero, so a width of 7 gives one block of four followed
		// by three single entries. Byte differences wrap modulo 256.
		int blockCount = -(spriteWidth >> 2);
		int remainder = -(spriteWidth & 3);
		for (int row = -rowCount; row < 0; row++) {
			for (int block = blockCount; block < 0; block++) {
				dest[destIndex++] -= src[srcIndex++];
				dest[destIndex++] -= src[srcIndex++];
				dest[destIndex++] -= src[srcIndex++];
				dest[destIndex++] -= src[srcIndex++];
			}
			for (int col = remainder; col < 0; col++)
				dest[destIndex++] -= src[srcIndex++];
			destIndex += destSkip;
			srcIndex += srcSkip;
		}
	}

	// Samples the grid every blockSize entries and reports whether any sample is zero
	static final boolean hasZeroInBlock(byte[] grid, int offset, int gridWidth, int gridHeight, int rowStride,
			int blockSize) {
		// Besides the sampled columns, the last column of each row is also checked. With gridWidth
		// 20 and blockSize 8, columns 0, 8 and 16 are sampled, then the gap of 4 steps back to
		// column 19.
		int remainder = gridWidth % blockSize;
		int trailingGap;
		if (remainder != 0)
			trailingGap = blockSize - remainder;
		else
			trailingGap = 0;
		int rowBlocks = -((gridHeight + blockSize - 1) / blockSize);
		int columnBlocks = -((gridWidth + blockSize - 1) / blockSize);
		for (int row = rowBlocks; row < 0; row++) {
			for (int column = columnBlocks; column < 0; column++) {
				if (grid[offset] == 0)
					return true;
				offset += blockSize;
			}
			int gridOffset = offset - trailingGap;
			if (grid[gridOffset - 1] == 0)
				return true;
			// rowStride moves from just past the row's end to the start of the next sampled row.
			offset = gridOffset + rowStride;
		}
		return false;
	}

	/**
	 * Clips exactly as subtractSprite does, but adds the sprite's entries into the grid.
	 */
	final void addSprite(InterpreterOps op, int offsetX, int offsetY) {
		TriangleRasterizer rasterizer = (TriangleRasterizer) op;
		int drawX = 1 + rasterizer.x + offsetX;
		int drawY = 1 + rasterizer.y + offsetY;
		int dst = drawX + drawY * width;
		int packedStart = 0;
		int drawHeight = rasterizer.height;
		int drawWidth = rasterizer.stride;
		int maxStride = width - drawWidth;
		int minStride = 0;
		if (drawY <= 0) {
			int clipTop = 1 - drawY;
			drawHeight -= clipTop;
			packedStart += clipTop * drawWidth;
			dst += clipTop * width;
			drawY = 1;
		}
		if (drawY + drawHeight >= height)
			drawHeight -= drawY + drawHeight + 1 - height;
		if (drawX <= 0) {
			int clipLeft = 1 - drawX;
			drawWidth -= clipLeft;
			packedStart += clipLeft;
			dst += clipLeft;
			minStride += clipLeft;
			maxStride += clipLeft;
			drawX = 1;
		}
		if (drawX + drawWidth >= width) {
			int clipRight = drawX + drawWidth + 1 - width;
			drawWidth -= clipRight;
			minStride += clipRight;
			maxStride += clipRight;
		}
		if (drawWidth > 0 && drawHeight > 0) {
			addRows(buffer, rasterizer.pixels, packedStart, dst, drawWidth, drawHeight, maxStride, minStride);
			markDirty(drawX, drawY, drawWidth, drawHeight);
		}
	}

	static final void addRows(byte[] dest, byte[] src, int srcIndex, int destIndex, int spriteWidth, int rowCount,
			int destSkip, int srcSkip) {
		// Same unrolled loop as subtractRows; sums wrap modulo 256.
		int blockCount = -(spriteWidth >> 2);
		int remainder = -(spriteWidth & 3);
		for (int row = -rowCount; row < 0; row++) {
			for (int block = blockCount; block < 0; block++) {
				dest[destIndex++] += src[srcIndex++];
				dest[destIndex++] += src[srcIndex++];
				dest[destIndex++] += src[srcIndex++];
				dest[destIndex++] += src[srcIndex++];
			}
			for (int col = remainder; col < 0; col++)
				dest[destIndex++] += src[srcIndex++];
			destIndex += destSkip;
			srcIndex += srcSkip;
		}
	}

	/**
	 * Buffer size in entries is the source dimension times tileSize, shifted down by tileShift, plus
	 * 2 for the border.
	 */
	TileGrid(AbstractRenderer2 renderer, ChunkData chunk) {
		this.renderer = renderer;
		source = chunk;
		// For example, width 256, tileSize 4 and tileShift 2 give 2 + 256 = 258.
		width = 2 + (source.width * source.tileSize >> this.renderer.tileShift);
		height = 2 + (source.height * source.tileSize >> this.renderer.tileShift);
		buffer = new byte[width * height];
		// With equal tile shifts, shift is 7, so each cell spans 128 source tiles; leftover tiles
		// past the last full cell get no cell.
		shift = 7 + this.renderer.tileShift - source.tileShift;
		cellsX = source.width >> shift;
		cellsY = source.height >> shift;
	}

	/**
	 * Tests only the sprite's clipped rectangle, not its pixels, and returns true when any sampled
	 * grid entry is zero.
	 */
	final boolean hitTest(InterpreterOps op, int offsetX, int offsetY) {
		TriangleRasterizer rasterizer = (TriangleRasterizer) op;
		int drawX = 1 + rasterizer.x + offsetX;
		int drawY = 1 + rasterizer.y + offsetY;
		int dst = drawX + drawY * width;
		int drawHeight = rasterizer.height;
		int drawWidth = rasterizer.stride;
		int maxStride = width - drawWidth;
		if (drawY <= 0) {
			int clipTop = 1 - drawY;
			drawHeight -= clipTop;
			dst += clipTop * width;
			drawY = 1;
		}
		if (drawY + drawHeight >= height)
			drawHeight -= drawY + drawHeight + 1 - height;
		if (drawX <= 0) {
			int clipLeft = 1 - drawX;
			drawWidth -= clipLeft;
			dst += clipLeft;
			maxStride += clipLeft;
			drawX = 1;
		}
		if (drawX + drawWidth >= width) {
			int clipRight = drawX + drawWidth + 1 - width;
			drawWidth -= clipRight;
			maxStride += clipRight;
		}
		if (drawWidth > 0 && drawHeight > 0) {
			int blockSize = 8;
			// With blockSize 8, this jumps from the end of a sampled row to the same start column
			// eight rows down, whatever the left clip.
			int rowStride = maxStride + (blockSize - 1) * width;
			return hasZeroInBlock(buffer, dst, drawWidth, drawHeight, rowStride, blockSize);
		}
		return false;
	}
}
