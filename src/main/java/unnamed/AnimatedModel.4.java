package unnamed;

public class AnimatedModel extends Renderer2 {
	MemoryMonitor memoryMonitor;
	Vec3i[] chunks;
	static int defaultFlags = 7;
	int innerVertexCount;
	short maxX;
	static int defaultId = 618520;
	int capabilities;
	int cacheState;
	int[] verticesX;
	int[] verticesY;
	int[] verticesZ;
	VertexNormal[] vertexNormals;
	RenderContext context;
	short minY;
	byte[] faceTypes;
	short[] faceMaterials;
	VertexNormal[] secondaryNormals;
	boolean boundsCalculated;
	short minZ;
	short maxY;
	short minX;
	int vertexCount;
	short maxZ;

	/*
	 * Adjusts the vertex heights to the ground below the model. Vertices before innerVertexCount
	 * are assumed to lie inside the height map; the rest are checked against its bounds.
	 */
	@Override
	public final void conformToGround(int mode, int modeArgument, HeightMap ground, HeightMap secondaryGround, int offsetX,
			int offsetY, int offsetZ) {
		// Mode 3 needs all of capability bits 1, 2 and 4; every other mode needs only bit 2.
		// Otherwise an IllegalStateException is thrown.
		if(mode == 3) {
			if((capabilities & 7) != 7) throw new IllegalStateException();
		} else if((capabilities & 2) != 2) throw new IllegalStateException();
		// The min and max bounds below must be current before the footprint is tested against the
		// ground.
		if(!boundsCalculated) calculateBounds();
		int left = offsetX + minX;
		int right = offsetX + maxX;
		int front = offsetZ + minZ;
		int back = offsetZ + maxZ;
		// The extra tile of margin keeps the x + 1 and z + 1 reads of the interpolation inside the
		// height map. Mode 4 skips this test because it only samples secondaryGround.
		if(mode == 4 || left >= 0 && right + ground.tileSize >> ground.tileShift < ground.width && front >= 0
				&& back + ground.tileSize >> ground.tileShift < ground.length) {
			int[][] heights = ground.heights;
			int[][] secondaryHeights = null;
			if(secondaryGround != null) secondaryHeights = secondaryGround.heights;
			if(mode != 4 && mode != 5) {
				int tileLeft = left >> ground.tileShift;
				// Rounds up to the tile holding the far edge. For example, with tileSize 128 and
				// tileShift 7, right = 130 gives (130 + 127) >> 7 = 2.
				int tileRight = right + (ground.tileSize - 1) >> ground.tileShift;
				int tileFront = front >> ground.tileShift;
				int tileBack = back + (ground.tileSize - 1) >> ground.tileShift;
				// flat ground under the whole model needs no adjustment
				if(heights[tileLeft][tileFront] == offsetY && heights[tileRight][tileFront] == offsetY
						&& heights[tileLeft][tileBack] == offsetY && heights[tileRight][tileBack] == offsetY) return;
			} else if(secondaryGround == null || left < 0
					|| right + secondaryGround.tileSize >> secondaryGround.tileShift >= secondaryGround.width || front < 0
					|| back + secondaryGround.tileSize >> secondaryGround.tileShift >= secondaryGround.length) {
				return;
			}
			// Vertex arrays are rewritten under this object's lock.
			synchronized(this) {
				if(mode == 1) {
					// This mask only works when tileSize is a power of two equal to 1 <<
					// tileShift. mX and mZ are then the offsets inside the tile.
					int mask = ground.tileSize - 1;
					for(int vertex = 0; vertex < innerVertexCount; vertex++) {
						int x = verticesX[vertex] + offsetX;
						int z = verticesZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= ground.tileShift;
						z >>= ground.tileShift;
						// Bilinear interpolation of the four corner heights. For example, with
						// tileSize 128, mX = 32, h00 = 0 and h10 = 128, nearEdge = (0 * 96 + 128 *
						// 32) >> 7 = 32.
						int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
						int farEdge = heights[x][z + 1] * (ground.tileSize - mX)
								+ heights[x + 1][z + 1] * mX >> ground.tileShift;
						int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
						verticesY[vertex] = verticesY[vertex] + groundY - offsetY;
					}
					for(int vertex = innerVertexCount; vertex < vertexCount; vertex++) {
						int x = verticesX[vertex] + offsetX;
						int z = verticesZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= ground.tileShift;
						z >>= ground.tileShift;
						// Vertices past innerVertexCount may fall outside the map and are left
						// unchanged there.
						if(x >= 0 && x < heights.length - 1 && z >= 0 && z < heights[0].length - 1) {
							int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
							int farEdge = heights[x][z + 1] * (ground.tileSize - mX) + heights[x + 1][z + 1]
									* mX >> ground.tileShift;
							int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
							verticesY[vertex] = verticesY[vertex] + groundY - offsetY;
						}
					}
				} else if(mode == 2) {
					int mask = ground.tileSize - 1;
					for(int vertex = 0; vertex < innerVertexCount; vertex++) {
						// Vertex height relative to minY in 16.16 fixed point. minY of zero throws
						// ArithmeticException.
						int ratio = (verticesY[vertex] << 16) / minY;
						if(ratio >= modeArgument) {
							verticesY[vertex] = verticesY[vertex];
						} else {
							int x = verticesX[vertex] + offsetX;
							int z = verticesZ[vertex] + offsetZ;
							int mX = x & mask;
							int mZ = z & mask;
							x >>= ground.tileShift;
							z >>= ground.tileShift;
							int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
							int farEdge = heights[x][z + 1] * (ground.tileSize - mX) + heights[x + 1][z + 1]
									* mX >> ground.tileShift;
							int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
							// The ground offset is scaled by (modeArgument - ratio) /
							// modeArgument. For example, with modeArgument 65536 and ratio 32768,
							// the vertex moves half the ground offset.
							verticesY[vertex] = verticesY[vertex] + (groundY - offsetY) * (modeArgument - ratio) / modeArgument;
						}
					}
					for(int vertex = innerVertexCount; vertex < vertexCount; vertex++) {
						int ratio = (verticesY[vertex] << 16) / minY;
						if(ratio >= modeArgument) {
							verticesY[vertex] = verticesY[vertex];
						} else {
							int x = verticesX[vertex] + offsetX;
							int z = verticesZ[vertex] + offsetZ;
							int mX = x & mask;
							int mZ = z & mask;
							x >>= ground.tileShift;
							z >>= ground.tileShift;
							if(x >= 0 && x < ground.width - 1 && z >= 0 && z < ground.length - 1) {
								int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
								int farEdge = heights[x][z + 1] * (ground.tileSize - mX) + heights[x + 1][z + 1]
										* mX >> ground.tileShift;
								int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
								verticesY[vertex] = verticesY[vertex] + (groundY - offsetY) * (modeArgument - ratio) / modeArgument;
							}
						}
					}
				} else if(mode == 3) {
					// modeArgument packs four bytes. The low two bytes are the footprint width and
					// length in units of 4, and the upper two are scaled by 64. For example,
					// 0x0A08 gives width 32 and length 40.
					int footprintWidth = (modeArgument & 0xff) * 4;
					int footprintLength = (modeArgument >> 8 & 0xff) * 4;
					int thirdByte = (modeArgument >> 16 & 0xff) << 6;
					int fourthByte = (modeArgument >> 24 & 0xff) << 6;
					// The call is skipped when the half-footprint plus one tile leaves the ground.
					if(offsetX - (footprintWidth >> 1) < 0
							|| offsetX + (footprintWidth >> 1) + ground.tileSize >= ground.width << ground.tileShift
							|| offsetZ - (footprintLength >> 1) < 0
							|| offsetZ + (footprintLength >> 1) + ground.tileSize >= ground.length << ground.tileShift) return;
					applyFootprint(ground, offsetX, offsetY, offsetZ, footprintWidth, footprintLength, thirdByte, fourthByte);
				} else if(mode == 4) {
					int mask = secondaryGround.tileSize - 1;
					int modelHeight = maxY - minY;
					for(int vertex = 0; vertex < innerVertexCount; vertex++) {
						int x = verticesX[vertex] + offsetX;
						int z = verticesZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= secondaryGround.tileShift;
						z >>= secondaryGround.tileShift;
						int nearEdge = secondaryHeights[x][z] * (secondaryGround.tileSize - mX)
								+ secondaryHeights[x + 1][z] * mX >> secondaryGround.tileShift;
						int farEdge = secondaryHeights[x][z + 1] * (secondaryGround.tileSize - mX)
								+ secondaryHeights[x + 1][z + 1] * mX >> secondaryGround.tileShift;
						int groundY = nearEdge * (secondaryGround.tileSize - mZ) + farEdge * mZ >> secondaryGround.tileShift;
						verticesY[vertex] = verticesY[vertex] + (groundY - offsetY) + modelHeight;
					}
					for(int vertex = innerVertexCount; vertex < vertexCount; vertex++) {
						int x = verticesX[vertex] + offsetX;
						int z = verticesZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= secondaryGround.tileShift;
						z >>= secondaryGround.tileShift;
						if(x >= 0 && x < secondaryGround.width - 1 && z >= 0 && z < secondaryGround.length - 1) {
							int nearEdge = secondaryHeights[x][z] * (secondaryGround.tileSize - mX)
									+ secondaryHeights[x + 1][z] * mX >> secondaryGround.tileShift;
							int farEdge = secondaryHeights[x][z + 1] * (secondaryGround.tileSize - mX)
									+ secondaryHeights[x + 1][z + 1] * mX >> secondaryGround.tileShift;
							int groundY = nearEdge * (secondaryGround.tileSize - mZ) + farEdge * mZ >> secondaryGround.tileShift;
							verticesY[vertex] = verticesY[vertex] + (groundY - offsetY) + modelHeight;
						}
					}
				} else if(mode == 5) {
					int mask = secondaryGround.tileSize - 1;
					int modelHeight = maxY - minY;
					for(int vertex = 0; vertex < innerVertexCount; vertex++) {
						int x = verticesX[vertex] + offsetX;
						int z = verticesZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						// The same tile indices x and z address both height maps.
						x >>= ground.tileShift;
						z >>= ground.tileShift;
						int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
						int farEdge = heights[x][z + 1] * (ground.tileSize - mX)
								+ heights[x + 1][z + 1] * mX >> ground.tileShift;
						int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
						int secondaryNear = secondaryHeights[x][z] * (secondaryGround.tileSize - mX)
								+ secondaryHeights[x + 1][z] * mX >> secondaryGround.tileShift;
						int secondaryFar = secondaryHeights[x][z + 1] * (secondaryGround.tileSize - mX)
								+ secondaryHeights[x + 1][z + 1] * mX >> secondaryGround.tileShift;
						// Height of the primary ground above the secondary ground, less
						// modeArgument.
						int gap = groundY
								- (secondaryNear * (secondaryGround.tileSize - mZ) + secondaryFar * mZ >> secondaryGround.tileShift)
								- modeArgument;
						// Scales the vertex Y by gap / modelHeight in 8-bit fixed point. For
						// example, Y 50, modelHeight 100 and gap 40 give (12800 / 100) * 40 >> 8 =
						// 20. A modelHeight of zero throws ArithmeticException.
						verticesY[vertex] = ((verticesY[vertex] << 8) / modelHeight * gap >> 8) - (offsetY - groundY);
					}
					for(int vertex = innerVertexCount; vertex < vertexCount; vertex++) {
						int x = verticesX[vertex] + offsetX;
						int z = verticesZ[vertex] + offsetZ;
						int mX = x & mask;
						int mZ = z & mask;
						x >>= ground.tileShift;
						z >>= ground.tileShift;
						if(x >= 0 && x < ground.width - 1 && x < secondaryGround.width - 1 && z >= 0 && z < ground.length - 1
								&& z < secondaryGround.length - 1) {
							int nearEdge = heights[x][z] * (ground.tileSize - mX) + heights[x + 1][z] * mX >> ground.tileShift;
							int farEdge = heights[x][z + 1] * (ground.tileSize - mX)
									+ heights[x + 1][z + 1] * mX >> ground.tileShift;
							int groundY = nearEdge * (ground.tileSize - mZ) + farEdge * mZ >> ground.tileShift;
							int secondaryNear = secondaryHeights[x][z] * (secondaryGround.tileSize - mX)
									+ secondaryHeights[x + 1][z] * mX >> secondaryGround.tileShift;
							int secondaryFar = secondaryHeights[x][z + 1] * (secondaryGround.tileSize - mX)
									+ secondaryHeights[x + 1][z + 1] * mX >> secondaryGround.tileShift;
							int gap = groundY
									- (secondaryNear * (secondaryGround.tileSize - mZ) + secondaryFar * mZ >> secondaryGround.tileShift)
									- modeArgument;
							verticesY[vertex] = ((verticesY[vertex] << 8) / modelHeight * gap >> 8) - (offsetY - groundY);
						}
					}
				}
				// The Y values changed, so the bounds are recomputed on the next query.
				boundsCalculated = false;
			}
		}
	}
	/**
	 * Drops derived data so it is rebuilt from the current vertices.
	 */
	private final void clearCachedData() {
		vertexNormals = null;
		secondaryNormals = null;
		chunks = null;
		boundsCalculated = false;
	}
	@Override
	final void releaseLock() {
		// Locking and notifyAll happen only when more than one thread shares the context.
		if(context.threadCount > 1) synchronized(this) {
			locked = false;
			notifyAll();
		}
	}
	@Override
	public final int getHeightPx() {
		if(!boundsCalculated) calculateBounds();
		return maxY;
	}
	// Tests whether the point lies within the bounding box of the triangle's corners.
	private final boolean isInsideTriangleBounds(int x, int y, float y0, float y1, float y2, float x0,
			float x1, float x2) {
		// The comparisons are strict, so a point on the box edge counts as inside.
		if(y < y0 && y < y1 && y < y2) return false;
		if(y > y0 && y > y1 && y > y2) return false;
		if(x < x0 && x < x1 && x < x2) return false;
		if(x > x0 && x > x1 && x > x2) return false;
		return true;
	}
	@Override
	public final int getPaletteSize() {
		if(!boundsCalculated) calculateBounds();
		return minZ;
	}
}
