package unnamed;

/**
 * A model whose vertices, face colours, face alpha and attached sprites can be changed by
 * transform operations applied to groups of vertices, faces or sprites.
 */
public class AnimatedModel extends Renderer2 {
  boolean dirty;
  static int MAGIC_SEED = 618520;
  int flags;
  int[] vertexX;
  int[] vertexY;
  int[] vertexZ;
  boolean visible;
  byte[] faceAlpha2;
  short[] faceTextures;
  short[] faceColor;
  short[] faceFlags;
  int[][] vertexGroups;
  int[][] faceGroups;
  boolean scaled;
  int centerZ;
  int centerX;
  int centerY;
  boolean centerDirty;
  int anchorCount;
  VertexRef[] anchorPoints;
  Transform2[] anchorSprites;
  int[][] animFrames;
  boolean boundsComputed;
  int vertexCount;
  short[] faceGroup;

  /**
   * Applies one transform operation to the given groups. Ops 0 to 3 set the pivot, translate,
   * rotate and scale vertices (with an optional 3x3 matrix plus offsets in {@code flags}),
   * 5 and 7 change face alpha and colour, 8 to 10 move, rotate and scale attached sprites.
   */
  @Override
  final void transformVertices(int op, int[] ids, int a1, int a2, int a3, boolean mask, int matrix, int[] flags) {
    int n = ids.length;
    if (op == 0) {
      // Offsets are shifted into the same 4-bit-finer units as the vertices, so they must be
      // scaled the same way before they are added.
      int x = a1 << 4;
      int y = a2 << 4;
      int z = a3 << 4;
      // vertices are kept with 4 extra bits of precision once transformed
      if (!scaled) {
        for (int k = 0; k < vertexCount; k++) {
          vertexX[k] <<= 4;
          vertexY[k] <<= 4;
          vertexZ[k] <<= 4;
        }
        scaled = true;
      }
      int cnt = 0;
      centerX = 0;
      centerY = 0;
      centerZ = 0;
      for (int k = 0; k < n; k++) {
        int group = ids[k];
        // Group ids at or past the end of the table are skipped. A negative id would still throw.
        if (group < vertexGroups.length) {
          int[] idx = vertexGroups[group];
          for (int i = 0; i < idx.length; i++) {
            int v = idx[i];
            // A vertex is selected only when there is no per-vertex mask or its mask shares a bit
            // with the mask argument.
            if (faceGroup == null || (matrix & faceGroup[v]) != 0) {
              centerX += vertexX[v];
              centerY += vertexY[v];
              centerZ += vertexZ[v];
              cnt++;
            }
          }
        }
      }
      // The pivot is the mean of the selected vertices plus the offset. For example, x values 16
      // and 48 with a1 = 1 give 32 + 16 = 48. With nothing selected, only the offset is used and
      // centerDirty stays unchanged.
      if (cnt > 0) {
        centerX = centerX / cnt + x;
        centerY = centerY / cnt + y;
        centerZ = centerZ / cnt + z;
        centerDirty = true;
      } else {
        centerX = x;
        centerY = y;
        centerZ = z;
      }
      return;
    }
    if (op == 1) {
      if (flags != null) {
        // With a matrix, the offset is rotated through rows 0 to 8 of flags before use. "+ 8192 >>
        // 14" rounds a 14-bit fixed-point product to nearest: 16384 * 3 + 8192 >> 14 = 3.
        int rx = flags[0] * a1 + flags[1] * a2 + flags[2] * a3 + 8192 >> 14;
        int ry = flags[3] * a1 + flags[4] * a2 + flags[5] * a3 + 8192 >> 14;
        int rz = flags[6] * a1 + flags[7] * a2 + flags[8] * a3 + 8192 >> 14;
        a1 = rx;
        a2 = ry;
        a3 = rz;
      }
      int x = a1 << 4;
      int y = a2 << 4;
      int z = a3 << 4;
      if (!scaled) {
        for (int k = 0; k < vertexCount; k++) {
          vertexX[k] <<= 4;
          vertexY[k] <<= 4;
          vertexZ[k] <<= 4;
        }
        scaled = true;
      }
      for (int k = 0; k < n; k++) {
        int group = ids[k];
        if (group < vertexGroups.length) {
          int[] idx = vertexGroups[group];
          for (int i = 0; i < idx.length; i++) {
            int v = idx[i];
            if (faceGroup == null || (matrix & faceGroup[v]) != 0) {
              vertexX[v] += x;
              vertexY[v] += y;
              vertexZ[v] += z;
            }
          }
        }
      }
      return;
    }
    if (op == 2) {
      if (flags != null) {
        if (!scaled) {
          for (int k = 0; k < vertexCount; k++) {
            vertexX[k] <<= 4;
            vertexY[k] <<= 4;
            vertexZ[k] <<= 4;
          }
          scaled = true;
        }
        // flags must hold at least 15 entries: a 3x3 matrix in 0 to 8 and two offsets in 9 to 11
        // and 12 to 14, all in unscaled units.
        int nx = flags[9] << 4;
        int ny = flags[10] << 4;
        int nz = flags[11] << 4;
        int ox = flags[12] << 4;
        int oy = flags[13] << 4;
        int oz = flags[14] << 4;
        if (centerDirty) {
          // The pending pivot is mapped through the transpose of the flags matrix, then offset by
          // entries 12 to 14. centerDirty is then cleared so this happens only once per pivot set
          // by op 0.
          int cx = flags[0] * centerX + flags[3] * centerY + flags[6] * centerZ + 8192 >> 14;
          int cy = flags[1] * centerX + flags[4] * centerY + flags[7] * centerZ + 8192 >> 14;
          int cz = flags[2] * centerX + flags[5] * centerY + flags[8] * centerZ + 8192 >> 14;
          cx += ox;
          cy += oy;
          cz += oz;
          centerX = cx;
          centerY = cy;
          centerZ = cz;
          centerDirty = false;
        }
        int[] matrix2 = new int[9];
        int cosX = TrigTable.COSINE[a1];
        int sinX = TrigTable.SINE[a1];
        int cosY = TrigTable.COSINE[a2];
        int sinY = TrigTable.SINE[a2];
        int cosZ = TrigTable.COSINE[a3];
        int sinZ = TrigTable.SINE[a3];
        int sinXcosZ = sinX * cosZ + 8192 >> 14;
        int sinXsinZ = sinX * sinZ + 8192 >> 14;
        matrix2[0] = cosY * cosZ + sinY * sinXsinZ + 8192 >> 14;
        matrix2[1] = -cosY * sinZ + sinY * sinXcosZ + 8192 >> 14;
        matrix2[2] = sinY * cosX + 8192 >> 14;
        matrix2[3] = cosX * sinZ + 8192 >> 14;
        matrix2[4] = cosX * cosZ + 8192 >> 14;
        matrix2[5] = -sinX;
        matrix2[6] = -sinY * cosZ + cosY * sinXsinZ + 8192 >> 14;
        matrix2[7] = sinY * sinZ + cosY * sinXcosZ + 8192 >> 14;
        matrix2[8] = cosY * cosX + 8192 >> 14;
        a1 = matrix2[0] * -centerX + matrix2[1] * -centerY + matrix2[2] * -centerZ + 8192 >> 14;
        a2 = matrix2[3] * -centerX + matrix2[4] * -centerY + matrix2[5] * -centerZ + 8192 >> 14;
        a3 = matrix2[6] * -centerX + matrix2[7] * -centerY + matrix2[8] * -centerZ + 8192 >> 14;
        a1 += centerX;
        a2 += centerY;
        a3 += centerZ;
        int matrix3[] = new int[9];
        for (int row = 0; row < 3; row++) {
          for (int col = 0; col < 3; col++) {
            int sum = 0;
            for (int k = 0; k < 3; k++)
              sum += matrix2[row * 3 + k] * flags[col * 3 + k];
            matrix3[row * 3 + col] = sum + 8192 >> 14;
          }
        }
        int px = matrix2[0] * ox + matrix2[1] * oy + matrix2[2] * oz + 8192 >> 14;
        int py = matrix2[3] * ox + matrix2[4] * oy + matrix2[5] * oz + 8192 >> 14;
        int pz = matrix2[6] * ox + matrix2[7] * oy + matrix2[8] * oz + 8192 >> 14;
        px += a1;
        py += a2;
        pz += a3;
        int matrix4[] = new int[9];
        for (int row = 0; row < 3; row++) {
          for (int col = 0; col < 3; col++) {
            int sum = 0;
            for (int k = 0; k < 3; k++)
              sum += flags[row * 3 + k] * matrix3[col + k * 3];
            matrix4[row * 3 + col] = sum + 8192 >> 14;
          }
        }
        int tx = flags[0] * px + flags[1] * py + flags[2] * pz + 8192 >> 14;
        int ty = flags[3] * px + flags[4] * py + flags[5] * pz + 8192 >> 14;
        int tz = flags[6] * px + flags[7] * py + flags[8] * pz + 8192 >> 14;
        tx += nx;
        ty += ny;
        tz += nz;
        for (int k = 0; k < n; k++) {
          int group = ids[k];
          if (group < vertexGroups.length) {
            int[] verts = vertexGroups[group];
            for (int i = 0; i < verts.length; i++) {
              int v = verts[i];
              if (faceGroup == null || (matrix & faceGroup[v]) != 0) {
                // Products are 32-bit ints, so large shifted coordinates overflow silently instead
                // of failing.
                int rx = matrix4[0] * vertexX[v] + matrix4[1] * vertexY[v] + matrix4[2] * vertexZ[v] + 8192 >> 14;
                int ry = matrix4[3] * vertexX[v] + matrix4[4] * vertexY[v] + matrix4[5] * vertexZ[v] + 8192 >> 14;
                int rz = matrix4[6] * vertexX[v] + matrix4[7] * vertexY[v] + matrix4[8] * vertexZ[v] + 8192 >> 14;
                rx += tx;
                ry += ty;
                rz += tz;
                vertexX[v] = rx;
                vertexY[v] = ry;
                vertexZ[v] = rz;
              }
            }
          }
        }

        return;
      }
      for (int k = 0; k < n; k++) {
        int group = ids[k];
        if (group < vertexGroups.length) {
          int[] verts = vertexGroups[group];
          for (int i = 0; i < verts.length; i++) {
            int v = verts[i];
            if (faceGroup == null || (matrix & faceGroup[v]) != 0) {
              vertexX[v] -= centerX;
              vertexY[v] -= centerY;
              vertexZ[v] -= centerZ;
              // Rotations apply in the order Z, then X, then Y about the pivot. A zero angle skips
              // the table lookup. Angles must be valid TrigTable indices. "+ 16383" rounds toward
              // positive infinity, unlike the nearest rounding above.
              if (a3 != 0) {
                int sin = TrigTable.SINE[a3];
                int cos = TrigTable.COSINE[a3];
                int rotatedX = vertexY[v] * sin + vertexX[v] * cos + 16383 >> 14;
                vertexY[v] = vertexY[v] * cos - vertexX[v] * sin + 16383 >> 14;
                vertexX[v] = rotatedX;
              }
              if (a1 != 0) {
                int sin = TrigTable.SINE[a1];
                int cos = TrigTable.COSINE[a1];
                int rotatedY = vertexY[v] * cos - vertexZ[v] * sin + 16383 >> 14;
                vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos + 16383 >> 14;
                vertexY[v] = rotatedY;
              }
              if (a2 != 0) {
                int sin = TrigTable.SINE[a2];
                int cos = TrigTable.COSINE[a2];
                int rotatedX = vertexZ[v] * sin + vertexX[v] * cos + 16383 >> 14;
                vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin + 16383 >> 14;
                vertexX[v] = rotatedX;
              }
              vertexX[v] += centerX;
              vertexY[v] += centerY;
              vertexZ[v] += centerZ;
            }
          }
        }
      }
      return;
    }
    if (op == 3) {
      if (flags != null) {
        if (!scaled) {
          for (int k = 0; k < vertexCount; k++) {
            vertexX[k] <<= 4;
            vertexY[k] <<= 4;
            vertexZ[k] <<= 4;
          }
          scaled = true;
        }
        int nx = flags[9] << 4;
        int ny = flags[10] << 4;
        int nz = flags[11] << 4;
        int ox = flags[12] << 4;
        int oy = flags[13] << 4;
        int oz = flags[14] << 4;
        if (centerDirty) {
          int cx = flags[0] * centerX + flags[3] * centerY + flags[6] * centerZ + 8192 >> 14;
          int cy = flags[1] * centerX + flags[4] * centerY + flags[7] * centerZ + 8192 >> 14;
          int cz = flags[2] * centerX + flags[5] * centerY + flags[8] * centerZ + 8192 >> 14;
          cx += ox;
          cy += oy;
          cz += oz;
          centerX = cx;
          centerY = cy;
          centerZ = cz;
          centerDirty = false;
        }
        int matrix2[] = new int[9];
        // Scale factors become 14-bit fixed point by multiplying by 256, keeping only the low 17
        // bits of each input, sign-extended: 64 gives 16384, which is 1.0 here, and 128 gives
        // 32768.
        a1 = a1 << 15 >> 7;
        a2 = a2 << 15 >> 7;
        a3 = a3 << 15 >> 7;
        int tx = a1 * -centerX + 8192 >> 14;
        int ty = a2 * -centerY + 8192 >> 14;
        int tz = a3 * -centerZ + 8192 >> 14;
        tx += centerX;
        ty += centerY;
        tz += centerZ;
        matrix2[0] = a1 * flags[0] + 8192 >> 14;
        matrix2[1] = a1 * flags[3] + 8192 >> 14;
        matrix2[2] = a1 * flags[6] + 8192 >> 14;
        matrix2[3] = a2 * flags[1] + 8192 >> 14;
        matrix2[4] = a2 * flags[4] + 8192 >> 14;
        matrix2[5] = a2 * flags[7] + 8192 >> 14;
        matrix2[6] = a3 * flags[2] + 8192 >> 14;
        matrix2[7] = a3 * flags[5] + 8192 >> 14;
        matrix2[8] = a3 * flags[8] + 8192 >> 14;
        int ix = a1 * ox + 8192 >> 14;
        int iy = a2 * oy + 8192 >> 14;
        int iz = a3 * oz + 8192 >> 14;
        ix += tx;
        iy += ty;
        iz += tz;
        int matrix3[] = new int[9];
        for (int row = 0; row < 3; row++) {
          for (int col = 0; col < 3; col++) {
            int sum = 0;
            for (int k = 0; k < 3; k++)
              sum += flags[row * 3 + k] * matrix2[col + k * 3];
            matrix3[row * 3 + col] = sum + 8192 >> 14;
          }
        }
        int px = flags[0] * ix + flags[1] * iy + flags[2] * iz + 8192 >> 14;
        int py = flags[3] * ix + flags[4] * iy + flags[5] * iz + 8192 >> 14;
        int pz = flags[6] * ix + flags[7] * iy + flags[8] * iz + 8192 >> 14;
        px += nx;
        py += ny;
        pz += nz;
        for (int k = 0; k < n; k++) {
          int group = ids[k];
          if (group < vertexGroups.length) {
            int[] verts = vertexGroups[group];
            for (int i = 0; i < verts.length; i++) {
              int v = verts[i];
              if (faceGroup == null || (matrix & faceGroup[v]) != 0) {
                int rx = matrix3[0] * vertexX[v] + matrix3[1] * vertexY[v] + matrix3[2] * vertexZ[v] + 8192 >> 14;
                int ry = matrix3[3] * vertexX[v] + matrix3[4] * vertexY[v] + matrix3[5] * vertexZ[v] + 8192 >> 14;
                int rz = matrix3[6] * vertexX[v] + matrix3[7] * vertexY[v] + matrix3[8] * vertexZ[v] + 8192 >> 14;
                rx += px;
                ry += py;
                rz += pz;
                vertexX[v] = rx;
                vertexY[v] = ry;
                vertexZ[v] = rz;
              }
            }
          }
        }
        return;
      }
      for (int k = 0; k < n; k++) {
        int group = ids[k];
        if (group < vertexGroups.length) {
          int[] verts = vertexGroups[group];
          for (int i = 0; i < verts.length; i++) {
            int v = verts[i];
            if (faceGroup == null || (matrix & faceGroup[v]) != 0) {
              vertexX[v] -= centerX;
              vertexY[v] -= centerY;
              vertexZ[v] -= centerZ;
              // 128 leaves a coordinate unchanged, and 256 doubles its distance from the pivot.
              // The division truncates toward zero. This branch and the one above do not apply the
              // one-time shift.
              vertexX[v] = vertexX[v] * a1 / 128;
              vertexY[v] = vertexY[v] * a2 / 128;
              vertexZ[v] = vertexZ[v] * a3 / 128;
              vertexX[v] += centerX;
              vertexY[v] += centerY;
              vertexZ[v] += centerZ;
            }
          }
        }
      }
      return;
    }
    if (op == 5) {
      if (faceGroups == null)
        return;
      if (faceAlpha2 == null)
        return;
      for (int k = 0; k < n; k++) {
        int group = ids[k];
        if (group < faceGroups.length) {
          int[] faces = faceGroups[group];
          for (int i = 0; i < faces.length; i++) {
            int face = faces[i];
            if (faceFlags == null || (matrix & faceFlags[face]) != 0) {
              // Each unit of a1 moves alpha by 8, clamped to 0..255. For example, 100 with a1 =
              // -20 gives 0.
              int alpha = (faceAlpha2[face] & 0xff) + a1 * 8;
              if (alpha < 0)
                alpha = 0;
              else if (alpha > 255)
                alpha = 255;
              faceAlpha2[face] = (byte) alpha;
            }
          }
        }
      }

      if (anchorPoints != null) {
        for (int i = 0; i < anchorCount; i++) {
          VertexRef anchor = anchorPoints[i];
          Transform2 sprite = anchorSprites[i];
          // The sprite keeps its low 24 bits, and its top byte becomes 255 minus the alpha of the
          // face it is anchored to.
          sprite.key = (sprite.key & 0xffffff) | (255 - (faceAlpha2[anchor.face] & 0xff) << 24);
        }
        return;
      }
    } else if (op == 7) {
      if (faceGroups == null)
        return;
      for (int k = 0; k < n; k++) {
        int group = ids[k];
        if (group < faceGroups.length) {
          int[] faces = faceGroups[group];
          for (int i = 0; i < faces.length; i++) {
            int face = faces[i];
            if (faceFlags == null || (matrix & faceFlags[face]) != 0) {
              // colour is packed as 6 bits hue, 3 bits saturation, 7 bits lightness
              int hsl = faceColor[face] & 0xffff;
              int hue = hsl >> 10 & 0x3f;
              int saturation = hsl >> 7 & 7;
              int lightness = hsl & 0x7f;
              // Hue wraps modulo 64, so 62 + 5 gives 3. Saturation and lightness clamp instead.
              hue = hue + a1 & 0x3f;
              saturation += a2;
              if (saturation < 0)
                saturation = 0;
              else if (saturation > 7)
                saturation = 7;
              lightness += a3;
              if (lightness < 0)
                lightness = 0;
              else if (lightness > 127)
                lightness = 127;
              faceColor[face] = (short) (hue << 10 | saturation << 7 | lightness);
            }
          }
          // dirty is set for every in-range group, even if the mask excluded all of its faces.
          dirty = true;
        }
      }

      if (anchorPoints != null) {
        for (int i = 0; i < anchorCount; i++) {
          VertexRef anchor = anchorPoints[i];
          Transform2 sprite = anchorSprites[i];
          // The sprite keeps its top byte and takes the low 24 bits of the table entry for the
          // face's new colour.
          sprite.key = (sprite.key & 0xff000000)
              | (ScriptHandlers.intStackA[MapObjectDef.packHsl(faceColor[anchor.face] & 0xffff, 0) & 0xffff] & 0xffffff);
        }
        return;
      }
    } else if (op == 8) {
      if (animFrames == null)
        return;
      for (int k = 0; k < n; k++) {
        int group = ids[k];
        if (group < animFrames.length) {
          int[] anchors = animFrames[group];
          for (int i = 0; i < anchors.length; i++) {
            int index = anchors[i];
            Transform2 sprite = anchorSprites[index];
            sprite.offsetX += a1;
            sprite.offsetY += a2;
          }
        }
      }
    } else if (op == 10) {
      if (animFrames == null)
        return;
      for (int k = 0; k < n; k++) {
        int group = ids[k];
        if (group < animFrames.length) {
          int[] anchors = animFrames[group];
          for (int i = 0; i < anchors.length; i++) {
            int index = anchors[i];
            Transform2 sprite = anchorSprites[index];
            // 128 leaves a sprite scale unchanged. The division is done in float, so no truncation
            // occurs.
            sprite.scaleX = sprite.scaleX * a1 / 128F;
            sprite.scaleY = sprite.scaleY * a2 / 128F;
          }
        }
      }
    } else if (op == 9) {
      if (animFrames == null)
        return;
      for (int k = 0; k < n; k++) {
        int group = ids[k];
        if (group < animFrames.length) {
          int[] anchors = animFrames[group];
          for (int i = 0; i < anchors.length; i++) {
            int index = anchors[i];
            Transform2 sprite = anchorSprites[index];
            // Rotation wraps into 0..16383, so 16000 + 500 gives 116.
            sprite.rotation = sprite.rotation + a1 & 0x3fff;
          }
        }
      }
    }
  }

  @Override
  public final boolean isLooping() {
    return visible;
  }

  @Override
  public final int getState() {
    return flags;
  }

  @Override
  public final void setDither(int i) {
    // Allowed only when flag bits 1 and 2 are both set. Vertices rotate about the origin in the
    // X-Y plane. The products are truncated, not rounded, so repeated calls drift slightly.
    if ((flags & 3) != 3)
      throw new IllegalStateException();
    int sin = TrigTable.SINE[i];
    int cos = TrigTable.COSINE[i];
    synchronized (this) {
      for (int k = 0; k < vertexCount; k++) {
        int x = (vertexY[k] * sin + vertexX[k] * cos) >> 14;
        vertexY[k] = (vertexY[k] * cos - vertexX[k] * sin) >> 14;
        vertexX[k] = x;
      }

      // Normals depend on the rotated positions, so they are rebuilt inside the same lock.
      recalculateNormals();
    }
  }

  @Override
  public final void setRect(int dx, int dy, int dz) {
    // Each axis may move only if its flag bit (1, 2 or 4) is set. A zero delta is always allowed,
    // so a call of (0, 0, 0) never throws.
    if (dx != 0 && (flags & 1) != 1)
      throw new IllegalStateException();
    if (dy != 0 && (flags & 2) != 2)
      throw new IllegalStateException();
    if (dz != 0 && (flags & 4) != 4)
      throw new IllegalStateException();
    synchronized (this) {
      for (int k = 0; k < vertexCount; k++) {
        vertexX[k] += dx;
        vertexY[k] += dy;
        vertexZ[k] += dz;
      }
    }
  }

  @Override
  public final void setPivot(int dx, int dy, int dz) {
    // Each axis may move only if its flag bit (1, 2 or 4) is set. A zero delta on an axis is
    // allowed without its bit.
    if (dx != 0 && (flags & 1) != 1)
      throw new IllegalStateException();
    if (dy != 0 && (flags & 2) != 2)
      throw new IllegalStateException();
    if (dz != 0 && (flags & 4) != 4)
      throw new IllegalStateException();
    synchronized (this) {
      for (int k = 0; k < vertexCount; k++) {
        vertexX[k] += dx;
        vertexY[k] += dy;
        vertexZ[k] += dz;
      }
    }
  }

  @Override
  public final void setTiming(int dx, int dy, int dz) {
    // Each axis may move only if its flag bit (1, 2 or 4) is set. A zero delta on an axis is
    // allowed without its bit.
    if (dx != 0 && (flags & 1) != 1)
      throw new IllegalStateException();
    if (dy != 0 && (flags & 2) != 2)
      throw new IllegalStateException();
    if (dz != 0 && (flags & 4) != 4)
      throw new IllegalStateException();
    synchronized (this) {
      for (int k = 0; k < vertexCount; k++) {
        vertexX[k] += dx;
        vertexY[k] += dy;
        vertexZ[k] += dz;
      }
    }
  }

  @Override
  public final void setAnchor(int sx, int sy, int sz) {
    // 128 is the identity scale, so it is allowed on an axis whose flag bit is clear. 256 doubles
    // a coordinate, and the >> 7 rounds toward negative infinity.
    if (sx != 128 && (flags & 1) != 1)
      throw new IllegalStateException();
    if (sy != 128 && (flags & 2) != 2)
      throw new IllegalStateException();
    if (sz != 128 && (flags & 4) != 4)
      throw new IllegalStateException();
    synchronized (this) {
      for (int k = 0; k < vertexCount; k++) {
        vertexX[k] = vertexX[k] * sx >> 7;
        vertexY[k] = vertexY[k] * sy >> 7;
        vertexZ[k] = vertexZ[k] * sz >> 7;
      }

      // Scaling changes the extent of the model, so cached bounds must be recomputed.
      boundsComputed = false;
    }
  }
}
