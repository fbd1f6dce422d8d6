/*
 * Builds and draws a vertex-lit triangle mesh over the terrain cells reached by one light. The
 * constructor derives a cell bounding box from the light's position and range, and computes grid
 * normals from height differences. It then walks the cells twice in the same row order: first to
 * count indices and size the buffers, then to emit triangles through emitLitVertex. That method
 * shares edge vertices through vertexMap and writes each vertex's position and lit color. The
 * results are uploaded to renderer buffers and the build-time arrays are released, leaving
 * drawHighlight to draw the stored mesh.
 */
package unnamed;

public class ChunkLightMesh extends CacheNode {

  BaseSprite lightSource;
  GroundMesh terrain;
  int maxY;
  int minX;
  int maxX;
  GLContext renderer;
  VertexBuffer2 indexBuffer;
  int vertexCounter;
  int indexCount;
  int minY;
  ByteSource vertexBuffer;
  SpawnPoint positionAttrib;
  SpawnPoint colorAttrib;
  float[][] normalX;
  float[][] normalY;
  float[][] normalZ;
  PacketBuffer vertexData;
  FloatBuffer vertexWriter;
  NodeHashTable vertexMap;


  /**
   * Appends one 16-bit index to vertexData in the renderer's byte order.
   */
  private final void writeIndex(short v) {
    if (renderer.bigEndian) {
      this.vertexData.writeShort((int)v, 16711935);
    } else {
      this.vertexData.writeShortLE((int)v, 1368367793);
    }
  }


  /**
   * Draws the whole mesh at most once. It does nothing when no triangles were built or when the
   * square centerX±radius, centerY±radius misses the bounds. Otherwise it draws on the first cell
   * whose offset from the center is strictly inside (-radius, radius) on both axes and is set in
   * mask. The mask is read at dx+radius, from 1 to 2*radius-1, so each dimension needs at least
   * 2*radius entries.
   */
  final void drawHighlight(int centerX, int centerY, int radius, boolean[][] mask) {
    if (indexBuffer == null) {
      return;
    }
    if (minX > centerX + radius) {
      return;
    }
    if (maxX < centerX - radius) {
      return;
    }
    if (minY > centerY + radius) {
      return;
    }
    if (maxY < centerY - radius) {
      return;
    }
    for (int y = minY; y <= maxY; ++y) {
      for (int x = minX; x <= maxX; ++x) {
        int dx = x - centerX;
        int dy = y - centerY;
        if (dx > -radius && dx < radius && dy > -radius && dy < radius && mask[dx + radius][dy + radius]) {
          // The alpha is 255 times the light scale, placed in the top byte with zero RGB. For
          // example, a scale of 0.5 gives (int)127.5 = 127, shifted left by 24.
          renderer.setColor((int)(255.0F * lightSource.getScale(608404512)) << 24);
          renderer.setVertexArrays(positionAttrib, null, colorAttrib, null);
          renderer.drawElements(indexBuffer, 4, 0, indexCount);
          return;
        }
      }
    }
  }


  /**
   * gridX/gridY index the local normal arrays, cellX/cellZ name the terrain cell, and
   * offsetX/offsetZ are world offsets inside that cell, from 0 to tileSize. Each call writes
   * exactly one index. It writes a new vertex only when no cached one exists at the same position.
   */
  private final void emitLitVertex(int gridX, int gridY, int cellX, int cellZ, int offsetX, int offsetZ) {
    long key = -1L;
    int worldX = offsetX + (cellX << terrain.tileShift);
    int worldZ = offsetZ + (cellZ << terrain.tileShift);
    int worldY = terrain.sampleHeight(worldX, worldZ, -1731289320);
    // vertices on tile edges are shared and looked up by position
    if ((offsetX & 0x7F) == 0 || (offsetZ & 0x7F) == 0) {
      // Offsets that are multiples of 128 on either axis are cached. The key packs the low 16 bits
      // of worldZ above the low 16 bits of worldX, and key stays -1 for interior points so they
      // are never cached.
      key = ((long)worldZ & 65535L) << 16 | (long)worldX & 65535L;
      CacheNode node = vertexMap.findByKey(key);
      if (node != null) {
        this.writeIndex(((VertexNode)node).vertexIndex);
        return;
      }
    }
    // Vertex numbers come from a running counter and are stored as 16 bits.
    short index = (short)(vertexCounter++);
    if (key != -1L) {
      vertexMap.put(new VertexNode(index), key);
    }
    float nx, ny, nz;
    // The four cell corners take their grid normals directly. Any other point blends the four
    // corner normals by offset / tileSize.
    if (offsetX == 0 && offsetZ == 0) {
      nx = normalX[gridX][gridY];
      ny = normalY[gridX][gridY];
      nz = normalZ[gridX][gridY];
    } else if (offsetX == terrain.tileSize && offsetZ == 0) {
      nx = normalX[gridX + 1][gridY];
      ny = normalY[gridX + 1][gridY];
      nz = normalZ[gridX + 1][gridY];
    } else if (offsetX == terrain.tileSize && offsetZ == terrain.tileSize) {
      nx = normalX[gridX + 1][gridY + 1];
      ny = normalY[gridX + 1][gridY + 1];
      nz = normalZ[gridX + 1][gridY + 1];
    } else if (offsetX == 0 && offsetZ == terrain.tileSize) {
      nx = normalX[gridX][gridY + 1];
      ny = normalY[gridX][gridY + 1];
      nz = normalZ[gridX][gridY + 1];
    } else {
      // Bilinear blend, first along Z and then along X. For example, offsetX = tileSize/2 and
      // offsetZ = 0 give tx 0.5 and tz 0, so nx is the average of x00 and x10.
      float tx = (float)offsetX / (float)terrain.tileSize;
      float tz = (float)offsetZ / (float)terrain.tileSize;
      float x00 = normalX[gridX][gridY];
      float y00 = normalY[gridX][gridY];
      float z00 = normalZ[gridX][gridY];
      float x10 = normalX[gridX + 1][gridY];
      float y10 = normalY[gridX + 1][gridY];
      float z10 = normalZ[gridX + 1][gridY];
      float x0 = x00 + (normalX[gridX][gridY + 1] - x00) * tz;
      float y0 = y00 + (normalY[gridX][gridY + 1] - y00) * tz;
      float z0 = z00 + (normalZ[gridX][gridY + 1] - z00) * tz;
      float x1 = x10 + (normalX[gridX + 1][gridY + 1] - x10) * tz;
      float y1 = y10 + (normalY[gridX + 1][gridY + 1] - y10) * tz;
      float z1 = z10 + (normalZ[gridX + 1][gridY + 1] - z10) * tz;
      nx = x0 + (x1 - x0) * tx;
      ny = y0 + (y1 - y0) * tx;
      nz = z0 + (z1 - z0) * tx;
    }
    // Unit vector from the vertex toward the light, used in the dot product with the normal.
    float dx = lightSource.getX(823958259) - worldX;
    float dy = lightSource.getY(820885236) - worldY;
    float dz = lightSource.getZ((byte)86) - worldZ;
    float dist = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
    float invDist = 1.0F / dist;
    float lx = dx * invDist;
    float ly = dy * invDist;
    float lz = dz * invDist;
    // getType acts as the light range here. A vertex at half the range gets ratio 0.5 and falloff
    // 1 - 0.25 = 0.75, and anything beyond the range clamps to 0.
    float ratio = dist / lightSource.getType(-1220224399);
    float falloff = 1.0F - ratio * ratio;
    if (falloff < 0.0F) {
      falloff = 0.0F;
    }
    float dot = lx * nx + ly * ny + lz * nz;
    if (dot < 0.0F) {
      dot = 0.0F;
    }
    // Doubling brightens mid values before the clamp. Dot 0.6 with falloff 0.75 gives 0.9, while
    // dot 1 with falloff 0.75 gives 1.5, which is capped to 1.
    float intensity = dot * falloff * 2.0F;
    if (intensity > 1.0F) {
      intensity = 1.0F;
    }
    int color = lightSource.getLayer(-2114796775);
    int red = (int)(intensity * (float)(color >> 16 & 255));
    if (red > 255) {
      red = 255;
    }
    int green = (int)(intensity * (float)(color >> 8 & 255));
    if (green > 255) {
      green = 255;
    }
    int blue = (int)(intensity * (float)(color & 255));
    if (blue > 255) {
      blue = 255;
    }
    // Each vertex is 12 bytes of float position followed by 4 color bytes with alpha 255. This
    // 16-byte layout matches the stride and the 0/12 offsets used when the attributes are built.
    if (renderer.bigEndian) {
      vertexWriter.writeFloatBE((float)worldX);
      vertexWriter.writeFloatBE((float)worldY);
      vertexWriter.writeFloatBE((float)worldZ);
    } else {
      vertexWriter.writeFloatLE((float)worldX);
      vertexWriter.writeFloatLE((float)worldY);
      vertexWriter.writeFloatLE((float)worldZ);
    }
    vertexWriter.writeByte(red);
    vertexWriter.writeByte(green);
    vertexWriter.writeByte(blue);
    vertexWriter.writeByte(255);
    this.writeIndex(index);
  }


  /**
   * tileModes holds one entry per cell of the bounding box in row order, including cells outside
   * the terrain. The constructor needs the light, the terrain and the renderer context set before
   * computing anything.
   */
  ChunkLightMesh(GLContext context, GroundMesh terrain, BaseSprite light, int[] tileModes) {
    this.renderer = context;
    this.lightSource = light;
    this.terrain = terrain;
    // The bounds are converted from world units to cells by the tile shift, applied after the add
    // or subtract. For example, x 1000 with radius 300 and shift 7 gives minX 700>>7 = 5 and maxX
    // 1300>>7 = 10.
    int radius = lightSource.getType(-1472086638) - (terrain.tileSize >> 1);
    minX = lightSource.getX(823958259) - radius >> terrain.tileShift;
    maxX = lightSource.getX(823958259) + radius >> terrain.tileShift;
    minY = lightSource.getZ((byte)91) - radius >> terrain.tileShift;
    maxY = lightSource.getZ((byte)105) + radius >> terrain.tileShift;
    int sizeX = maxX - minX + 1;
    int sizeY = maxY - minY + 1;
    // The arrays are one larger than the cell count on each axis so that the corner lookups at
    // gridX+1 and gridY+1 stay in range.
    normalX = new float[sizeX + 1][sizeY + 1];
    normalY = new float[sizeX + 1][sizeY + 1];
    normalZ = new float[sizeX + 1][sizeY + 1];
    for (int gy = 0; gy <= sizeY; ++gy) {
      int worldZ = gy + minY;
      // Normals are computed only for grid points strictly inside the terrain. Border and outside
      // points stay at zero, which makes their diffuse term zero.
      if (worldZ > 0 && worldZ < terrain.height - 1) {
        for (int gx = 0; gx <= sizeX; ++gx) {
          int worldX = gx + minX;
          if (worldX > 0 && worldX < terrain.width - 1) {
            int gradX = terrain.getHeightAt(worldX + 1, worldZ, -68) - terrain.getHeightAt(worldX - 1, worldZ, -35);
            int gradZ = terrain.getHeightAt(worldX, worldZ + 1, -82) - terrain.getHeightAt(worldX, worldZ - 1, -122);
            // The normal is (gradX, -256, gradZ) normalised, where 65536 is 256 squared. Flat
            // ground gives (0, -1, 0).
            float invLen = (float)(1.0 / Math.sqrt((double)(gradX * gradX + 65536 + gradZ * gradZ)));
            normalX[gx][gy] = (float)gradX * invLen;
            normalY[gx][gy] = -256.0F * invLen;
            normalZ[gx][gy] = (float)gradZ * invLen;
          }
        }
      }
    }
    // This counting pass must add three indices exactly where the emit pass below writes a
    // triangle, because the buffers are sized from indexCount.
    int index = 0;
    for (int worldZ = minY; worldZ <= maxY; ++worldZ) {
      if (worldZ >= 0 && worldZ < terrain.height) {
        for (int x = minX; x <= maxX; ++x) {
          if (x >= 0 && x < terrain.width) {
            int mode = tileModes[index];
            int[] faces = terrain.faceData[x][worldZ];
            if (faces != null && mode != 0) {
              if (mode == 1) {
                int k = 0;
                while (k < faces.length) {
                  if (faces[k] != -1 && faces[k + 1] != -1 && faces[k + 2] != -1) {
                    indexCount += 3;
                  }
                  k += 3;
                }
              } else {
                indexCount += 3;
              }
            }
          }
          ++index;
        }
      } else {
        // Rows outside the terrain still skip their full row of tileModes entries, keeping index
        // aligned with the cell being visited.
        index += maxX - minX + 1;
      }
    }
    if (indexCount > 0) {
      // The buffers take 2 bytes per index and 16 bytes per vertex, and there are at most as many
      // vertices as indices. The hash table size is derived from indexCount.
      vertexData = new PacketBuffer(indexCount * 2);
      vertexWriter = new FloatBuffer(indexCount * 16);
      vertexMap = new NodeHashTable(BufferPool.nextPowerOfTwo(indexCount, (byte)16));
      int localY = 0;
      int modeIndex = 0;
      for (int cellZ = minY; cellZ <= maxY; ++cellZ) {
        if (cellZ >= 0 && cellZ < terrain.height) {
          int localX = 0;
          for (int cellX = minX; cellX <= maxX; ++cellX) {
            if (cellX >= 0 && cellX < terrain.width) {
              int mode = tileModes[modeIndex];
              int[] faces = terrain.faceData[cellX][cellZ];
              if (faces != null && mode != 0) {
                if (mode == 1) {
                  int[] texU = terrain.texU[cellX][cellZ];
                  int[] texV = terrain.texV[cellX][cellZ];
                  int k = 0;
                  while (k < faces.length) {
                    if (faces[k] != -1 && faces[k + 1] != -1 && faces[k + 2] != -1) {
                      // texU/texV hold each face corner's offset inside the cell. Arguments are
                      // evaluated left to right, so texU[++k] and texV[k] read the same advanced
                      // k, and the trailing ++k moves to the next triple.
                      emitLitVertex(localX, localY, cellX, cellZ, texU[k], texV[k]);
                      emitLitVertex(localX, localY, cellX, cellZ, texU[++k], texV[k]);
                      emitLitVertex(localX, localY, cellX, cellZ, texU[++k], texV[k]);
                      ++k;
                    } else {
                      k += 3;
                    }
                  }
                } else if (mode == 3) {
                  // Modes 2 to 5 each emit one triangle over half the cell from a different set of
                  // three corners. Mode 3, for example, uses (0,0), (tileSize,0) and (0,tileSize).
                  emitLitVertex(localX, localY, cellX, cellZ, 0, 0);
                  emitLitVertex(localX, localY, cellX, cellZ, terrain.tileSize, 0);
                  emitLitVertex(localX, localY, cellX, cellZ, 0, terrain.tileSize);
                } else if (mode == 2) {
                  emitLitVertex(localX, localY, cellX, cellZ, terrain.tileSize, 0);
                  emitLitVertex(localX, localY, cellX, cellZ, terrain.tileSize, terrain.tileSize);
                  emitLitVertex(localX, localY, cellX, cellZ, 0, 0);
                } else if (mode == 5) {
                  emitLitVertex(localX, localY, cellX, cellZ, terrain.tileSize, terrain.tileSize);
                  emitLitVertex(localX, localY, cellX, cellZ, 0, terrain.tileSize);
                  emitLitVertex(localX, localY, cellX, cellZ, terrain.tileSize, 0);
                } else if (mode == 4) {
                  emitLitVertex(localX, localY, cellX, cellZ, 0, terrain.tileSize);
                  emitLitVertex(localX, localY, cellX, cellZ, 0, 0);
                  emitLitVertex(localX, localY, cellX, cellZ, terrain.tileSize, terrain.tileSize);
                }
              }
            }
            ++modeIndex;
            ++localX;
          }
        } else {
          modeIndex += maxX - minX + 1;
        }
        ++localY;
      }
      // Only the bytes actually written, given by each writer's position, are uploaded.
      indexBuffer = renderer.createIndexBuffer(5123, vertexData.buffer, vertexData.position, false);
      vertexBuffer = renderer.createVertexBuffer(16, vertexWriter.buffer, vertexWriter.position, false);
      positionAttrib = new SpawnPoint(vertexBuffer, 5126, 3, 0);
      colorAttrib = new SpawnPoint(vertexBuffer, 5121, 4, 12);
    } else {
      indexBuffer = null;
      vertexBuffer = null;
      positionAttrib = null;
      colorAttrib = null;
    }
    // The temporary writers, the vertex cache and the normals are dropped after the upload. Only
    // the bounds, the counts and the renderer-side buffers remain for drawHighlight.
    vertexWriter = null;
    vertexData = null;
    vertexMap = null;
    normalZ = null;
    normalY = null;
    normalX = null;
  }
}
