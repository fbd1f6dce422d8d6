package unnamed;

public class AnimatedModel extends Renderer2 {
    short scale;
    short minZ;
    short maxX;
    short minX;
    short maxZ;
    short maxY;
    short boundRadius;
    boolean boundsComputed;
    short boundFlags;
    int animTime;
    int frame;
    int vertexCount;
    int vertexCount2;
    int faceCount;
    int anchorCount;
    int[] vertexX;
    int[] vertexY;
    int[] vertexZ;
    short[] faceA;
    short[] faceB;
    short[] faceC;
    short[] faceColor;
    short[] faceFlags;
    byte[] data;
    boolean dirty2;
    short[] faceTextures;
    byte[] faceAlpha;
    byte[] faceAlpha2;
    ObjectPlacement[] textures;
    Billboard[] billboards;
    Transform2[] anchorSprites;
    VertexGroup[] bones;
    VertexGroup[] mergedVertices;
    Vec3i[] normals;
    VertexRef[] anchorPoints;
    short[] origIndices;
    int flags;
    int animState;
    int[] colorA;
    int[] colorB;
    int[] colorC;
    int[] seqIndex;
    int[] extraIndex;
    float[][] faceNormals;
    float[][] diffuseTints;
    static int counter;
    boolean visible;
    AnimatedModel[] cacheA;
    AnimatedModel[] cacheB;
    SceneRenderer3 boundSource;
    SceneRenderer3 pendingState;
    int[][] vertexGroups;
    int[][] faceGroups;
    short[] faceGroup;
    int[][] animFrames;
    boolean dirty;
    float[] floatValues;

    Monitor monitor;
    SoftwareRaster engine;

    @Override
    public final void copyFrom(Renderer2 other, int offX, int offY, int offZ,
            boolean markFaces) {
        AnimatedModel model = (AnimatedModel) other;
        // Both models must carry flag 0x10000, which copyState records from its copy flags.
        if ((flags & 0x10000) != 65536) {
            throw new IllegalStateException("");
        } else if ((model.flags & 0x10000) != 65536) {
            throw new IllegalStateException("");
        } else {
            // Bounds and loaded data are prepared on both models before any box or group is read.
            bindSource(engine.findLayer(Thread.currentThread()));
            computeBounds();
            ensureLoaded();
            model.computeBounds();
            model.ensureLoaded();
            // A fresh stamp means marks left in seqIndex and extraIndex by earlier calls no longer
            // match, so neither array needs clearing.
            counter++;
            int matchCount = 0;
            int[] otherX = model.vertexX;
            int otherCount = model.vertexCount2;
            for (int i = 0; i < vertexCount2; i++) {
                VertexGroup vi = bones[i];
                if (vi.magnitude != 0) {
                    int dy = vertexY[i] - offY;
                    // The vertex, shifted by the offset, must lie inside the other model's box,
                    // with scale serving as its lower Y bound.
                    if (dy >= model.scale && dy <= model.maxY) {
                        int dx = vertexX[i] - offX;
                        if (dx >= model.minX && dx <= model.maxX) {
                            int dz = vertexZ[i] - offZ;
                            if (dz >= model.minZ && dz <= model.maxZ) {
                                // There is no break, so a vertex that coincides with several
                                // vertices of the other model gathers all of them.
                                for (int j = 0; j < otherCount; j++) {
                                    VertexGroup vj = model.bones[j];
                                    if (dx == otherX[j]
                                            && dz == model.vertexZ[j]
                                            && dy == model.vertexY[j]
                                            && vj.magnitude != 0) {
                                        // Merged groups start as copies of each side's own group
                                        // and then add the other side's x, y, z and magnitude. For
                                        // a one-to-one match, both sides end up with the same sum.
                                        if (mergedVertices == null) {
                                            mergedVertices = new VertexGroup[vertexCount2];
                                        }
                                        if (model.mergedVertices == null) {
                                            model.mergedVertices = new VertexGroup[otherCount];
                                        }
                                        VertexGroup mi = mergedVertices[i];
                                        if (mi == null) {
                                            mi = mergedVertices[i] = new VertexGroup(
                                                    vi);
                                        }
                                        VertexGroup mj = model.mergedVertices[j];
                                        if (mj == null) {
                                            mj = model.mergedVertices[j] = new VertexGroup(
                                                    vj);
                                        }
                                        mi.x += vj.x;
                                        mi.y += vj.y;
                                        mi.z += vj.z;
                                        mi.magnitude += vj.magnitude;
                                        mj.x += vi.x;
                                        mj.y += vi.y;
                                        mj.z += vi.z;
                                        mj.magnitude += vi.magnitude;
                                        matchCount++;
                                        seqIndex[i] = counter;
                                        // extraIndex belongs to this model but is indexed by the
                                        // other model's vertices, so it must hold at least
                                        // model.vertexCount2 entries.
                                        extraIndex[j] = counter;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Faces are marked only after at least three vertex matches. A face counts only when
            // all three corners were matched in this call.
            if (matchCount >= 3 && markFaces) {
                for (int i = 0; i < faceCount; i++) {
                    if (seqIndex[faceA[i]] == counter
                            && seqIndex[faceB[i]] == counter
                            && seqIndex[faceC[i]] == counter) {
                        if (faceAlpha == null) {
                            faceAlpha = new byte[faceCount];
                        }
                        // Matching faces get 2 in faceAlpha, which is created on first use.
                        faceAlpha[i] = 2;
                    }
                }
                for (int i = 0; i < model.faceCount; i++) {
                    if (extraIndex[model.faceA[i]] == counter
                            && extraIndex[model.faceB[i]] == counter
                            && extraIndex[model.faceC[i]] == counter) {
                        if (model.faceAlpha == null) {
                            model.faceAlpha = new byte[model.faceCount];
                        }
                        model.faceAlpha[i] = 2;
                    }
                }
            }
        }
    }

    /**
     * Levels 1 to 7 use a cached pair: one model receives the state and the other lends its
     * buffers. Any other level, including 0 and negatives, makes a fresh model that plays both
     * roles, so every copied array is newly allocated.
     */
    @Override
    public final Renderer2 createChild(byte lod, int copyFlags, boolean force) {
        bindThread(Thread.currentThread());
        AnimatedModel child;
        AnimatedModel copy;
        boolean cached = false;
        if (lod > 0 && lod <= 7) {
            child = cacheA[lod - 1];
            copy = cacheB[lod - 1];
            cached = true;
        } else {
            child = new AnimatedModel(this.engine);
            copy = child;
        }
        return copyState(copy, child, copyFlags, cached, force);
    }

    /**
     * Fills the first model from this one. An array is copied only when its flag asks for it;
     * otherwise it is shared by reference, so writes through the first model reach this model. A
     * copied array reuses the second model's buffer when that buffer is long enough. Otherwise a
     * new buffer is stored on both models, so a repeat call with the same cache pair allocates
     * nothing.
     */
    private final Renderer2 copyState(AnimatedModel child,
            AnimatedModel parent, int copyFlags, boolean cached,
            boolean force) {
        child.boundsComputed = boundsComputed;
        if (boundsComputed) {
            child.maxX = maxX;
            child.maxY = maxY;
            child.maxZ = maxZ;
            child.minX = minX;
            child.scale = scale;
            child.minZ = minZ;
            child.boundFlags = boundFlags;
            child.boundRadius = boundRadius;
        }
        child.animTime = animTime;
        child.frame = frame;
        child.vertexCount = vertexCount;
        child.vertexCount2 = vertexCount2;
        child.faceCount = faceCount;
        child.anchorCount = anchorCount;
        if ((copyFlags & 0x100) != 0) {
            child.visible = true;
        } else {
            // Flag 0x100 forces the child visible and, further down, gives it its own faceAlpha2.
            child.visible = visible;
        }
        child.dirty2 = dirty2;
        // Setting all of 0x1, 0x2 and 0x4, or setting 0x20, copies all three axes. 0x10 also
        // forces Z.
        boolean fullCopy = (copyFlags & 0x7) == 7 || (copyFlags & 0x20) != 0;
        boolean copyRawX = fullCopy || (copyFlags & 0x1) != 0;
        boolean copyRawY = fullCopy || (copyFlags & 0x2) != 0;
        boolean copyRawZ = fullCopy || (copyFlags & 0x4) != 0;
        copyRawZ = copyRawZ || (copyFlags & 0x10) != 0;
        if (copyRawX || copyRawY || copyRawZ) {
            if (copyRawX) {
                if (parent.vertexX != null
                        && parent.vertexX.length >= vertexCount) {
                    child.vertexX = parent.vertexX;
                } else {
                    child.vertexX = parent.vertexX = new int[vertexCount];
                }
                for (int i = 0; i < vertexCount; i++) {
                    child.vertexX[i] = vertexX[i];
                }
            } else {
                child.vertexX = vertexX;
            }
            if (copyRawY) {
                if (parent.vertexY != null
                        && parent.vertexY.length >= vertexCount) {
                    child.vertexY = parent.vertexY;
                } else {
                    child.vertexY = parent.vertexY = new int[vertexCount];
                }
                for (int i = 0; i < vertexCount; i++) {
                    child.vertexY[i] = vertexY[i];
                }
            } else {
                child.vertexY = vertexY;
            }
            if (copyRawZ) {
                if (parent.vertexZ != null
                        && parent.vertexZ.length >= vertexCount) {
                    child.vertexZ = parent.vertexZ;
                } else {
                    child.vertexZ = parent.vertexZ = new int[vertexCount];
                }
                for (int i = 0; i < vertexCount; i++) {
                    child.vertexZ[i] = vertexZ[i];
                }
            } else {
                child.vertexZ = vertexZ;
            }
        } else {
            child.vertexX = vertexX;
            child.vertexY = vertexY;
            child.vertexZ = vertexZ;
        }
        if ((copyFlags & 0x84080) != 0) {
            if (parent.faceColor != null
                    && parent.faceColor.length >= faceCount) {
                child.faceColor = parent.faceColor;
            } else {
                child.faceColor = parent.faceColor = new short[faceCount];
            }
            for (int i = 0; i < faceCount; i++) {
                child.faceColor[i] = faceColor[i];
            }
        } else {
            child.faceColor = faceColor;
        }
        // Bits 0x8, 0x10 and 0x10000, among others, drop the lit colours and leave animState 0,
        // which makes flushPending compute lighting again. This test wins over 0x80.
        if ((copyFlags & 0x97018) != 0) {
            child.animState = 0;
            child.colorA = child.colorB = child.colorC = null;
        } else if ((copyFlags & 0x80) != 0) {
            // With force, lighting on this model is brought up to date before its colours are
            // copied or shared.
            if (force) {
                computeLighting(false);
            }
            if (colorA != null) {
                if (parent.colorA != null
                        && parent.colorA.length >= faceCount) {
                    child.colorA = parent.colorA;
                    child.colorB = parent.colorB;
                    child.colorC = parent.colorC;
                } else {
                    child.colorA = parent.colorA = new int[faceCount];
                    child.colorB = parent.colorB = new int[faceCount];
                    child.colorC = parent.colorC = new int[faceCount];
                }
                for (int i = 0; i < faceCount; i++) {
                    child.colorA[i] = colorA[i];
                    child.colorB[i] = colorB[i];
                    child.colorC[i] = colorC[i];
                }
            }
            child.animState = animState;
        } else {
            if (force) {
                computeLighting(false);
            }
            child.colorA = colorA;
            child.colorB = colorB;
            child.colorC = colorC;
            child.animState = animState;
        }
        if ((copyFlags & 0x100) != 0) {
            if (parent.faceAlpha2 != null
                    && parent.faceAlpha2.length >= faceCount) {
                child.faceAlpha2 = parent.faceAlpha2;
            } else {
                child.faceAlpha2 = parent.faceAlpha2 = new byte[faceCount];
            }
            // The reused buffer is zeroed when this model has no faceAlpha2, so it carries no
            // values from an earlier copy.
            if (faceAlpha2 != null) {
                for (int i = 0; i < faceCount; i++) {
                    child.faceAlpha2[i] = faceAlpha2[i];
                }
            } else {
                for (int i = 0; i < faceCount; i++) {
                    child.faceAlpha2[i] = 0;
                }
            }
        } else {
            child.faceAlpha2 = faceAlpha2;
        }
        if ((copyFlags & 0x8) != 0 || (copyFlags & 0x10) != 0) {
            if (parent.bones != null && parent.bones.length >= vertexCount2) {
                child.bones = parent.bones;
            } else {
                child.bones = parent.bones = new VertexGroup[vertexCount2];
            }
            // With no source bones the child gets null, while the second model keeps the buffer
            // just sized for it.
            if (bones != null) {
                for (int i = 0; i < vertexCount2; i++) {
                    child.bones[i] = new VertexGroup(bones[i]);
                }
            } else {
                child.bones = null;
            }
            if (normals != null) {
                if (parent.normals != null
                        && parent.normals.length >= faceCount) {
                    child.normals = parent.normals;
                } else {
                    child.normals = parent.normals = new Vec3i[faceCount];
                }
                for (int i = 0; i < faceCount; i++) {
                    // Normals are copied deeply; empty slots stay null.
                    child.normals[i] = normals[i] != null ? new Vec3i(normals[i])
                            : null;
                }
            } else {
                child.normals = null;
            }
        } else {
            // With force, this model is loaded before its bones and normals are shared.
            if (force) {
                ensureLoaded();
            }
            child.bones = bones;
            child.normals = normals;
        }
        if ((copyFlags & 0x8000) != 0) {
            if (faceTextures != null) {
                if (parent.faceTextures != null
                        && parent.faceTextures.length >= faceCount) {
                    child.faceTextures = parent.faceTextures;
                } else {
                    child.faceTextures = parent.faceTextures = new short[faceCount];
                }
                for (int i = 0; i < faceCount; i++) {
                    child.faceTextures[i] = faceTextures[i];
                }
            } else {
                child.faceTextures = null;
            }
        } else {
            child.faceTextures = faceTextures;
        }
        if ((copyFlags & 0x10000) != 0) {
            if (faceAlpha != null) {
                if (parent.faceAlpha != null
                        && parent.faceAlpha.length >= faceCount) {
                    child.faceAlpha = parent.faceAlpha;
                } else {
                    // Cached buffers get 100 spare entries, so a later copy of up to faceCount +
                    // 100 faces still passes the reuse check.
                    child.faceAlpha = parent.faceAlpha = new byte[cached ? faceCount + 100
                            : faceCount];
                }
                for (int i = 0; i < faceCount; i++) {
                    child.faceAlpha[i] = faceAlpha[i];
                }
            } else {
                child.faceAlpha = null;
            }
        } else {
            child.faceAlpha = faceAlpha;
        }
        // Entries of a reused sprite array are overwritten in place; a new array is filled with
        // copies.
        if ((copyFlags & 0xc580) != 0) {
            if (parent.anchorSprites != null
                    && parent.anchorSprites.length >= anchorCount) {
                child.anchorSprites = parent.anchorSprites;
                for (int i = 0; i < anchorCount; i++) {
                    child.anchorSprites[i].assignFrom(anchorSprites[i],
                            1628993725);
                }
            } else {
                child.anchorSprites = parent.anchorSprites = new Transform2[anchorCount];
                for (int i = 0; i < anchorCount; i++) {
                    child.anchorSprites[i] = anchorSprites[i].copy(-1999450159);
                }
            }
        } else {
            child.anchorSprites = anchorSprites;
        }
        // Only non-null rows are copied, so rows of a reused buffer keep older values where this
        // model has none. diffuseTints is read without a null test and must be set whenever
        // faceNormals is.
        if (faceNormals != null && (copyFlags & 0x10) != 0) {
            if (parent.faceNormals != null
                    && parent.faceNormals.length >= faceCount) {
                child.faceNormals = parent.faceNormals;
            } else {
                child.faceNormals = parent.faceNormals = new float[cached ? faceCount + 100
                        : faceCount][3];
            }
            for (int i = 0; i < faceCount; i++) {
                if (faceNormals[i] != null) {
                    child.faceNormals[i][0] = faceNormals[i][0];
                    child.faceNormals[i][1] = faceNormals[i][1];
                    child.faceNormals[i][2] = faceNormals[i][2];
                }
            }
            if (parent.diffuseTints != null
                    && parent.diffuseTints.length >= faceCount) {
                child.diffuseTints = parent.diffuseTints;
            } else {
                child.diffuseTints = parent.diffuseTints = new float[cached ? faceCount + 100
                        : faceCount][3];
            }
            for (int i = 0; i < faceCount; i++) {
                if (diffuseTints[i] != null) {
                    child.diffuseTints[i][0] = diffuseTints[i][0];
                    child.diffuseTints[i][1] = diffuseTints[i][1];
                    child.diffuseTints[i][2] = diffuseTints[i][2];
                }
            }
        } else {
            child.faceNormals = faceNormals;
            child.diffuseTints = diffuseTints;
        }
        // These arrays are never copied; the child always shares them.
        child.vertexGroups = vertexGroups;
        child.faceGroups = faceGroups;
        child.animFrames = animFrames;
        child.faceGroup = faceGroup;
        child.faceFlags = faceFlags;
        child.data = data;
        child.faceA = faceA;
        child.faceB = faceB;
        child.faceC = faceC;
        child.textures = textures;
        child.billboards = billboards;
        child.anchorPoints = anchorPoints;
        child.origIndices = origIndices;
        // The copy flags are kept here, so copyFrom accepts this child only if 0x10000 was
        // requested.
        child.flags = copyFlags;
        return child;
    }

    // Blends the shaded colour toward grey and scales its brightness by the material's settings.
    private final int shadeColor(int light, short groupIdx, int baseColor) {
        int color = ColorLut.hslToRgb[shadeHsl(light, baseColor)];
        // The short index is widened as unsigned, giving 0 to 65535.
        MaterialInfo info = engine.materialLoader.getMaterial(groupIdx & 0xffff, 978917350);
        int blend = info.colorBlend & 0xff;
        if (blend != 0) {
            // For baseColor 0 to 127 this gives a grey with each channel at twice the value; for
            // example, 100 gives 0xC8C8C8.
            int fg = 0x20202 * baseColor;
            if (blend == 256) {
                color = fg;
            } else {
                int fgWeight = blend;
                int bgWeight = 256 - blend;
                // Red and blue are weighted together under the 0xff00ff mask, and green is
                // weighted alone. The weights add to 256 and the sum is shifted down by 8, so
                // blend 128 gives an even mix.
                color = ((fg & 0xff00ff) * fgWeight + (color & 0xff00ff) * bgWeight
                        & 0xff00ff00)
                        + ((fg & 0xff00) * fgWeight + (color & 0xff00) * bgWeight
                                & 0xff0000) >> 8;
            }
        }
        int boost = info.brightnessBoost & 0xff;
        if (boost != 0) {
            // The factor is (256 + boost) / 256, from 257 to 511 over 256. Each channel is capped
            // at 65535, so it stays at most 255 after the shift. For example, 200 with boost 128
            // gives 76800, capped to 255, while 100 gives 150.
            boost += 256;
            int r = ((color & 0xff0000) >> 16) * boost;
            if (r > 65535) {
                r = 65535;
            }
            int g = ((color & 0xff00) >> 8) * boost;
            if (g > 65535) {
                g = 65535;
            }
            int b = (color & 0xff) * boost;
            if (b > 65535) {
                b = 65535;
            }
            color = ((r << 8 & 0xff0000) + (g & 0xff00) + (b >> 8));
        }
        return color;
    }

    private final void flushPending() {
        // A model whose lit colours were dropped is lit again. Otherwise shading is applied to the
        // existing colours.
        if (animState == 0) {
            computeLighting(false);
        } else if (engine.layerCount > 1) {
            synchronized (this) {
                applyShading();
            }
        } else {
            applyShading();
        }
    }
}
