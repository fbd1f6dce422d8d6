/*
 * Collects a material's triangles for a chunk and fills its per-vertex colors. markFace sets one
 * bit per selected triangle in each cell's mask. fillVertices then writes the chosen indices into
 * the renderer's shared ByteBuffer and tracks their index range. Colors go into a native buffer of
 * 4 bytes per vertex, written through a Stream. The expected order is allocateBuffer, then
 * writeVertexColor or writeTerminator calls, then finishBuffer, which uploads the data into
 * vertexBatch and drops the buffer and stream.
 */
package unnamed;

import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

import java.nio.ByteBuffer;

public class ShadedMeshBuilder extends CacheNode {

  int vertexCount = 0;
  ChunkData data;
  int materialId;
  Stream stream;
  IntBounds sink;
  VertexBatchHandle vertexBatch;
  AbstractRenderer2 context;
  int[] faceMasks;
  int faceCount = 0;
  int minIndex = 0;
  int maxIndex = 0;
  NativeHeapBuffer nativeBuffer;
  float brightness;


  final void allocateBuffer(int count) {
    nativeBuffer = context.allocateHeapBuffer(count * 4, true);
    stream = new Stream(nativeBuffer, 0, count * 4);
  }


  final void writeTerminator(int count) {
    // Writes 0xFF into the fourth byte of slot count, the byte that writeVertexColor leaves
    // untouched.
    stream.b(count * 4 + 3);
    stream.p(-1);
  }


  /**
   * Bit number bit selects the bit-th triangle in the cell's index list. Setting a bit that is
   * already set still increments faceCount.
   */
  final void markFace(int x, int y, int bit) {
    faceMasks[x + y * data.width] |= 1 << bit;
    ++faceCount;
  }


  /**
   * The optional material steps run only when materialId is not -1. They blend toward a gray level
   * and then brighten by the material's tint, after which scale multiplies each channel. Only
   * three RGB bytes are written at the vertex slot.
   */
  final void writeVertexColor(int vertex, int color, int intensity, float scale) {
    if (materialId != -1) {
      MaterialInfo material = context.owner.lookup(materialId, 833044999);
      int alpha = material.colorBlend & 0xFF;
      if (alpha != 0 && material.kind != 4) {
        // blend the color toward a gray level derived from the intensity
        int gray;
        if (intensity < 0) {
          gray = 0;
        } else if (intensity > 127) {
          gray = 16777215;
        } else {
          // 131586 times intensity gives equal channels. For example, intensity 64 gives 0x808080.
          gray = 131586 * intensity;
        }
        if (alpha == 256) {
          color = gray;
        } else {
          int srcWeight = alpha;
          int dstWeight = 256 - alpha;
          // Red and blue are blended together under the 0xFF00FF mask and green separately. The
          // weights sum to 256, so >>8 renormalises, and alpha 128 gives an even average.
          color = ((((gray & 16711935) * srcWeight + (color & 16711935) * dstWeight) & -16711936) + (((gray & '\uff00') * srcWeight + (color & '\uff00') * dstWeight) & 16711680)) >> 8;
        }
      }
      int tint = material.brightness & 0xFF;
      if (tint != 0) {
        // The tint becomes a factor from 256 to 511 over 256, capped at 0xFFFF before >>8. For
        // example, brightness 64 gives 320, so channel 200 becomes 64000>>8 = 250.
        tint += 256;
        int red = ((color & 16711680) >> 16) * tint;
        if (red > '\uffff') {
          red = '\uffff';
        }
        int green = ((color & '\uff00') >> 8) * tint;
        if (green > '\uffff') {
          green = '\uffff';
        }
        int blue = (color & 255) * tint;
        if (blue > '\uffff') {
          blue = '\uffff';
        }
        color = (red << 8 & 16711680) + (green & '\uff00') + (blue >> 8);
      }
    }
    // Each channel is multiplied and clamped to 0 to 255 separately, and the result drops any high
    // byte.
    if (scale != 1.0F) {
      int red = color >> 16 & 0xFF;
      int green = color >> 8 & 0xFF;
      int blue = color & 0xFF;
      int scaledRed = (int)((float)red * scale);
      if (scaledRed < 0) {
        scaledRed = 0;
      } else if (scaledRed > 255) {
        scaledRed = 255;
      }
      int scaledGreen = (int)((float)green * scale);
      if (scaledGreen < 0) {
        scaledGreen = 0;
      } else if (scaledGreen > 255) {
        scaledGreen = 255;
      }
      int scaledBlue = (int)((float)blue * scale);
      if (scaledBlue < 0) {
        scaledBlue = 0;
      } else if (scaledBlue > 255) {
        scaledBlue = 255;
      }
      color = scaledRed << 16 | scaledGreen << 8 | scaledBlue;
    }
    stream.b(vertex * 4);
    // component order depends on the renderer's byte order
    if (context.textureFormat == 0) {
      stream.p((byte)color);
      stream.p((byte)(color >> 8));
      stream.p((byte)(color >> 16));
    } else {
      stream.p((byte)(color >> 16));
      stream.p((byte)(color >> 8));
      stream.p((byte)color);
    }
  }


  final void finishBuffer(int count) {
    // After the upload, nativeBuffer and stream are null, so allocateBuffer must run again before
    // any more color writes.
    stream.x();
    vertexBatch = context.createVertexBuffer(false);
    vertexBatch.upload(count * 4, 4, nativeBuffer);
    nativeBuffer = null;
    stream = null;
  }


  /**
   * For each listed cell, bit b of its mask selects triangle b, the indices at 3b to 3b+2. For
   * example, mask 0b101 over nine indices writes triangles 0 and 2, six indices in all. Indices
   * are read as unsigned, and vertexCount counts indices written. minIndex and maxIndex start at
   * the extremes so the first index sets both.
   */
  final void fillVertices(int[] faces, int count) {
    vertexCount = 0;
    minIndex = 32767;
    maxIndex = -32768;
    ByteBuffer buffer = context.vertexBuffer;
    for (int faceIdx = 0; faceIdx < count; ++faceIdx) {
      int face = faces[faceIdx];
      short[] indices = data.faceIndices[face];
      int mask = faceMasks[face];
      if (mask != 0 && indices != null) {
        int bit = 0;
        int pos = 0;
        for (; pos < indices.length; ) {
          if ((mask & 1 << bit++) != 0) {
            for (int v = 0; v < 3; ++v) {
              int index = indices[pos++] & '\uffff';
              if (index > maxIndex) {
                maxIndex = index;
              }
              if (index < minIndex) {
                minIndex = index;
              }
              buffer.putShort((short) index);
            }
            vertexCount += 3;
          } else {
            pos += 3;
          }
        }
      }
    }
  }


  ShadedMeshBuilder(ChunkData chunk, int materialId, int brightness, IntBounds sink) {
    data = chunk;
    context = data.renderer;
    this.materialId = materialId;
    this.brightness = brightness;
    this.sink = sink;
    // One mask per chunk cell, indexed by x + y * width.
    faceMasks = new int[data.width * data.height];
    // Mode defaults to 10 and is replaced by the material's kind when a material is given and its
    // kind is positive. The chosen mode is passed to configure before configure(3).
    byte mode = 10;
    if (materialId >= 0) {
      MaterialInfo material = context.owner.lookup(materialId, 1520533155);
      if (material.kind > 0) {
        mode = material.kind;
      }
    }
    context.configure(mode);
    context.configure(3);
  }
}
