package unnamed;

/**
 * When scaled is set, vertex coordinates are held at 16 times normal precision. The four reset
 * methods bring them back and invalidate bounds.
 */
public class AnimatedModel extends Renderer2 {

  short scale;
  short boxY;
  AnimState animState;
  int frame;
  int frameTime;
  int animTime;
  boolean dirty;
  byte[] data;
  short minX;
  short maxX;
  short minZ;
  short maxZ;
  int centerX;
  int centerY;
  int centerZ;
  boolean scaled;
  boolean boundsComputed;
  int flags;
  int vertexCount2;
  int vertexCount;
  int[] vertexX;
  int[] vertexY;
  int[] vertexZ;
  int[] vertexAttributes;
  int[][] vertexGroups;

  @Override
  final void clearCache() {
    if (this.scaled) {
      for (int i = 0; i < this.vertexCount; i++) {
        // Undoes the 16x precision, rounding to nearest with halves rounding down. 24 becomes 1,
        // 25 becomes 2. The arithmetic shift floors negatives, so -24 becomes -2.
        this.vertexX[i] = this.vertexX[i] + 7 >> 4;
        this.vertexY[i] = this.vertexY[i] + 7 >> 4;
        this.vertexZ[i] = this.vertexZ[i] + 7 >> 4;
      }
      this.scaled = false;
    }
    // Rescale runs before flushPending so the flush sees normal-precision coordinates.
    if (this.dirty) {
      this.flushPending();
      this.dirty = false;
    }
    // The coordinates may have changed, so bounds are recomputed on next use.
    this.boundsComputed = false;
  }

  @Override
  final void sortItems() {
    if (this.scaled) {
      for (int i = 0; i < this.vertexCount; i++) {
        this.vertexX[i] = this.vertexX[i] + 7 >> 4;
        this.vertexY[i] = this.vertexY[i] + 7 >> 4;
        this.vertexZ[i] = this.vertexZ[i] + 7 >> 4;
      }
      this.scaled = false;
    }
    if (this.dirty) {
      this.flushPending();
      this.dirty = false;
    }
    this.boundsComputed = false;
  }

  @Override
  final void commitChanges() {
    if (this.scaled) {
      for (int i = 0; i < this.vertexCount; i++) {
        this.vertexX[i] = this.vertexX[i] + 7 >> 4;
        this.vertexY[i] = this.vertexY[i] + 7 >> 4;
        this.vertexZ[i] = this.vertexZ[i] + 7 >> 4;
      }
      this.scaled = false;
    }
    if (this.dirty) {
      this.flushPending();
      this.dirty = false;
    }
    this.boundsComputed = false;
  }

  @Override
  final void resetState() {
    if (this.scaled) {
      for (int i = 0; i < this.vertexCount; i++) {
        this.vertexX[i] = this.vertexX[i] + 7 >> 4;
        this.vertexY[i] = this.vertexY[i] + 7 >> 4;
        this.vertexZ[i] = this.vertexZ[i] + 7 >> 4;
      }
      this.scaled = false;
    }
    if (this.dirty) {
      this.flushPending();
      this.dirty = false;
    }
    this.boundsComputed = false;
  }

  @Override
  public final int getMaxX() {
    // Bounds are computed lazily and cached until boundsComputed is cleared.
    if (!this.boundsComputed) {
      this.computeBounds();
    }
    return this.maxX;
  }

  @Override
  public final void setLayer(int layer) {
    // The layer can only be set when flag 0x2000 is present. Setting it restarts frameTime from 0.
    if ((this.flags & 0x2000) != 8192) {
      throw new IllegalStateException();
    }
    this.frame = layer;
    this.frameTime = 0;
  }

  @Override
  final boolean isOpaque() {
    // Without vertex groups, nothing is reset and the result is false.
    if (this.vertexGroups == null) {
      return false;
    }
    this.animTime = 0;
    this.centerX = 0;
    this.centerY = 0;
    return true;
  }

  @Override
  final boolean isTransparent() {
    if (this.vertexGroups == null) {
      return false;
    }
    this.animTime = 0;
    this.centerX = 0;
    this.centerY = 0;
    return true;
  }

  @Override
  public final void drawTiled(int op, int param, TerrainHeightMap map1, TerrainHeightMap map2, int x, int y, int z) {
    if (op == 3) {
      // Op 3 needs all three low flag bits. Every other op needs bit 2.
      if ((this.flags & 7) != 7) {
        throw new IllegalStateException();
      }
    } else if ((this.flags & 2) != 2) {
      throw new IllegalStateException();
    }

    if (!this.boundsComputed) {
      this.computeBounds();
    }

    int minX = x + this.minX;
    int maxX = x + this.maxX;
    int minZ = z + this.minZ;
    int maxZ = z + this.maxZ;
    // Op 4 skips this check and is tested against map2 instead. Adding tileSize keeps the tx + 1
    // neighbour inside the map. Rows follow height on X and columns follow width on Z.
    if (op != 4 && (minX < 0 || (maxX + map1.tileSize >> map1.tileShift) >= map1.height || minZ < 0 || (maxZ + map1.tileSize >> map1.tileShift) >= map1.width)) {
      return;
    }

    int[][] heights = map1.heights;
    int[][] heights2 = null;
    if (map2 != null) {
      heights2 = map2.heights;
    }

    if (op != 4 && op != 5) {
      int startTileX = minX >> map1.tileShift;
      int endTileX = (maxX + map1.tileSize - 1) >> map1.tileShift;
      int startTileZ = minZ >> map1.tileShift;
      int endTileZ = (maxZ + map1.tileSize - 1) >> map1.tileShift;
      // If all four corner heights equal y, the ground is flat under the model and nothing is
      // adjusted. Ops 1 to 3 return here.
      if (heights[startTileX][startTileZ] == y && heights[endTileX][startTileZ] == y && heights[startTileX][endTileZ] == y
        && heights[endTileX][endTileZ] == y) {
        return;
      }
    } else if (map2 == null || minX < 0
      || (maxX + map2.tileSize >> map2.tileShift) >= map2.height
      || minZ < 0
      || (maxZ + map2.tileSize >> map2.tileShift) >= map2.width) {
      return;
    }
    // Vertex heights are rewritten in place, so this is done under the model's lock.
    synchronized (this) {
      if (op == 1) {//shift every vertex by the ground height below it
        int mask = map1.tileSize - 1;
        // This loop reads tx + 1 and tz + 1 with no per-vertex check. It relies on the box test
        // above having kept the model inside the map.
        for (int i = 0; i < this.vertexCount2; i++) {
          int sampleX = this.vertexX[i] + x;
          int sampleZ = this.vertexZ[i] + z;
          int fx = sampleX & mask;
          int fz = sampleZ & mask;
          int tx = sampleX >> map1.tileShift;
          int tz = sampleZ >> map1.tileShift;
          // Bilinear sampling needs tileSize == 1 << tileShift for the mask to give the offset
          // within the tile. With tileSize 128 and sampleX 200, tx is 1 and fx is 72, so north =
          // (h[1][tz] * 56 + h[2][tz] * 72) >> 7.
          int northBlendY = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
          int southBlendY = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
          int interpolatedY = northBlendY * (map1.tileSize - fz) + southBlendY * fz >> map1.tileShift;
          this.vertexY[i] = this.vertexY[i] + interpolatedY - y;
        }
        // Vertices from vertexCount2 onward are checked one by one. Any vertex off the grid keeps
        // its height.
        for (int i = vertexCount2; i < vertexCount; i++) {
          int sampleX = this.vertexX[i] + x;
          int sampleZ = this.vertexZ[i] + z;
          int fx = sampleX & mask;
          int fz = sampleZ & mask;
          int tx = sampleX >> map1.tileShift;
          int tz = sampleZ >> map1.tileShift;
          if (tx < 0 || tx >= heights.length - 1 || tz < 0 || tz >= heights[0].length - 1) {
            continue;
          }
          int northBlendY = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
          int southBlendY = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
          int interpolatedY = northBlendY * (map1.tileSize - fz) + southBlendY * fz >> map1.tileShift;
          this.vertexY[i] = this.vertexY[i] + interpolatedY - y;
        }
      } else if (op == 2) {//same, fading out for vertices up to the height given by param
        int mask = map1.tileSize - 1;
        for (int i = 0; i < this.vertexCount2; i++) {
          // Converts the vertex height into param's units by dividing by scale in 16.16 fixed
          // point.
          int localY = (this.vertexY[i] << 16) / this.scale;
          if (localY < param) {
            int sampleX = this.vertexX[i] + x;
            int sampleZ = this.vertexZ[i] + z;
            int fx = sampleX & mask;
            int fz = sampleZ & mask;
            int tx = sampleX >> map1.tileShift;
            int tz = sampleZ >> map1.tileShift;
            int northBlendY = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
            int southBlendY = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
            int interpolatedY = northBlendY * (map1.tileSize - fz) + southBlendY * fz >> map1.tileShift;
            // Multiplying before dividing keeps precision. The offset is applied in full at localY
            // 0 and fades linearly to none at param. With param 100 and localY 25, three quarters
            // of the offset is applied.
            this.vertexY[i] = this.vertexY[i] + (interpolatedY - y) * (param - localY) / param;
          } else {
            this.vertexY[i] = this.vertexY[i];
          }
        }
        for (int i = vertexCount2; i < vertexCount; i++) {
          int localY = (this.vertexY[i] << 16) / this.scale;
          if (localY < param) {
            int sampleX = this.vertexX[i] + x;
            int sampleZ = this.vertexZ[i] + z;
            int fx = sampleX & mask;
            int fz = sampleZ & mask;
            int tx = sampleX >> map1.tileShift;
            int tz = sampleZ >> map1.tileShift;
            if (tx < 0 || tx >= map1.height - 1 || tz < 0 || tz >= map1.width - 1) {
              continue;
            }
            int northBlendY = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
            int southBlendY = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
            int interpolatedY = northBlendY * (map1.tileSize - fz) + southBlendY * fz >> map1.tileShift;
            this.vertexY[i] = this.vertexY[i] + (interpolatedY - y) * (param - localY) / param;
          } else {
            this.vertexY[i] = this.vertexY[i];
          }
        }
      } else if (op == 3) {//param packs four byte-sized box values
        // The two low bytes are box sizes in steps of 4 and the two high bytes are in steps of 64.
        // A low byte of 10 gives p0 = 40, which is 20 either side of x.
        int p0 = (param & 0xFF) * 4;
        int p1 = ((param >> 8) & 0xFF) * 4;
        int p2 = ((param >> 16) & 0xFF) << 6;
        int p3 = ((param >> 24) & 0xFF) << 6;
        // The box around x and z, plus one tile, must lie inside map1's extent in world units.
        // Otherwise the call does nothing.
        if (x - (p0 >> 1) < 0
          || x + (p0 >> 1) + map1.tileSize >= map1.height << map1.tileShift
          || z - (p1 >> 1) < 0
          || z + (p1 >> 1) + map1.tileSize >= map1.width << map1.tileShift) {
          return;
        }
        this.orientToBox(map1, x, y, z, p0, p1, p2, p3);
      } else if (op == 4) {//follow the second map, offset by boxY - scale
        int mask = map2.tileSize - 1;
        // Each vertex gets the same extra lift of boxY - scale.
        int deltaY = this.boxY - this.scale;
        for (int i = 0; i < this.vertexCount2; i++) {
          int sampleX = this.vertexX[i] + x;
          int sampleZ = this.vertexZ[i] + z;
          int fx = sampleX & mask;
          int fz = sampleZ & mask;
          int tx = sampleX >> map2.tileShift;
          int tz = sampleZ >> map2.tileShift;
          int northBlendY = heights2[tx][tz] * (map2.tileSize - fx) + heights2[tx + 1][tz] * fx >> map2.tileShift;
          int southBlendY = heights2[tx][tz + 1] * (map2.tileSize - fx) + heights2[tx + 1][tz + 1] * fx >> map2.tileShift;
          int interpolatedY = northBlendY * (map2.tileSize - fz) + southBlendY * fz >> map2.tileShift;
          this.vertexY[i] = this.vertexY[i] + (interpolatedY - y) + deltaY;
        }
        for (int i = vertexCount2; i < vertexCount; i++) {
          int sampleX = this.vertexX[i] + x;
          int sampleZ = this.vertexZ[i] + z;
          int fx = sampleX & mask;
          int fz = sampleZ & mask;
          int tx = sampleX >> map2.tileShift;
          int tz = sampleZ >> map2.tileShift;
          if (tx < 0 || tx >= map2.height - 1 || tz < 0 || tz >= map2.width - 1) {
            continue;
          }
          int northBlendY = heights2[tx][tz] * (map2.tileSize - fx) + heights2[tx + 1][tz] * fx >> map2.tileShift;
          int southBlendY = heights2[tx][tz + 1] * (map2.tileSize - fx) + heights2[tx + 1][tz + 1] * fx >> map2.tileShift;
          int interpolatedY = northBlendY * (map2.tileSize - fz) + southBlendY * fz >> map2.tileShift;
          this.vertexY[i] = this.vertexY[i] + (interpolatedY - y) + deltaY;
        }
      } else if (op == 5) {//stretch between the heights of both maps
        // The mask comes from map2 but the tile indices use map1's shift, and one fraction pair
        // samples both grids. Both maps must share tileSize and tileShift.
        int mask = map2.tileSize - 1;
        int deltaY = this.boxY - this.scale;
        for (int i = 0; i < this.vertexCount2; i++) {
          int sampleX = this.vertexX[i] + x;
          int sampleZ = this.vertexZ[i] + z;
          int fx = sampleX & mask;
          int fz = sampleZ & mask;
          int tx = sampleX >> map1.tileShift;
          int tz = sampleZ >> map1.tileShift;
          int northBlendY1 = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
          int southBlendY1 = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
          int interpolatedY1 = northBlendY1 * (map1.tileSize - fz) + southBlendY1 * fz >> map1.tileShift;
          int northBlendY2 = heights2[tx][tz] * (map2.tileSize - fx) + heights2[tx + 1][tz] * fx >> map2.tileShift;
          int southBlendY2 = heights2[tx][tz + 1] * (map2.tileSize - fx) + heights2[tx + 1][tz + 1] * fx >> map2.tileShift;
          int interpolatedY2 = northBlendY2 * (map2.tileSize - fz) + southBlendY2 * fz >> map2.tileShift;
          int inflations = interpolatedY1 - interpolatedY2 - param;
          // Scales the vertex height by inflations / deltaY in 8-bit fixed point, then lifts it
          // onto the first map's ground. For example, vertexY 10, deltaY 40 and inflations 80 give
          // (2560 / 40) * 80 >> 8 = 20, so the height is doubled before the offset interpolatedY1
          // - y is added.
          this.vertexY[i] = ((this.vertexY[i] << 8) / deltaY * inflations >> 8) - (y - interpolatedY1);
        }
        for (int i = vertexCount2; i < vertexCount; i++) {
          int sampleX = this.vertexX[i] + x;
          int sampleZ = this.vertexZ[i] + z;
          int fx = sampleX & mask;
          int fz = sampleZ & mask;
          int tx = sampleX >> map1.tileShift;
          int tz = sampleZ >> map1.tileShift;
          if (tx < 0 || tx >= map1.height - 1 || tx >= map2.height - 1 || tz < 0 || tz >= map1.width - 1 || tz >= map2.width - 1) {
            continue;
          }
          int northBlendY1 = heights[tx][tz] * (map1.tileSize - fx) + heights[tx + 1][tz] * fx >> map1.tileShift;
          int southBlendY1 = heights[tx][tz + 1] * (map1.tileSize - fx) + heights[tx + 1][tz + 1] * fx >> map1.tileShift;
          int interpolatedY1 = northBlendY1 * (map1.tileSize - fz) + southBlendY1 * fz >> map1.tileShift;
          int northBlendY2 = heights2[tx][tz] * (map2.tileSize - fx) + heights2[tx + 1][tz] * fx >> map2.tileShift;
          int southBlendY2 = heights2[tx][tz + 1] * (map2.tileSize - fx) + heights2[tx + 1][tz + 1] * fx >> map2.tileShift;
          int interpolatedY2 = northBlendY2 * (map2.tileSize - fz) + southBlendY2 * fz >> map2.tileShift;
          int inflations = interpolatedY1 - interpolatedY2 - param;
          this.vertexY[i] = ((this.vertexY[i] << 8) / deltaY * inflations >> 8) - (y - interpolatedY1);
        }
      }
      // Heights changed, so cached bounds are dropped.
      this.boundsComputed = false;
    }
  }
}
