/*
 * Declares an abstract renderer: subclasses supply the drawing, state and transform hooks, and
 * this class adds shared geometry and animation helpers built on them. The render entry points
 * share one order of calls: beginBatch, a hasContent check, applying one or two frames' transforms
 * through blendFrames and renderRotated, then flushBatch and endBatch. Other helpers pick a cube
 * face for a direction, project a vertex into texture coordinates with a 3x3 matrix, build
 * per-texture centres and scaled matrices from face bounds, and tilt and lift the renderer to fit
 * four terrain height samples.
 */
package unnamed;

public abstract class Renderer2 {

    /**
     * Starts false and is protected, so subclasses read and set it directly.
     */
    protected boolean modified = false;

    protected boolean enabled = true;

    /**
     * Package-private, so only classes in package unnamed can extend this class.
     */
    Renderer2() {
    }

    abstract void clearCache();

    /**
     * orientToBox passes the roll angle here, already wrapped into 0..16383 and clamped to its
     * limit.
     */
    public abstract void setYaw(int angle);

    public abstract void setTint(int color);

    /**
     * orientToBox passes the slope angle here in 16384 units per turn, never zero.
     */
    public abstract void setPitch(int angle);

    public abstract void setDepth(int depth);

    public abstract void setScale(int x, int y, int z);

    public abstract void setLighting(int lightValue);

    public abstract int getState();

    abstract boolean isTransparent();

    /**
     * Returns the cube face (0..5) whose axis dominates the given direction.
     */
    final int selectCubeFace(float x, float y, float z) {
        // Absolute values are taken by comparison, so -0.0F keeps its sign but still compares
        // equal to 0.
        float absX = x < 0.0F ? -x : x;
        float absY = y < 0.0F ? -y : y;
        float absZ = z < 0.0F ? -z : z;
        // Y wins only when strictly larger than both others; on a tie the Z test or the X fallback
        // decides, so (1, 1, 0) gives face 4.
        if (absY > absX && absY > absZ) {
            if (y > 0.0F) {
                return 0;
            }
            return 1;
        }
        // Z also needs a strict win; a Y/Z tie such as (0, 2, -2) falls through to the X branch
        // and returns 5.
        if (absZ > absX && absZ > absY) {
            if (z > 0.0F) {
                return 2;
            }
            return 3;
        }
        // X is the fallback for ties and for the zero vector, which returns 5 because 0 is not
        // greater than 0.
        if (x > 0.0F) {
            return 4;
        }
        return 5;
    }

    final void computeCubeUv(int x, int y, int z, int centerX, int centerY, int centerZ, long face,
            float[] matrix, int cornerIndex, float offsetX, float offsetY, float offsetZ, float[] uv) {
        // Vertex offset from the centre, in integer model units.
        int dx = x - centerX;
        int dy = y - centerY;
        int dz = z - centerZ;
        // The matrix is read row by row as a 3x3, so rx, ry and rz are the rows dotted with the
        // offset.
        float rx = dx * matrix[0] + dy * matrix[1] + dz * matrix[2];
        float ry = dx * matrix[3] + dy * matrix[4] + dz * matrix[5];
        float rz = dx * matrix[6] + dy * matrix[7] + dz * matrix[8];
        float u;
        float v;
        // project onto the plane of the selected cube face
        if (face == 0L) {
            // Adding 0.5 puts the centre at the middle of texture space: with rx 0.25 and offsetX
            // 0, u is 0.75.
            u = rx + offsetX + 0.5F;
            v = -rz + offsetZ + 0.5F;
        } else if (face == 1L) {
            u = rx + offsetX + 0.5F;
            v = rz + offsetZ + 0.5F;
        } else if (face == 2L) {
            u = -rx + offsetX + 0.5F;
            v = -ry + offsetY + 0.5F;
        } else if (face == 3L) {
            u = rx + offsetX + 0.5F;
            v = -ry + offsetY + 0.5F;
        } else if (face == 4L) {
            u = rz + offsetZ + 0.5F;
            v = -ry + offsetY + 0.5F;
        } else {
            u = -rz + offsetZ + 0.5F;
            v = -ry + offsetY + 0.5F;
        }
        // cornerIndex turns the (u, v) pair by quarter turns: 1 maps (u, v) to (-v, u), 2 negates
        // both, 3 maps to (v, -u), and any other value leaves them alone; for example (0.75, 0.5)
        // with 1 becomes (-0.5, 0.75).
        if (cornerIndex == 1) {
            float t = u;
            u = -v;
            v = t;
        } else if (cornerIndex == 2) {
            u = -u;
            v = -v;
        } else if (cornerIndex == 3) {
            float t = u;
            u = v;
            v = -t;
        }
        // Results go into the caller's array, which needs at least two slots.
        uv[0] = u;
        uv[1] = v;
    }

    final void orientToBox(TerrainHeightMap terrain, int originCol, int seaLevel, int originRow,
            int widthRows, int heightMeters, int slopeLimit, int rollLimit) {
        // Four corner heights are sampled at half the width and depth around the origin; integer
        // division truncates, so a width of 5 samples at offsets -2 and +2.
        int nw = terrain.sampleHeight(originCol + (-widthRows / 2), originRow + (-heightMeters / 2), 0);
        int ne = terrain.sampleHeight(originCol + (widthRows / 2), originRow + (-heightMeters / 2), 0);
        int sw = terrain.sampleHeight(originCol + (-widthRows / 2), originRow + (heightMeters / 2), 0);
        int se = terrain.sampleHeight(originCol + (widthRows / 2), originRow + (heightMeters / 2), 0);
        // Despite the names these are minimums of each edge's two corners, so the lower corner
        // decides each edge's height.
        int northAvg = nw < ne ? nw : ne;
        int southAvg = sw < se ? sw : se;
        int eastAvg = ne < se ? ne : se;
        int westAvg = nw < sw ? nw : sw;
        // A zero depth skips pitching entirely, and so does a computed angle of zero.
        if (heightMeters != 0) {
            // angle in 16384 units per full turn
            int slopeAngle = (int) (Math.atan2(northAvg - southAvg, heightMeters) * 2607.5945876176133) & 0x3fff;
            if (slopeAngle != 0) {
                // A zero limit means no clamping.
                if (slopeLimit != 0) {
                    // Angles above 8192 count as negative tilts and are pulled up to at least
                    // 16384 minus the limit; with limit 512, 15000 becomes 15872 while 16000 is
                    // kept, and a positive 1000 drops to 512.
                    if (slopeAngle > 8192) {
                        int limit = 16384 - slopeLimit;
                        if (slopeAngle < limit) slopeAngle = limit;
                    } else if (slopeAngle > slopeLimit) {
                        slopeAngle = slopeLimit;
                    }
                }
                setPitch(slopeAngle);
            }
        }
        if (widthRows != 0) {
            // Roll uses the west-minus-east height difference across the width and is clamped the
            // same way before going to setYaw.
            int rollAngle = (int) (Math.atan2(westAvg - eastAvg, widthRows) * 2607.5945876176133) & 0x3fff;
            if (rollAngle != 0) {
                if (rollLimit != 0) {
                    if (rollAngle > 8192) {
                        int limit = 16384 - rollLimit;
                        if (rollAngle < limit) rollAngle = limit;
                    } else if (rollAngle > rollLimit) {
                        rollAngle = rollLimit;
                    }
                }
                setYaw(rollAngle);
            }
        }
        // Centre height is half the smaller diagonal sum; with nw 10, se 20, ne 14 and sw 12 the
        // sums are 30 and 26, giving 13.
        int centerAvg = (nw + se < ne + sw ? nw + se : ne + sw) >> 1;
        // Made relative to seaLevel, so with 13 and a sea level of 10 the renderer is translated
        // by (0, 3, 0); no call is made when the offset is zero.
        centerAvg -= seaLevel;
        if (centerAvg != 0) {
            translate(0, centerAvg, 0);
        }
    }

    /**
     * Single-precision pi held in a static field shared by all instances.
     */
    static float PI = 3.1415927F;

    public abstract void drawTiled(int srcX, int srcY, TerrainHeightMap clip,
            TerrainHeightMap mask, int flags, int width, int depth);

    public abstract void setGroup(int id);

    public abstract void setPosition(int x, int y, int z);

    public abstract void setSource(AffineMatrix matrix);

    /**
     * Each render entry point calls this before touching frame data and pairs it with endBatch on
     * every path past the -1 check.
     */
    abstract void beginBatch();

    /**
     * Checked straight after beginBatch; false makes the caller close the batch and draw nothing.
     */
    abstract boolean hasContent();

    abstract void endBatch();

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract Billboard[] getCells();

    public abstract boolean isEnabled();

    public abstract InterpreterOps wrapState(InterpreterOps state);

    public final void renderMesh(
            PackedCache cache, int frame1, PackedCache interpCache, int frame2,
            int interpStep, int interpBase, int flags, boolean lightOnly) {
        // A frame of -1 means nothing to draw and returns before any batch is opened.
        if (frame1 == -1) return;
        beginBatch();
        if (!hasContent()) {
            endBatch();
            return;
        }
        // entries is indexed directly, so frame1 must be a valid index.
        RenderState state = cache.entries[frame1];
        ScriptChunk model = state.lookup;
        RenderState interped = null;
        // The second frame is used only when it refers to the same ScriptChunk object; otherwise
        // the source frame is applied alone.
        if (interpCache != null) {
            interped = interpCache.entries[frame2];
            if (interped.lookup != model) interped = null;
        }
        // flags travels as the quarter-turn orientation, lightOnly as the useThird flag, and 65535
        // as the full mask so renderRotated uses applyTransform.
        blendFrames(model, state, interped, interpStep, interpBase, flags, null, false, lightOnly,
                65535, null);
        // All transforms are queued before flushing, and the batch is closed only after the flush.
        flushBatch();
        endBatch();
    }

    public abstract void setSpeed(int rate);

    public abstract void setPriority(int priority);

    public abstract int getMaxX();

    public abstract void setBlendMode(int mode);

    public abstract void setFilter(int filter);

    public abstract void setWrap(int mode);

    public abstract void setCull(int mode);

    public abstract void setFog(int mode);

    public abstract void setDither(int mode);

    public abstract void setRect(int x, int y, int z);

    public abstract void setStretch(int flag);

    abstract void renderTexturedTriangle(int mode, int[] vertices,
            int x, int y, int z, boolean flat, int filterMask, int[] texture);

    public abstract int getMipLevels();

    public abstract void setTexture(AffineMatrix m, int textureId, boolean immediate);

    /**
     * Computes per-texture-group centers and mapping matrices from the bounds
     * of the given faces.
     */
    final MeshData buildMeshData(
            Model2 model, int[] triangles, int count) {
        // These stay null when the model has no secondary texture array, and MeshData then
        // receives nulls.
        int[] primCX = null, primCY = null, primCZ = null;
        float[][] primMatrices = null;
        if (model.faceSecondaryTexture != null) {
            int faceTypeCount = model.faceTypeCount;
            // One bounding box per texture slot, indexed by the face's secondary texture id.
            int[] minX = new int[faceTypeCount], maxX = new int[faceTypeCount];
            int[] minY = new int[faceTypeCount], maxY = new int[faceTypeCount];
            int[] minZ = new int[faceTypeCount], maxZ = new int[faceTypeCount];
            for (int i = 0; i < faceTypeCount; i++) {
                minX[i] = Integer.MAX_VALUE;
                // A slot no face touches keeps MAX_VALUE and MIN_VALUE + 1, whose sum is exactly
                // 0, so its centre later comes out as 0 without overflow.
                maxX[i] = Integer.MIN_VALUE + 1;
                minY[i] = Integer.MAX_VALUE;
                maxY[i] = Integer.MIN_VALUE + 1;
                minZ[i] = Integer.MAX_VALUE;
                maxZ[i] = Integer.MIN_VALUE + 1;
            }
            for (int i = 0; i < count; i++) {
                int t = triangles[i];
                short texId = model.faceSecondaryTexture[t];
                // Only ids from 0 to 32765 widen a box; -1 and higher values are skipped.
                if (texId > -1 && texId < 32766) {
                    for (int c = 0; c < 3; c++) {
                        // Picks the face's first, second or third vertex index on successive
                        // passes.
                        short v = c == 0 ? model.faceVertexA[t] : (c == 1 ? model.faceVertexB[t] : model.faceVertexC[t]);
                        int vx = model.vertexX[v];
                        int vy = model.vertexY[v];
                        int vz = model.vertexZ[v];
                        if (vx < minX[texId]) minX[texId] = vx;
                        if (vx > maxX[texId]) maxX[texId] = vx;
                        if (vy < minY[texId]) minY[texId] = vy;
                        if (vy > maxY[texId]) maxY[texId] = vy;
                        if (vz < minZ[texId]) minZ[texId] = vz;
                        if (vz > maxZ[texId]) maxZ[texId] = vz;
                    }
                }
            }
            primCX = new int[faceTypeCount];
            primCY = new int[faceTypeCount];
            primCZ = new int[faceTypeCount];
            primMatrices = new float[faceTypeCount][];
            for (int i = 0; i < faceTypeCount; i++) {
                // Slots whose type is 0 or negative keep centre 0 and a null matrix.
                byte type = model.faceTypes[i];
                if (type > 0) {
                    // Centres are midpoints of each axis's range, truncated by integer division.
                    primCX[i] = (minX[i] + maxX[i]) / 2;
                    primCY[i] = (minY[i] + maxY[i]) / 2;
                    primCZ[i] = (minZ[i] + maxZ[i]) / 2;
                    float sx = 1.0f, sy = 1.0f, sz = 1.0f;
                    // For type 1 the sign of textureOriginX chooses the axis to scale: 512 gives
                    // sz 0.5 with sx 1, and -2048 gives sx 2 with sz 1.
                    if (type == 1) {
                        int s = model.textureOriginX[i];
                        if (s == 0) {
                            sx = 1.0f;
                            sz = 1.0f;
                        } else if (s > 0) {
                            sx = 1.0f;
                            sz = s / 1024.0f;
                        } else {
                            sz = 1.0f;
                            sx = -s / 1024.0f;
                        }
                        // This is float division, so a textureOriginY of zero yields infinity
                        // rather than an exception.
                        sy = 64.0f / model.textureOriginY[i];
                    } else if (type == 2) {
                        // Type 2 scales each axis by 64 over its origin value, so 128 gives 0.5.
                        sx = 64.0f / model.textureOriginX[i];
                        sy = 64.0f / model.textureOriginY[i];
                        sz = 64.0f / model.textureOriginZ[i];
                    } else {
                        // Every other positive type scales by the value over 1024, so 2048 gives
                        // 2.
                        sx = model.textureOriginX[i] / 1024.0f;
                        sy = model.textureOriginY[i] / 1024.0f;
                        sz = model.textureOriginZ[i] / 1024.0f;
                    }
                    // The alpha byte is masked to read as an unsigned spin angle from 0 to 255.
                    primMatrices[i] = buildRotationMatrix(
                            model.textureTriangleA[i],
                            model.textureTriangleB[i],
                            model.textureTriangleC[i],
                            model.faceTypeAlpha[i] & 0xFF,
                            sx, sy, sz);
                }
            }
        }
        return new MeshData(this, primCX, primCY, primCZ, primMatrices);
    }

    public abstract void bindSource(AffineMatrix source, RenderState2 key, int flags);

    abstract void drawLine(int x, int y, int z, int w);

    public abstract void translate(int dx, int dy, int dz);

    public abstract void setUv(short centerU, short centerV);

    public abstract void setScroll(short offsetU, short offsetV);

    public abstract void setSkew(short skewX, short skewY);

    public abstract void setZoom(short scaleX, short scaleY);

    public abstract void setLayer(int level);

    /**
     * Builds a scaled 3x3 matrix from a spin around the vertical axis combined
     * with a tilt towards the given direction.
     */
    private final float[] buildRotationMatrix(int ax, int ay, int az, int spinAngle,
            float sx, float sy, float sz) {
        // result is replaced by rot in the spin-only case, so either way a fresh array is
        // returned.
        float[] rot = new float[9];
        float[] result = new float[9];
        // The factor equals 2 * pi / 256, so a spin of 64 is a quarter turn and 256 a full one.
        float c = (float) Math.cos(spinAngle * 0.024543693f);
        float s = (float) Math.sin(spinAngle * 0.024543693f);
        float omc = 1.0f - c;
        // rot is a rotation about the vertical axis by the spin angle.
        rot[0] = c;
        rot[1] = 0;
        rot[2] = s;
        rot[3] = 0;
        rot[4] = 1;
        rot[5] = 0;
        rot[6] = -s;
        rot[7] = 0;
        rot[8] = c;
        float[] axis = new float[9];
        float nx = 1.0f;
        float nz = 0.0f;
        // ay over 32767 is used as the tilt cosine, and the sine is the negative root.
        float cosOther = ay / 32767.0f;
        float sinOther = -(float) Math.sqrt(1.0f - cosOther * cosOther);
        float oneMinus = (1.0f - cosOther);
        // The horizontal length of (ax, az) sets the tilt axis direction.
        float dist = (float) Math.sqrt(ax * ax + az * az);
        // With no horizontal direction and a zero cosine the tilt is skipped and only the spin is
        // kept.
        if (dist == 0.0f && cosOther == 0.0f) {
            result = rot;
        } else {
            // The tilt axis is (-az, 0, ax) normalised, perpendicular to the horizontal direction;
            // with zero length it stays at (1, 0, 0).
            if (dist != 0.0f) {
                nx = -az / dist;
                nz = ax / dist;
            }
            // Standard axis-angle rotation about the horizontal axis (nx, 0, nz) using cosOther
            // and sinOther.
            axis[0] = cosOther + nx * nx * oneMinus;
            axis[1] = nz * sinOther;
            axis[2] = nz * nx * oneMinus;
            axis[3] = -nz * sinOther;
            axis[4] = cosOther;
            axis[5] = nx * sinOther;
            axis[6] = nx * nz * oneMinus;
            axis[7] = -nx * sinOther;
            axis[8] = cosOther + nz * nz * oneMinus;
            // result is rot times axis, each entry being a row of rot dotted with a column of
            // axis.
            result[0] = rot[0] * axis[0] + rot[1] * axis[3] + rot[2] * axis[6];
            result[1] = rot[0] * axis[1] + rot[1] * axis[4] + rot[2] * axis[7];
            result[2] = rot[0] * axis[2] + rot[1] * axis[5] + rot[2] * axis[8];
            result[3] = rot[3] * axis[0] + rot[4] * axis[3] + rot[5] * axis[6];
            result[4] = rot[3] * axis[1] + rot[4] * axis[4] + rot[5] * axis[7];
            result[5] = rot[3] * axis[2] + rot[4] * axis[5] + rot[5] * axis[8];
            result[6] = rot[6] * axis[0] + rot[7] * axis[3] + rot[8] * axis[6];
            result[7] = rot[6] * axis[1] + rot[7] * axis[4] + rot[8] * axis[7];
            result[8] = rot[6] * axis[2] + rot[7] * axis[5] + rot[8] * axis[8];
        }
        // Each row is scaled by its own factor; with spin 0, ax and az 0 and ay 32767 the product
        // is the identity, so the result is diag(sx, sy, sz).
        result[0] *= sx;
        result[1] *= sx;
        result[2] *= sx;
        result[3] *= sy;
        result[4] *= sy;
        result[5] *= sy;
        result[6] *= sz;
        result[7] *= sz;
        result[8] *= sz;
        return result;
    }

    public abstract void copyFrom(Renderer2 other, int mode, int step, int flags, boolean applyZ);

    public abstract int getIndex();

    public abstract void setRegion(int x, int y, int width, int height);

    public abstract boolean isPlaying();

    public abstract int getHandle();

    public abstract void finish();

    public abstract void setSize(short width, short height);

    public abstract void setCropXY(short x, short y);

    public abstract int getSlot();

    public abstract void setTiming(int startFrame, int endFrame, int loop);

    public abstract InterpreterOps cloneWith(InterpreterOps ops);

    public abstract void setViewport(int left, int top, int width, int height);

    public abstract void setMargin(int margin1, int margin2, int margin3, int margin4);

    public abstract void setPadding(int pad1, int pad2, int pad3, int pad4);

    public abstract int getOverflow();

    public abstract boolean isDirty();

    public abstract void setDepthOffset(int a);

    public abstract int getBrightness();

    public abstract boolean isLooping();

    public abstract void setRange(short min, short max);

    public abstract int getRadius();

    abstract boolean isOpaque();

    final void computeSphereUv(
            int x, int y, int z, int centerX, int centerY, int centerZ,
            float[] matrix, float textureScale, int cornerIndex, float offsetY, float[] uv) {
        int dx = x - centerX;
        int dy = y - centerY;
        int dz = z - centerZ;
        float rx = dx * matrix[0] + dy * matrix[1] + dz * matrix[2];
        float ry = dx * matrix[3] + dy * matrix[4] + dz * matrix[5];
        float rz = dx * matrix[6] + dy * matrix[7] + dz * matrix[8];
        // u is the horizontal angle around the centre mapped to 0..1; rx 0 and rz 1 give 0.5,
        // while rx 1 and rz 0 give 0.75.
        float u = (float) Math.atan2(rx, rz) / 6.2831855F + 0.5f;
        // The scale stretches u only, and it is applied after the 0.5 offset.
        if (textureScale != 1.0f) u *= textureScale;
        // v is the rotated height taken linearly, not as an angle.
        float v = ry + 0.5f + offsetY;
        if (cornerIndex == 1) {
            float t = u;
            u = -v;
            v = t;
        } else if (cornerIndex == 2) {
            u = -u;
            v = -v;
        } else if (cornerIndex == 3) {
            float t = u;
            u = v;
            v = -t;
        }
        uv[0] = u;
        uv[1] = v;
    }

    abstract void transformVertices(int type, int[] vertices,
            int x, int y, int z, boolean useThird, int mask, int[] tris);

    public abstract void setPivot(int x, int y, int z);

    public abstract int getMaxLevel();

    public abstract int getMinZ();

    final void computeCylindricalUv(
            int x, int y, int z, int centerX, int centerY, int centerZ,
            float[] matrix, int cornerIndex, float offsetY, float[] uv) {
        int dx = x - centerX;
        int dy = y - centerY;
        int dz = z - centerZ;
        float rx = dx * matrix[0] + dy * matrix[1] + dz * matrix[2];
        float ry = dx * matrix[3] + dy * matrix[4] + dz * matrix[5];
        float rz = dx * matrix[6] + dy * matrix[7] + dz * matrix[8];
        // len is zero for a vertex at the centre, which makes ry / len and so v NaN.
        float len = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
        float u = (float) Math.atan2(rx, rz) / 6.2831855F + 0.5f;
        // v maps the elevation angle from -pi/2..pi/2 to 0..1 before the offset, so a point
        // straight above gives 1 plus offsetY.
        float v = (float) Math.asin(ry / len) / 3.1415927F + 0.5f + offsetY;
        if (cornerIndex == 1) {
            float t = u;
            u = -v;
            v = t;
        } else if (cornerIndex == 2) {
            u = -u;
            v = -v;
        } else if (cornerIndex == 3) {
            float t = u;
            u = v;
            v = -t;
        }
        uv[0] = u;
        uv[1] = v;
    }

    public abstract int getUsage();

    public abstract int getOffsetX();

    public abstract int getEdgeCount();

    public abstract ObjectPlacement[] getFaces();

    abstract void applyPatch(int type, int[] positions,
            int x, int y, int z, boolean useThird, int mask, int[] tris);

    abstract void applyMasked(int type, int[] positions,
            int x, int y, int z, boolean useThird, int mask, int[] tris);

    public abstract void setClip(int clipSlot);

    public final void renderWithPalette(PackedCache cache, int startFrame, PackedCache interpCache, int interpFrameIdx,
            int interpStep, int interpRange, int flags, int lightingMask, boolean mirror, int[] baseRgb) {
        // Same flow as renderMesh, but lightingMask becomes the sub-mask and baseRgb is passed
        // through as the reference array.
        if (startFrame == -1) return;
        beginBatch();
        if (!hasContent()) {
            endBatch();
            return;
        }
        RenderState state = cache.entries[startFrame];
        ScriptChunk model = state.lookup;
        RenderState interped = null;
        if (interpCache != null) {
            interped = interpCache.entries[interpFrameIdx];
            if (interped.lookup != model) interped = null;
        }
        // A lightingMask other than 65535 sends the transforms to transformVertices instead of
        // applyTransform.
        blendFrames(model, state, interped, interpStep, interpRange, flags, null, false, mirror,
                lightingMask, baseRgb);
        flushBatch();
        endBatch();
    }

    /**
     * Rotates the transform values by the given quarter-turn orientation before applying them.
     */
    private final void renderRotated(int type, int[] vertices, int angle, int axis, int plane,
            int yaw, boolean useThird, int coordMask, int[] tris) {
        // yaw is a quarter-turn orientation from 0 to 3; any other value applies no rotation, and
        // the middle value is never changed.
        if (yaw == 1) {
            // Types 0 and 1 turn the (angle, plane) pair as a vector: with yaw 1, (10, 20) becomes
            // (20, -10).
            if (type == 0 || type == 1) {
                int t = -angle;
                angle = plane;
                plane = t;
            } else if (type == 3) {
                int t = angle;
                angle = plane;
                plane = t;
            } else if (type == 2) {
                int t = angle;
                angle = -plane & 0x3FFF;
                plane = t & 0x3FFF;
            }
        } else if (yaw == 2) {
            if (type == 0 || type == 1) {
                angle = -angle;
                plane = -plane;
            } else if (type == 2) {
                angle = -angle & 0x3FFF;
                plane = -plane & 0x3FFF;
            }
        } else if (yaw == 3) {
            if (type == 0 || type == 1) {
                int t = angle;
                angle = -plane;
                plane = t;
            } else if (type == 3) {
                int t = angle;
                angle = plane;
                plane = t;
            } else if (type == 2) {
                int t = angle;
                angle = plane & 0x3FFF;
                plane = -t & 0x3FFF;
            }
        }
        // The full mask 65535 picks applyTransform with the orientation; any other mask goes to
        // transformVertices with the mask and tris.
        if (coordMask != 65535) {
            transformVertices(type, vertices, angle, axis, plane, useThird, coordMask, tris);
        } else {
            applyTransform(type, vertices, angle, axis, plane, yaw, useThird);
        }
    }

    abstract void applyTransform(int type, int[] vertices,
            int x, int y, int z, int orientation, boolean mirror);

    public abstract int getGroupCount();

    public abstract void setAnchor(int anchorX, int anchorY, int anchorZ);

    public abstract int getFlags();

    public abstract int getLineCount();

    public abstract void drawStretched(int mode, int param, TerrainHeightMap ground, TerrainHeightMap upper, int x, int y, int z);

    public abstract void drawProjected(int mode, int param, TerrainHeightMap ground, TerrainHeightMap upper, int x, int y, int z);

    public final void renderBlended(PackedCache cache1, int frame1, PackedCache interpCache1, int interpFrame1,
            int interpStep1, int interpRange1, PackedCache cache2, int frame2, PackedCache interpCache2,
            int interpFrame2, int interpStep2, int interpRange2, boolean[] faceMask, boolean mirror) {
        if (frame1 == -1) return;
        // Without a mask or a second frame this falls back to a single-frame render, returned
        // before beginBatch because renderMesh opens its own batch.
        if (faceMask == null || frame2 == -1) {
            renderMesh(cache1, frame1, interpCache1, interpFrame1,
                    interpStep1, interpRange1, 0, mirror);
            return;
        }
        beginBatch();
        if (!hasContent()) {
            endBatch();
            return;
        }
        RenderState state1 = cache1.entries[frame1];
        ScriptChunk model = state1.lookup;
        RenderState interped1 = null;
        if (interpCache1 != null) {
            interped1 = interpCache1.entries[interpFrame1];
            if (interped1.lookup != model) interped1 = null;
        }
        // The first pass applies entries whose mask value is false, plus every type-0 entry.
        blendFrames(model, state1, interped1, interpStep1, interpRange1, 0, faceMask, false, mirror, 65535,
                null);
        RenderState state2 = cache2.entries[frame2];
        RenderState interped2 = null;
        if (interpCache2 != null) {
            interped2 = interpCache2.entries[interpFrame2];
            // The second frame's interpolation partner is checked against its own chunk, not the
            // first frame's.
            if (interped2.lookup != state2.lookup) interped2 = null;
        }
        // Between the passes the subclass gets a type-0 transform with no vertices and zero
        // values, and the second pass starts from whatever state that leaves.
        this.applyTransform(0, new int[0], 0, 0, 0, 0, mirror);
        // The second pass takes entries whose mask value is true, plus type-0 entries again.
        blendFrames(state2.lookup, state2, interped2, interpStep2, interpRange2, 0, faceMask, true, mirror,
                65535, null);
        flushBatch();
        endBatch();
    }

    public abstract void setOpacity(int opacity);

    public abstract void refresh();

    public abstract void reset();

    public final void renderModel(PackedCache cache, int frame) {
        if (frame == -1) return;
        beginBatch();
        if (!hasContent()) {
            endBatch();
            return;
        }
        RenderState state = cache.entries[frame];
        ScriptChunk model = state.lookup;
        // Only entries whose chunk flag is set produce calls; each such entry with a parent first
        // gets a zeroed call.
        for (int i = 0; i < state.count; i++) {
            short si = state.sourceIndices[i];
            if (model.flags[si]) {
                if (state.parentIndices[i] != -1) {
                    setVertexColor(0, 0, 0, 0);
                }
                setVertexColor(
                        model.typeCodes[si],
                        state.redTints[i],
                        state.greenTints[i],
                        state.blueTints[i]);
            }
        }
        flushBatch();
        endBatch();
    }

    /**
     * renderModel sends the entry's type code and its three stored values here.
     */
    abstract void setVertexColor(int type, int r, int g, int b);

    public abstract byte[] getPixelData();

    public abstract boolean isVisible();

    public abstract boolean isLoaded();

    public abstract void drawWarped(int mode, int param, TerrainHeightMap ground, TerrainHeightMap upper, int x, int y, int z);

    public abstract void setFrame(int frame);

    public abstract void setOffsetXY(short x, short y);

    abstract void sortItems();

    abstract void invalidate();

    public abstract InterpreterOps mergeState(InterpreterOps ops);

    abstract void commitChanges();

    /**
     * Called after every transform of a render call and before endBatch.
     */
    abstract void flushBatch();

    public abstract boolean isComplete();

    public abstract Renderer2 copy(byte mode, int flags, boolean shared);

    public abstract boolean pick(int x, int y, AffineMatrix matrix, boolean exact, int radius);

    public abstract void setOrder(int a);

    public abstract int getBufferSize();

    public abstract int getColorIndex();

    public abstract int getMinY();

    public abstract int getMaxY();

    public abstract int getStride();

    public abstract int getMinX();

    public abstract int getRowStride();

    public abstract int getPaletteSize();

    public abstract int getMaxZ();

    public abstract int getTextureId();

    /**
     * Applies the transforms of a frame, interpolated towards the target frame by
     * numerator / denominator when a target is given.
     */
    private final void blendFrames(
            ScriptChunk model, RenderState source, RenderState target,
            int numerator, int denominator, int angle,
            boolean[] parts, boolean refFlag, boolean lightOnly,
            int subFlags, int[] refs) {
        // Without a target, or with numerator 0, the source values are applied exactly and no
        // division happens.
        if (target == null || numerator == 0) {
            for (int i = 0; i < source.count; i++) {
                int si2 = source.sourceIndices[i];
                // With parts given, only entries matching refFlag are applied, except that type-0
                // entries always pass.
                if (parts == null || parts[si2] == refFlag || model.typeCodes[si2] == 0) {
                    int parent = source.parentIndices[i];
                    // A parent entry is applied first as type 0 with zero values.
                    if (parent != -1) {
                        renderRotated(0, model.operands[parent], 0, 0, 0, angle, lightOnly,
                                subFlags & model.extraCounts[parent], refs);
                    }
                    renderRotated(
                            model.typeCodes[si2],
                            model.operands[si2],
                            source.redTints[i],
                            source.greenTints[i],
                            source.blueTints[i],
                            angle, lightOnly,
                            subFlags & model.extraCounts[si2], refs);
                }
            }
            return;
        }
        // Source and target are walked in step against slot k, which needs both index lists in
        // ascending order; each list advances only when its next tag equals k.
        int srcIndex = 0;
        int tgtIndex = 0;
        for (int k = 0; k < model.entryCount; k++) {
            boolean hasSrc = false;
            if (srcIndex < source.count) {
                int srcTag = source.sourceIndices[srcIndex];
                if (srcTag == k) hasSrc = true;
            }
            boolean hasTgt = false;
            if (tgtIndex < target.count) {
                int tgtTag = target.sourceIndices[tgtIndex];
                if (tgtTag == k) hasTgt = true;
            }
            // Slots absent from both frames are skipped without moving either cursor.
            if (!hasSrc && !hasTgt) continue;
            if (parts == null || parts[k] == refFlag || model.typeCodes[k] == 0) {
                int type = model.typeCodes[k];
                // scale-like transforms default to 128 instead of 0
                int base = 0;
                if (type == 3 || type == 10) {
                    base = 128;
                }
                int dr;
                int dg;
                int db;
                short sR;
                short sG;
                short sB;
                short tR;
                short tG;
                short tB;
                short sp;
                byte sf;
                short tp;
                byte tf;
                // Each cursor advances exactly when its frame held slot k.
                if (hasSrc) {
                    sR = source.redTints[srcIndex];
                    sG = source.greenTints[srcIndex];
                    sB = source.blueTints[srcIndex];
                    sp = source.parentIndices[srcIndex];
                    sf = source.flags[srcIndex];
                    srcIndex++;
                } else {
                    // A slot missing from one frame blends against the neutral base, so an entry
                    // only in the target grows from 0, or from 128 for types 3 and 10.
                    sR = sG = sB = (short) base;
                    sp = -1;
                    sf = 0;
                }
                if (hasTgt) {
                    tR = target.redTints[tgtIndex];
                    tG = target.greenTints[tgtIndex];
                    tB = target.blueTints[tgtIndex];
                    tp = target.parentIndices[tgtIndex];
                    tf = target.flags[tgtIndex];
                    tgtIndex++;
                } else {
                    tR = tG = tB = (short) base;
                    tp = -1;
                    tf = 0;
                }
                // Bit 2 on the source or bit 1 on the target holds the source values without
                // blending.
                if ((sf & 2) == 0 && (tf & 1) == 0) {
                    if (type == 2) {
                        // angles wrap at 16384, take the shorter way round
                        int deltaR = tR - sR & 0x3FFF;
                        int deltaG = tG - sG & 0x3FFF;
                        int deltaB = tB - sB & 0x3FFF;
                        if (deltaR >= 8192) deltaR -= 16384;
                        if (deltaG >= 8192) deltaG -= 16384;
                        if (deltaB >= 8192) deltaB -= 16384;
                        // Integer division needs a nonzero denominator whenever a target is given
                        // and numerator is nonzero.
                        dr = sR + deltaR * numerator / denominator & 0x3FFF;
                        dg = sG + deltaG * numerator / denominator & 0x3FFF;
                        db = sB + deltaB * numerator / denominator & 0x3FFF;
                    } else if (type == 9) {
                        // Type 9 blends only the first value as an angle; the other two are sent
                        // as 0.
                        int dh = tR - sR & 0x3FFF;
                        if (dh >= 8192) dh -= 16384;
                        dr = sR + dh * numerator / denominator & 0x3FFF;
                        db = 0;
                        dg = 0;
                    } else if (type == 7) {
                        // Type 7 wraps its first value at 64: from 60 to 4 the delta is +8, so
                        // half-way gives 64, masked to 0.
                        int dh = tR - sR & 0x3F;
                        if (dh >= 32) dh -= 64;
                        dr = sR + dh * numerator / denominator & 0x3F;
                        dg = sG + (tG - sG) * numerator / denominator;
                        db = sB + (tB - sB) * numerator / denominator;
                    } else {
                        // Plain linear blend with truncation toward zero: 0 to 3 at 1/2 gives 1.
                        dr = sR + (tR - sR) * numerator / denominator;
                        dg = sG + (tG - sG) * numerator / denominator;
                        db = sB + (tB - sB) * numerator / denominator;
                    }
                } else {
                    dr = sR;
                    dg = sG;
                    db = sB;
                }
                // At most one parent transform is applied, and the source's parent is preferred
                // over the target's.
                if (sp != -1) {
                    renderRotated(
                            0, model.operands[sp],
                            0, 0, 0, angle, lightOnly,
                            subFlags & model.extraCounts[sp], refs);
                } else if (tp != -1) {
                    renderRotated(
                            0, model.operands[tp],
                            0, 0, 0, angle, lightOnly,
                            subFlags & model.extraCounts[tp], refs);
                }

                renderRotated(
                        type,
                        model.operands[k], dr, dg, db, angle, lightOnly,
                        subFlags & model.extraCounts[k], refs);
            } else {
                // Filtered-out slots still advance the cursors; without this the next slot would
                // read this slot's values.
                if (hasSrc) srcIndex++;
                if (hasTgt) tgtIndex++;
            }
        }
    }

    public abstract int getLevelCount();

    public abstract int getBoneCount();

    public abstract void writeBytes(byte value, byte[] buffer);

    public abstract void setUvScale(short tu, short tv);

    abstract void fillRect(int x, int y, int w, int h);
}
