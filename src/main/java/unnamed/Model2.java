/*
 * Holds a triangle mesh as parallel arrays: vertex coordinates, per-face vertex indices, color and
 * optional attributes, and texture-mapping entries indexed like faceTypes. A model is filled in
 * one of three ways. decodeModel unpacks a byte array by reading a 26-byte trailer, working out
 * section offsets and reading the streams side by side. The sizing constructor preallocates arrays
 * for addVertex, addFace and addTexture. The merging constructor joins several models and shares
 * vertices with equal coordinates. The count fields double as fill cursors, and the transform and
 * grouping methods work in place over the first vertexCount or faceCount entries.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class Model2 {

    /**
     * Priority shared by all faces when facePriority is null. decodeModel takes it from the
     * trailer's priority byte unless that byte is 255.
     */
    public byte defaultPriority;
    /**
     * Format version. decodeModel overwrites this default with the data's version byte, and the
     * value selects the texture-origin and secondary-texture encodings.
     */
    public int version = 12;
    /**
     * Number of filled vertex entries. The arrays may be longer, and the appending methods write
     * at this index.
     */
    public int vertexCount = 0;
    public int faceCount;
    public int faceTypeCount;
    /**
     * One past the highest vertex index that faces reach. decodeModel sets it from the decoded
     * face indices, addVertex sets it to the new count, and the merging constructor sets it before
     * type-0 texture vertices are appended. groupVerticesByLabel(false) stops here.
     */
    public int vertexLimit = 0;
    /**
     * Number of entries in labelX and labelY. When it is above zero, labelStart and the faceLabel
     * arrays exist as well.
     */
    public int labelCount;
    public float[] labelX;
    public float[] labelY;
    /**
     * Per-face label offsets for corners A, B and C, counted within that corner vertex's own label
     * list.
     */
    public byte[] faceLabel1;
    public byte[] faceLabel2;
    public byte[] faceLabel3;
    public byte[] facePriority;
    public byte[] faceTransparency;
    public byte[] faceAlpha;
    /**
     * Kind of each texture-mapping entry. Kind 0 keeps three vertex indices, kinds 1 to 3 also
     * carry origin, alpha, brightness and priority type, and kind 2 additionally carries
     * textureMapA and textureMapB.
     */
    public byte[] faceTypes;
    public byte[] faceTypeAlpha;
    public byte[] faceTypeBrightness;
    public int[] facePriorityType;
    public int[] textureOriginX;
    public int[] textureOriginY;
    public int[] textureOriginZ;
    public int[] textureMapA;
    public int[] textureMapB;
    public int[] faceGroup;
    public int[] vertexX;
    public int[] vertexY;
    public int[] vertexZ;
    public int[] vertexLabel;
    /**
     * Start of each vertex's labels in labelX and labelY. Vertex v owns the entries up to
     * labelStart[v + 1], and the last vertex owns them up to labelCount.
     */
    public int[] labelStart;
    /**
     * Per-face index into the texture-mapping entries, or -1 for none.
     */
    public short[] faceSecondaryTexture;
    public short[] textureTriangleA;
    public short[] textureTriangleB;
    public short[] textureTriangleC;
    public short[] faceVertexA;
    public short[] faceVertexB;
    public short[] faceVertexC;
    public short[] faceTextureId;
    public short[] faceColor;
    /**
     * The merging constructor treats each entry's plane, size and rotation as vertex indices and
     * its id as a face index.
     */
    public ObjectPlacement[] textures;
    public Billboard[] billboards;
    public QuadInts[] bones;
    /**
     * Set only by the merging constructor, where bit i marks input model i. The cast to short
     * makes bit 15 the sign bit and leaves no bit at all for models from index 16 on.
     */
    public short[] faceSourceMask;
    public short[] vertexSourceMask;
    static List pool = new LinkedList();
    static List shortPool = new LinkedList();

    /**
     * Decodes a packed model. The counts are reset first because decodeModel fills them from the
     * data, and on an unknown format it leaves them at zero.
     */
    Model2(byte[] data) {
        vertexCount = 0;
        vertexLimit = 0;
        faceCount = 0;
        defaultPriority = 0;
        faceTypeCount = 0;
        decodeModel(data);
    }

    /**
     * Preallocates arrays for building a model with addVertex, addFace and addTexture. The counts
     * start at zero and grow with each call, so the totals are hard capacities. Type arrays exist
     * only when typeTotal is above zero, and labelStart and the faceLabel arrays are never
     * allocated here.
     */
    public Model2(int vertexTotal, int faceTotal, int typeTotal) {
        vertexCount = 0;
        vertexLimit = 0;
        faceCount = 0;
        defaultPriority = 0;
        faceTypeCount = 0;
        vertexX = new int[vertexTotal];
        vertexY = new int[vertexTotal];
        vertexZ = new int[vertexTotal];
        vertexLabel = new int[vertexTotal];
        faceVertexA = new short[faceTotal];
        faceVertexB = new short[faceTotal];
        faceVertexC = new short[faceTotal];
        faceAlpha = new byte[faceTotal];
        facePriority = new byte[faceTotal];
        faceTransparency = new byte[faceTotal];
        faceSecondaryTexture = new short[faceTotal];
        faceColor = new short[faceTotal];
        faceTextureId = new short[faceTotal];
        faceGroup = new int[faceTotal];
        if(typeTotal > 0) {
            faceTypes = new byte[typeTotal];
            textureTriangleA = new short[typeTotal];
            textureTriangleB = new short[typeTotal];
            textureTriangleC = new short[typeTotal];
            textureOriginX = new int[typeTotal];
            textureOriginY = new int[typeTotal];
            textureOriginZ = new int[typeTotal];
            faceTypeAlpha = new byte[typeTotal];
            faceTypeBrightness = new byte[typeTotal];
            facePriorityType = new int[typeTotal];
            textureMapA = new int[typeTotal];
            textureMapB = new int[typeTotal];
        }

    }

    // Merges several models into one, sharing vertices with equal coordinates.
    public Model2(Model2[] models, int count) {
        // Works in three passes over models[0..count). The first sums sizes and decides which
        // optional arrays any input needs. The second copies vertices, labels, faces, bones,
        // textures and billboards. The third offsets secondary-texture indices and copies
        // texture-mapping entries. Null entries are skipped in every pass.
        faceCount = 0;
        defaultPriority = 0;
        faceTypeCount = 0;
        vertexCount = 0;
        faceCount = 0;
        faceTypeCount = 0;
        labelCount = 0;
        int textureCount = 0;
        int billboardCount = 0;
        int boneCount = 0;
        int hasFaceAlpha = 0;
        int needPriority = 0;
        int hasTransparency = 0;
        int hasSecondaryTexture = 0;
        int hasTextureId = 0;
        int hasFaceGroup = 0;
        // -1 means no default has been seen yet. The first model without per-face priorities sets
        // it, and any later one with a different default forces facePriority. Example: defaults 3
        // and 5 give needPriority = 1, and in the second pass each face gets its own model's
        // default.
        defaultPriority = -1;
        for(int modelIndex = 0; modelIndex < count; modelIndex++) {
            Model2 model = models[modelIndex];
            if(model != null) {
                vertexCount += model.vertexCount;
                faceCount += model.faceCount;
                faceTypeCount += model.faceTypeCount;
                labelCount += model.labelCount;
                if(model.textures != null) {
                    textureCount += model.textures.length;
                }

                if(model.billboards != null) {
                    billboardCount += model.billboards.length;
                }

                if(model.bones != null) {
                    boneCount += model.bones.length;
                }

                // Each of these flags records whether any input has that optional array.
                hasFaceAlpha |= model.faceAlpha != null ? 1 : 0;
                if(model.facePriority != null) {
                    needPriority = 1;
                } else {
                    if(defaultPriority == -1) {
                        defaultPriority = model.defaultPriority;
                    }

                    if(defaultPriority != model.defaultPriority) {
                        needPriority = 1;
                    }
                }

                hasTransparency |= model.faceTransparency != null ? 1 : 0;
                hasSecondaryTexture |= model.faceSecondaryTexture != null ? 1 : 0;
                hasTextureId |= model.faceTextureId != null ? 1 : 0;
                hasFaceGroup |= model.faceGroup != null ? 1 : 0;
            }
        }

        // Sizes are sums over the inputs. This is an upper bound, because shared vertices are
        // stored once; vertexCount is reset below and then counts only distinct vertices.
        vertexX = new int[vertexCount];
        vertexY = new int[vertexCount];
        vertexZ = new int[vertexCount];
        vertexLabel = new int[vertexCount];
        vertexSourceMask = new short[vertexCount];
        faceVertexA = new short[faceCount];
        faceVertexB = new short[faceCount];
        faceVertexC = new short[faceCount];
        if(hasFaceAlpha != 0) {
            faceAlpha = new byte[faceCount];
        }

        if(needPriority != 0) {
            facePriority = new byte[faceCount];
        }

        if(hasTransparency != 0) {
            faceTransparency = new byte[faceCount];
        }

        if(hasSecondaryTexture != 0) {
            faceSecondaryTexture = new short[faceCount];
        }

        faceColor = new short[faceCount];
        if(hasTextureId != 0) {
            faceTextureId = new short[faceCount];
        }

        if(hasFaceGroup != 0) {
            faceGroup = new int[faceCount];
        }

        faceSourceMask = new short[faceCount];
        // Texture-mapping arrays are allocated in full whenever any input has entries, whatever
        // their kinds.
        if(faceTypeCount > 0) {
            faceTypes = new byte[faceTypeCount];
            textureTriangleA = new short[faceTypeCount];
            textureTriangleB = new short[faceTypeCount];
            textureTriangleC = new short[faceTypeCount];
            textureOriginX = new int[faceTypeCount];
            textureOriginY = new int[faceTypeCount];
            textureOriginZ = new int[faceTypeCount];
            faceTypeAlpha = new byte[faceTypeCount];
            faceTypeBrightness = new byte[faceTypeCount];
            facePriorityType = new int[faceTypeCount];
            textureMapA = new int[faceTypeCount];
            textureMapB = new int[faceTypeCount];
        }

        if(boneCount > 0) {
            bones = new QuadInts[boneCount];
        }

        if(textureCount > 0) {
            textures = new ObjectPlacement[textureCount];
        }

        if(billboardCount > 0) {
            billboards = new Billboard[billboardCount];
        }

        if(labelCount > 0) {
            labelX = new float[labelCount];
            labelY = new float[labelCount];
            // labelStart is sized by the summed vertex count and is filled for the merged vertices
            // after sorting.
            labelStart = new int[vertexCount];
            faceLabel1 = new byte[faceCount];
            faceLabel2 = new byte[faceCount];
            faceLabel3 = new byte[faceCount];
        }

        // Scratch tables. labelCounts counts labels per merged vertex and labelBase per source
        // vertex, labelIndices holds sort keys, and vertexRemap maps a source vertex index to its
        // merged index. vertexRemap and labelBase are indexed by source indices and reused for
        // each model, which works because every source index is below the summed count.
        int[] labelCounts = new int[vertexCount];
        int[] labelIndices = new int[labelCount];
        int[] vertexRemap = new int[vertexCount];
        int[] labelBase = new int[vertexCount];
        int[] faceVertexIds = new int[3];
        // The counts are reset so they serve as write cursors in the second pass.
        vertexCount = 0;
        faceCount = 0;
        faceTypeCount = 0;
        labelCount = 0;
        int textureOffset = 0;
        int billboardOffset = 0;
        int boneOffset = 0;
        for(int modelIndex2 = 0; modelIndex2 < count; modelIndex2++) {
            // This model's bit for the source masks; see faceSourceMask for indices 16 and up.
            short modelBit = (short)(1 << modelIndex2);
            Model2 model = models[modelIndex2];
            // faceBase is the merged index of this model's first face and is used to shift texture
            // face ids.
            int faceBase = faceCount;
            if(model != null) {
                // Prevents copying a source vertex's labels twice, since a vertex is visited once
                // per face corner that uses it.
                boolean[] labelSeen = new boolean[model.vertexCount];
                if(model.bones != null) {
                    for(int boneIndex = 0; boneIndex < model.bones.length; boneIndex++) {
                        QuadInts bone = model.bones[boneIndex];
                        // faceCount still equals faceBase here, so each bone's top is shifted by
                        // the number of faces merged before this model.
                        bones[boneOffset++] = bone.withTop(bone.top + faceCount);
                    }

                }
                for(int faceIndex = 0; faceIndex < model.faceCount; faceIndex++) {
                    faceVertexIds[0] = model.faceVertexA[faceIndex];
                    faceVertexIds[1] = model.faceVertexB[faceIndex];
                    faceVertexIds[2] = model.faceVertexC[faceIndex];
                    for(int corner = 0; corner < 3; corner++) {
                        int vertexIndex = faceVertexIds[corner];
                        int x = model.vertexX[vertexIndex];
                        int y = model.vertexY[vertexIndex];
                        int z = model.vertexZ[vertexIndex];
                        int match;
                        // Linear search for a merged vertex with the same coordinates. If none
                        // matches, match ends equal to vertexCount, the slot the new vertex takes
                        // below. Merging therefore costs time proportional to corners times
                        // distinct vertices.
                        for(match = 0; match < vertexCount; match++) {
                            if(x != vertexX[match] || y != vertexY[match] || z != vertexZ[match]) {
                                continue;
                            }

                            vertexSourceMask[match] |= modelBit;
                            vertexRemap[vertexIndex] = match;
                            break;
                        }

                        // Labels are copied before a new vertex is appended; this still works
                        // because labelCounts[match] already names the new slot. Each key packs
                        // the merged vertex in the high 16 bits and the label's position in that
                        // vertex's list in the low bits, so sorting by key groups labels by
                        // vertex, in order. Example: merged vertex 5 holds 2 labels and this
                        // source vertex has 3, giving keys 5<<16|2, |3 and |4, labelBase 2 and
                        // labelCounts[5] = 5.
                        if(model.labelCount > 0 && !labelSeen[vertexIndex]) {
                            // A source vertex's labels run from its labelStart to the next
                            // vertex's start, or to labelCount for the last vertex.
                            int labelsHere = (vertexIndex < model.vertexCount - 1 ? model.labelStart[vertexIndex + 1] : model.labelCount) - model.labelStart[vertexIndex];
                            for(int label = 0; label < labelsHere; label++) {
                                labelX[labelCount] = model.labelX[model.labelStart[vertexIndex] + label];
                                labelY[labelCount] = model.labelY[model.labelStart[vertexIndex] + label];
                                labelIndices[labelCount] = match << 16 | labelCounts[match] + label;
                                labelCount++;
                            }

                            labelBase[vertexIndex] = labelCounts[match];
                            labelCounts[match] += labelsHere;
                            labelSeen[vertexIndex] = true;
                        }

                        // No coordinate match, so the vertex is appended with its source label, or
                        // -1 when the source has none.
                        if(match >= vertexCount) {
                            vertexX[vertexCount] = x;
                            vertexY[vertexCount] = y;
                            vertexZ[vertexCount] = z;
                            vertexSourceMask[vertexCount] = modelBit;
                            vertexLabel[vertexCount] = model.vertexLabel != null ? model.vertexLabel[vertexIndex] : -1;
                            vertexRemap[vertexIndex] = vertexCount;
                            vertexCount++;
                        }
                    }

                }

                // Face pass: optional per-face data is copied where the merged array exists. Faces
                // from models lacking alpha or transparency keep 0, those lacking texture ids or
                // groups get -1, and those lacking per-face priority get their model's default.
                for(int faceIndex = 0; faceIndex < model.faceCount; faceIndex++) {
                    if(hasFaceAlpha != 0 && model.faceAlpha != null) {

                        faceAlpha[faceCount] = model.faceAlpha[faceIndex];
                    }
                    if(needPriority != 0) {
                        if(model.facePriority != null) {
                            facePriority[faceCount] = model.facePriority[faceIndex];
                        } else {
                            facePriority[faceCount] = model.defaultPriority;
                        }
                    }
                    if(hasTransparency != 0 && model.faceTransparency != null) {

                        faceTransparency[faceCount] = model.faceTransparency[faceIndex];
                    }
                    if(hasTextureId != 0) {
                        if(model.faceTextureId != null) {
                            faceTextureId[faceCount] = model.faceTextureId[faceIndex];
                        } else {
                            faceTextureId[faceCount] = -1;
                        }
                    }
                    if(hasFaceGroup != 0) {
                        if(model.faceGroup != null) {
                            faceGroup[faceCount] = model.faceGroup[faceIndex];
                        } else {
                            faceGroup[faceCount] = -1;
                        }
                    }
                    // Face labels are offsets within a vertex's list, so each is shifted by where
                    // this source vertex's labels begin in the merged vertex's list. With
                    // labelBase 2, a face label of 1 becomes 3. Faces of models without labels
                    // keep 0.
                    if(model.labelCount > 0) {
                        faceLabel1[faceCount] = (byte)(model.faceLabel1[faceIndex] + labelBase[model.faceVertexA[faceIndex]]);
                        faceLabel2[faceCount] = (byte)(model.faceLabel2[faceIndex] + labelBase[model.faceVertexB[faceIndex]]);
                        faceLabel3[faceCount] = (byte)(model.faceLabel3[faceIndex] + labelBase[model.faceVertexC[faceIndex]]);
                    }
                    // Vertex indices go through vertexRemap, which the corner loop above filled
                    // for every vertex these faces use.
                    faceVertexA[faceCount] = (short)vertexRemap[model.faceVertexA[faceIndex]];
                    faceVertexB[faceCount] = (short)vertexRemap[model.faceVertexB[faceIndex]];
                    faceVertexC[faceCount] = (short)vertexRemap[model.faceVertexC[faceIndex]];
                    faceSourceMask[faceCount] = modelBit;
                    faceColor[faceCount] = model.faceColor[faceIndex];
                    faceCount++;
                }

                if(model.textures != null) {
                    for(int textureIndex = 0; textureIndex < model.textures.length; textureIndex++) {
                        // Placements reference vertices through plane, size and rotation, which
                        // are remapped, and reference a face through id, which is shifted by
                        // faceBase.
                        int vertexA = vertexRemap[model.textures[textureIndex].plane];
                        int vertexB = vertexRemap[model.textures[textureIndex].size];
                        int vertexC = vertexRemap[model.textures[textureIndex].rotation];
                        textures[textureOffset] = model.textures[textureIndex].copyWith(model.textures[textureIndex].id + faceBase, vertexA, vertexB, vertexC);
                        textureOffset++;
                    }

                }
                if(model.billboards != null) {
                    for(int billboardIndex = 0; billboardIndex < model.billboards.length; billboardIndex++) {
                        int vertexA = vertexRemap[model.billboards[billboardIndex].vertex];
                        billboards[billboardOffset] = model.billboards[billboardIndex].withVertex(vertexA);
                        billboardOffset++;
                    }

                }
            }
        }

        // vertexLimit is fixed before the third pass. Vertices appended there for type-0 texture
        // entries therefore lie past it and are left out by groupVerticesByLabel(false).
        vertexLimit = vertexCount;
        if(labelCount > 0) {
            // Sorting by key moves labelX and labelY into merged-vertex order, and a running sum
            // of labelCounts then gives each vertex's start. Example: counts 2, 0, 3 give starts
            // 0, 2, 2.
            sortLabels(labelIndices, labelX, labelY, 2144712346);
            int labelCursor = 0;
            for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                labelStart[vertexIndex] = labelCursor;
                labelCursor += labelCounts[vertexIndex];
            }

        }
        int faceCursor = 0;
        for(int modelIndex3 = 0; modelIndex3 < count; modelIndex3++) {
            short modelBit = (short)(1 << modelIndex3);
            Model2 model = models[modelIndex3];
            if(model != null) {
                // This must run before the model's texture-mapping entries are appended. At this
                // point faceTypeCount equals the number of entries merged from earlier models,
                // which is the offset for this model's indices. faceCursor walks the faces in the
                // same order as the face pass.
                if(hasSecondaryTexture != 0) {
                    int faceIdx = 0;
                    while(faceIdx < model.faceCount) {
                        faceSecondaryTexture[faceCursor] = model.faceSecondaryTexture != null ? model.faceSecondaryTexture[faceIdx] : (short)-1;
                        // -1 (no secondary texture) and values from 32766 up are kept as they are;
                        // all other values are offset.
                        if(faceSecondaryTexture[faceCursor] > -1 && faceSecondaryTexture[faceCursor] < 32766) {
                            faceSecondaryTexture[faceCursor] += faceTypeCount;
                        }
                        faceIdx++;
                        faceCursor++;
                    }
                }
                for(int typeIndex = 0; typeIndex < model.faceTypeCount; typeIndex++) {
                    byte type = faceTypes[faceTypeCount] = model.faceTypes[typeIndex];
                    // Kind 0 entries hold vertex indices, which are looked up or appended in the
                    // merged vertex list. Kinds 1 to 3 copy their triangle values and mapping data
                    // without remapping.
                    if(type == 0) {
                        textureTriangleA[faceTypeCount] = (short)findOrAddVertex(model, model.textureTriangleA[typeIndex], modelBit);
                        textureTriangleB[faceTypeCount] = (short)findOrAddVertex(model, model.textureTriangleB[typeIndex], modelBit);
                        textureTriangleC[faceTypeCount] = (short)findOrAddVertex(model, model.textureTriangleC[typeIndex], modelBit);
                    } else if(type >= 1 && type <= 3) {
                        textureTriangleA[faceTypeCount] = model.textureTriangleA[typeIndex];
                        textureTriangleB[faceTypeCount] = model.textureTriangleB[typeIndex];
                        textureTriangleC[faceTypeCount] = model.textureTriangleC[typeIndex];
                        textureOriginX[faceTypeCount] = model.textureOriginX[typeIndex];
                        textureOriginY[faceTypeCount] = model.textureOriginY[typeIndex];
                        textureOriginZ[faceTypeCount] = model.textureOriginZ[typeIndex];
                        faceTypeAlpha[faceTypeCount] = model.faceTypeAlpha[typeIndex];
                        faceTypeBrightness[faceTypeCount] = model.faceTypeBrightness[typeIndex];
                        facePriorityType[faceTypeCount] = model.facePriorityType[typeIndex];
                    }
                    // Kind 2 also carries the two map values.
                    if(type == 2) {
                        textureMapA[faceTypeCount] = model.textureMapA[typeIndex];
                        textureMapB[faceTypeCount] = model.textureMapB[typeIndex];
                    }
                    faceTypeCount++;
                }

            }
        }

    }

    /**
     * Returns the merged index of the source vertex's coordinates and adds bit to that vertex's
     * source mask. If there is no match, it appends the vertex with bit as its mask and the source
     * label, or -1 when the source has none. It writes at vertexCount without a bounds check,
     * relying on the merged arrays having room for the summed vertex counts.
     */
    final int findOrAddVertex(Model2 model, int vertexIndex, short bit) {
        int x = model.vertexX[vertexIndex];
        int y = model.vertexY[vertexIndex];
        int z = model.vertexZ[vertexIndex];
        for(int match = 0; match < vertexCount; match++) {
            if(x == vertexX[match] && y == vertexY[match] && z == vertexZ[match]) {
                vertexSourceMask[match] |= bit;
                return match;
            }
        }

        vertexX[vertexCount] = x;
        vertexY[vertexCount] = y;
        vertexZ[vertexCount] = z;
        vertexSourceMask[vertexCount] = bit;
        vertexLabel[vertexCount] = model.vertexLabel != null ? model.vertexLabel[vertexIndex] : -1;
        return vertexCount++;
    }

    /**
     * Returns the index of an existing vertex with the same coordinates, or appends one. An append
     * raises vertexLimit to the new count but writes neither vertexLabel nor vertexSourceMask.
     * Capacity is the array length set at construction; writing past it throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int addVertex(int x, int y, int z) {
        for(int index = 0; index < vertexCount; index++) {
            if(vertexX[index] == x && vertexY[index] == y && vertexZ[index] == z) {
                return index;
            }
        }

        vertexX[vertexCount] = x;
        vertexY[vertexCount] = y;
        vertexZ[vertexCount] = z;
        vertexLimit = vertexCount + 1;
        return vertexCount++;
    }

    /**
     * Appends a face at faceCount and returns its index. It needs faceAlpha, faceSecondaryTexture,
     * faceTransparency and faceTextureId to be allocated, as the sizing constructor does.
     * secondaryTexture is sign-extended from byte, so a -1 byte stays -1.
     */
    public final int addFace(int vertexA, int vertexB, int vertexC, byte alpha, byte secondaryTexture, short color, byte transparency, short textureId) {
        faceVertexA[faceCount] = (short)vertexA;
        faceVertexB[faceCount] = (short)vertexB;
        faceVertexC[faceCount] = (short)vertexC;
        faceAlpha[faceCount] = alpha;
        faceSecondaryTexture[faceCount] = secondaryTexture;
        faceColor[faceCount] = color;
        faceTransparency[faceCount] = transparency;
        faceTextureId[faceCount] = textureId;
        return faceCount++;
    }

    /**
     * Buckets vertex indices by vertexLabel with a counting sort. One pass counts each label and
     * finds the largest, the next allocates exact-size arrays and resets the counts, and the last
     * fills them in vertex order. all selects vertexCount instead of vertexLimit as the range.
     * Labels must be below 400, and negative ones are skipped. Example: labels 2, -1, 0, 2 give
     * {2}, {} and {0, 3}. With no labelled vertex, one empty group is returned.
     */
    public final int[][] groupVerticesByLabel(boolean all) {
        int[] counts = new int[400];
        int max = 0;
        int limit = all ? vertexCount : vertexLimit;
        for(int vertexIndex = 0; vertexIndex < limit; vertexIndex++) {
            int label = vertexLabel[vertexIndex];
            if(label >= 0) {
                counts[label]++;
                if(label > max) {
                    max = label;
                }
            }
        }

        int[][] groups = new int[max + 1][];
        for(int group = 0; group <= max; group++) {
            groups[group] = new int[counts[group]];
            counts[group] = 0;
        }

        for(int vertexIndex = 0; vertexIndex < limit; vertexIndex++) {
            int label = vertexLabel[vertexIndex];
            if(label >= 0) {
                groups[label][counts[label]++] = vertexIndex;
            }
        }

        return groups;
    }

    /**
     * Uses the same counting-sort bucketing over faceGroup for the first faceCount faces. Groups
     * must be below 256, faces marked -1 are skipped, and faceGroup must be non-null.
     */
    public final int[][] groupFacesByGroup() {
        int[] counts = new int[256];
        int max = 0;
        for(int faceIndex = 0; faceIndex < faceCount; faceIndex++) {
            int group = faceGroup[faceIndex];
            if(group >= 0) {
                counts[group]++;
                if(group > max) {
                    max = group;
                }
            }
        }

        int[][] groups = new int[max + 1][];
        for(int group = 0; group <= max; group++) {
            groups[group] = new int[counts[group]];
            counts[group] = 0;
        }

        for(int faceIndex = 0; faceIndex < faceCount; faceIndex++) {
            int group = faceGroup[faceIndex];
            if(group >= 0) {
                groups[group][counts[group]++] = faceIndex;
            }
        }

        return groups;
    }

    /**
     * Returns null when the cache yields no data for the group and file; otherwise it decodes the
     * data.
     */
    public static final Model2 load(ResourceCache3 cache, int group, int file) {
        byte[] data = cache.readChildFile(group, file);
        if(data == null) {
            return null;
        } else {
            return new Model2(data);
        }
    }

    /**
     * Replaces texture id from with to on every face. A model without texture ids is left
     * unchanged.
     */
    public final void remapFaceTexture(short from, short to) {
        if(faceTextureId == null) {
            return;
        }
        for(int faceIndex = 0; faceIndex < faceCount; faceIndex++) {
            if(faceTextureId[faceIndex] == from) {
                faceTextureId[faceIndex] = to;
            }
        }

    }

    /**
     * Moves every vertex by the offsets. Texture origins are not changed, unlike in
     * shiftCoordinates and scale.
     */
    public final void translate(int dx, int dy, int dz) {
        for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
            vertexX[vertexIndex] += dx;
            vertexY[vertexIndex] += dy;
            vertexZ[vertexIndex] += dz;
        }

    }

    /**
     * Rotates all vertices about Z, then X, then Y; the order matters because rotations do not
     * commute. Each angle indexes TrigTable directly, and a zero angle skips its axis. Products
     * are shifted right by 14, so the table values act as fixed-point numbers with 14 fractional
     * bits, and the shift rounds toward negative infinity.
     */
    public final void rotate(int angleX, int angleY, int angleZ) {
        if(angleZ != 0) {
            int sin = TrigTable.sine[angleZ];
            int cos = TrigTable.cosine[angleZ];
            for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                // tmp holds the new X so that the Y formula still reads the old X.
                int tmp = vertexY[vertexIndex] * sin + vertexX[vertexIndex] * cos >> 14;
                vertexY[vertexIndex] = vertexY[vertexIndex] * cos - vertexX[vertexIndex] * sin >> 14;
                vertexX[vertexIndex] = tmp;
            }

        }
        // About X, Y and Z are mixed, again through a temporary.
        if(angleX != 0) {
            int sin = TrigTable.sine[angleX];
            int cos = TrigTable.cosine[angleX];
            for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                int tmp = vertexY[vertexIndex] * cos - vertexZ[vertexIndex] * sin >> 14;
                vertexZ[vertexIndex] = vertexY[vertexIndex] * sin + vertexZ[vertexIndex] * cos >> 14;
                vertexY[vertexIndex] = tmp;
            }

        }
        // About Y, X and Z are mixed.
        if(angleY != 0) {
            int sin = TrigTable.sine[angleY];
            int cos = TrigTable.cosine[angleY];
            for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                int tmp = vertexZ[vertexIndex] * sin + vertexX[vertexIndex] * cos >> 14;
                vertexZ[vertexIndex] = vertexZ[vertexIndex] * cos - vertexX[vertexIndex] * sin >> 14;
                vertexX[vertexIndex] = tmp;
            }

        }
    }

    /**
     * Multiplies coordinates by 2 to the power shift, so shift 2 turns 5 into 20, and shifts
     * texture origins as well. Origin Z of kind 1 entries is left alone. The origin loop runs over
     * the whole textureOriginX array, which is indexed like faceTypes.
     */
    public final void shiftCoordinates(int shift) {
        for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
            vertexX[vertexIndex] <<= shift;
            vertexY[vertexIndex] <<= shift;
            vertexZ[vertexIndex] <<= shift;
        }

        if(faceTypeCount <= 0 || textureOriginX == null) {
            return;
        }
        for(int typeIndex = 0; typeIndex < textureOriginX.length; typeIndex++) {
            textureOriginX[typeIndex] <<= shift;
            textureOriginY[typeIndex] <<= shift;
            if(faceTypes[typeIndex] != 1) {
                textureOriginZ[typeIndex] <<= shift;
            }
        }

    }

    /**
     * Scales coordinates and texture origins by factor, with the same kind-1 Z exception as
     * shiftCoordinates. The int cast truncates toward zero, so -7 times 0.5 gives -3.
     */
    public final void scale(float factor) {
        for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
            vertexX[vertexIndex] = (int)(vertexX[vertexIndex] * factor);
            vertexY[vertexIndex] = (int)(vertexY[vertexIndex] * factor);
            vertexZ[vertexIndex] = (int)(vertexZ[vertexIndex] * factor);
        }

        if(faceTypeCount <= 0 || textureOriginX == null) {
            return;
        }
        for(int typeIndex = 0; typeIndex < textureOriginX.length; typeIndex++) {
            textureOriginX[typeIndex] = (int)(textureOriginX[typeIndex] * factor);
            textureOriginY[typeIndex] = (int)(textureOriginY[typeIndex] * factor);
            if(faceTypes[typeIndex] != 1) {
                textureOriginZ[typeIndex] = (int)(textureOriginZ[typeIndex] * factor);
            }
        }

    }

    /**
     * Replaces color from with to on every face.
     */
    public final void remapFaceColor(short from, short to) {
        for(int faceIndex = 0; faceIndex < faceCount; faceIndex++) {
            if(faceColor[faceIndex] == from) {
                faceColor[faceIndex] = to;
            }
        }

    }

    /**
     * Appends a kind 3 texture-mapping entry and returns its index as a byte. The limit of 255
     * entries keeps that index within an unsigned byte; values from 128 come back negative unless
     * masked with 0xff. It needs the type arrays from the sizing constructor with typeTotal above
     * zero.
     */
    public final byte addTexture(short triangleA, short triangleB, short triangleC, short originX, short originY, short originZ, byte alpha, byte brightness, byte priorityType) {
        if(faceTypeCount >= 255) {
            throw new IllegalStateException();
        } else {
            faceTypes[faceTypeCount] = 3;
            textureTriangleA[faceTypeCount] = triangleA;
            textureTriangleB[faceTypeCount] = triangleB;
            textureTriangleC[faceTypeCount] = triangleC;
            textureOriginX[faceTypeCount] = originX;
            textureOriginY[faceTypeCount] = originY;
            textureOriginZ[faceTypeCount] = originZ;
            faceTypeAlpha[faceTypeCount] = alpha;
            faceTypeBrightness[faceTypeCount] = brightness;
            facePriorityType[faceTypeCount] = priorityType;
            return (byte)faceTypeCount++;
        }
    }

    /**
     * Unpacks format 1 data. Seven ByteBuffer views share the array but keep their own positions,
     * so the separate streams for vertices, faces and texture entries can be read in step. The
     * trailer gives counts, flags and section lengths, and every section's start is derived from
     * them. The code then reads vertices, labels, per-face data, face indices, texture entries,
     * and finally the texture, billboard and bone records.
     */
    private final void decodeModel(byte[] data) {
        faceCount = 0;
        defaultPriority = 0;
        faceTypeCount = 0;
        ByteBuffer[] buffers = new ByteBuffer[7];
        for(int k = 0; k < buffers.length; k++) {
            buffers[k] = ByteBuffer.wrap(data);
        }

        int format = buffers[0].get() & 0xff;
        if(format == 1) {
            // Byte 1 is skipped and byte 2 is the version.
            buffers[0].get();
            version = buffers[0].get() & 0xff;
            // The header sits in the last 26 bytes of the data.
            buffers[0].position(data.length - 26);
            // Trailer layout: three 16-bit counts, a flag byte, five single-byte fields and seven
            // 16-bit lengths, 26 bytes in all.
            vertexCount = buffers[0].getShort() & 0xffff;
            faceCount = buffers[0].getShort() & 0xffff;
            faceTypeCount = buffers[0].getShort() & 0xffff;
            int flags = buffers[0].get() & 0xff;
            // Flag bits: 1 per-face alpha, 2 texture and billboard records, 4 bone records, 0x10
            // wide vertex labels, 0x20 wide face groups, 0x40 wide bone index, 0x80 label data.
            int hasFaceAlpha = (flags & 1) == 1 ? 1 : 0;
            int hasTextures = (flags & 2) == 2 ? 1 : 0;
            int hasBones = (flags & 4) == 4 ? 1 : 0;
            int wideVertexLabels = (flags & 0x10) == 16 ? 1 : 0;
            int wideFaceGroups = (flags & 0x20) == 32 ? 1 : 0;
            int wideBoneIndex = (flags & 0x40) == 64 ? 1 : 0;
            int hasLabels = (flags & 0x80) == 128 ? 1 : 0;
            // A priority byte of 255 means per-face priorities follow; any other value becomes
            // defaultPriority.
            int priorityMode = buffers[0].get() & 0xff;
            int hasTransparency = buffers[0].get() & 0xff;
            int hasFaceGroups = buffers[0].get() & 0xff;
            int hasTextureIds = buffers[0].get() & 0xff;
            int hasVertexLabels = buffers[0].get() & 0xff;
            int xDeltaLength = buffers[0].getShort() & 0xffff;
            int yDeltaLength = buffers[0].getShort() & 0xffff;
            int zDeltaLength = buffers[0].getShort() & 0xffff;
            int groupLength = buffers[0].getShort() & 0xffff;
            int textureIdLength = buffers[0].getShort() & 0xffff;
            int labelLength = buffers[0].getShort() & 0xffff;
            int groupDataLength = buffers[0].getShort() & 0xffff;
            // With narrow labels each vertex takes one byte, so the section is vertexCount bytes
            // when present; the stored length applies only to the wide encoding. Face groups
            // follow the same rule.
            if(wideVertexLabels == 0) {
                if(hasVertexLabels == 1) {
                    labelLength = vertexCount;
                } else {
                    labelLength = 0;
                }
            }
            if(wideFaceGroups == 0) {
                if(hasFaceGroups == 1) {
                    groupDataLength = faceCount;
                } else {
                    groupDataLength = 0;
                }
            }
            // The entry kinds sit right after the three leading bytes, one byte each. type1Count
            // counts kinds 1 to 3 and type2Count only kind 2, so the two overlap.
            int type0Count = 0;
            int type1Count = 0;
            int type2Count = 0;
            if(faceTypeCount > 0) {
                faceTypes = new byte[faceTypeCount];
                buffers[0].position(3);
                for(int typeIndex = 0; typeIndex < faceTypeCount; typeIndex++) {
                    byte type = faceTypes[typeIndex] = buffers[0].get();
                    if(type == 0) {
                        type0Count++;
                    }
                    if(type >= 1 && type <= 3) {
                        type1Count++;
                    }
                    if(type == 2) {
                        type2Count++;
                    }
                }

            }
            // Compute the start offset of each data section.
            int headerEnd = 3 + faceTypeCount;
            // Sections in order: vertex flags, face alpha, face index modes, face priorities, face
            // groups, vertex labels, transparency, face index deltas, texture ids, secondary
            // textures, face colors, then the X, Y and Z deltas. Each start is used by the buffer
            // positioned with it further down, and the order above gives the content read there.
            int vertexFlagsStart = headerEnd;
            int afterVertexFlags = headerEnd + vertexCount;
            int faceVertexStart = afterVertexFlags;
            if(hasFaceAlpha != 0) {
                afterVertexFlags += faceCount;
            }
            int maskStart = afterVertexFlags;
            int afterMasks = afterVertexFlags + faceCount;
            int facePriorityStart = afterMasks;
            if(priorityMode == 255) {
                afterMasks += faceCount;
            }
            int faceGroupStart = afterMasks;
            int vertexLabelBase = afterMasks + groupDataLength;
            int vertexLabelStart = vertexLabelBase;
            int labelBase = vertexLabelBase + labelLength;
            int labelStart = labelBase;
            if(hasTransparency == 1) {
                labelBase += faceCount;
            }
            int faceTypeStart = labelBase;
            int textureBase = labelBase + groupLength;
            int textureStart = textureBase;
            if(hasTextureIds == 1) {
                textureBase += faceCount * 2;
            }
            int textureIdStart = textureBase;
            int textureIdBase = textureBase + textureIdLength;
            int triangleStart = textureIdBase;
            int triangleBase = textureIdBase + faceCount * 2;
            int xStart = triangleBase;
            int xBase = triangleBase + xDeltaLength;
            int yStart = xBase;
            int yBase = xBase + yDeltaLength;
            int zStart = yBase;
            int zBase = yBase + zDeltaLength;
            // After the Z deltas come 6 bytes per kind 0 entry and then 6 per kind 1 to 3 entry
            // for their triangles. Next are their origins and one alpha and one brightness byte
            // each. Last is the priority stream, with one byte per entry plus two more per kind 2
            // entry, and sectionEnd follows it.
            int typeIdStart = zBase;
            int type0Base = zBase + type0Count * 6;
            int type0Start = type0Base;
            int type1Base = type0Base + type1Count * 6;
            // The origin record size grows with version: 6 bytes up to 13, 7 at 14 and 9 from 15,
            // matching the reads in decodeFaces.
            int textureStride = 6;
            if(version == 14) {
                textureStride = 7;
            } else if(version >= 15) {
                textureStride = 9;
            }
            int type1Start = type1Base;
            int type1End = type1Base + type1Count * textureStride;
            int type2Start = type1End;
            int type2Mid = type1End + type1Count;
            int type3Start = type2Mid;
            int type3Mid = type2Mid + type1Count;
            int type4Start = type3Mid;
            int sectionEnd = type3Mid + (type1Count + type2Count * 2);
            int extraOffsetA = data.length;
            int extraOffsetB = data.length;
            int extraOffsetC = data.length;
            int extraOffsetD = data.length;
            // With label data, the byte just before the 26-byte trailer says how far back a second
            // trailer starts; it holds labelCount and two lengths. The first length is the number
            // of bytes skipped after sectionEnd. The second is the size of the face-label triples,
            // which are followed by one count byte per vertex and then the X and Y label shorts.
            if(hasLabels != 0) {
                ByteBuffer tailBuffer = ByteBuffer.wrap(data);
                tailBuffer.position(data.length - 26);
                tailBuffer.position(tailBuffer.position() - data[tailBuffer.position() - 1]);
                labelCount = tailBuffer.getShort() & 0xffff;
                int extraLengthA = tailBuffer.getShort() & 0xffff;
                int extraLengthB = tailBuffer.getShort() & 0xffff;
                extraOffsetA = sectionEnd + extraLengthA;
                extraOffsetB = extraOffsetA + extraLengthB;
                extraOffsetC = extraOffsetB + vertexCount;
                extraOffsetD = extraOffsetC + labelCount * 2;
            }
            // Optional arrays are allocated only when their flag is set, so later code checks the
            // same flag or tests for null.
            vertexX = new int[vertexCount];
            vertexY = new int[vertexCount];
            vertexZ = new int[vertexCount];
            faceVertexA = new short[faceCount];
            faceVertexB = new short[faceCount];
            faceVertexC = new short[faceCount];
            if(hasVertexLabels == 1) {
                vertexLabel = new int[vertexCount];
            }
            if(hasFaceAlpha != 0) {
                faceAlpha = new byte[faceCount];
            }
            if(priorityMode == 255) {
                facePriority = new byte[faceCount];
            } else {
                defaultPriority = (byte)priorityMode;
            }
            if(hasTransparency == 1) {
                faceTransparency = new byte[faceCount];
            }
            if(hasFaceGroups == 1) {
                faceGroup = new int[faceCount];
            }
            if(hasTextureIds == 1) {
                faceTextureId = new short[faceCount];
            }
            // Secondary textures exist only with texture ids and when texture entries or labels
            // exist.
            if(hasTextureIds == 1 && (faceTypeCount > 0 || labelCount > 0)) {
                faceSecondaryTexture = new short[faceCount];
            }
            faceColor = new short[faceCount];
            // Origin and mapping arrays are sized by faceTypeCount and indexed by entry, although
            // only kinds 1 to 3, or only kind 2, fill them.
            if(faceTypeCount > 0) {
                textureTriangleA = new short[faceTypeCount];
                textureTriangleB = new short[faceTypeCount];
                textureTriangleC = new short[faceTypeCount];
                if(type1Count > 0) {
                    textureOriginX = new int[faceTypeCount];
                    textureOriginY = new int[faceTypeCount];
                    textureOriginZ = new int[faceTypeCount];
                    faceTypeAlpha = new byte[faceTypeCount];
                    faceTypeBrightness = new byte[faceTypeCount];
                    facePriorityType = new int[faceTypeCount];
                }
                if(type2Count > 0) {
                    textureMapA = new int[faceTypeCount];
                    textureMapB = new int[faceTypeCount];
                }
            }
            buffers[0].position(vertexFlagsStart);
            buffers[1].position(xStart);
            buffers[2].position(yStart);
            buffers[3].position(zStart);
            buffers[4].position(vertexLabelStart);
            int prevX = 0;
            int prevY = 0;
            int prevZ = 0;
            // Vertex coordinates are stored as deltas from the previous vertex.
            for(int v = 0; v < vertexCount; v++) {
                // Bits 1, 2 and 4 say whether an X, Y or Z delta is present; a missing delta
                // repeats the previous coordinate. Example: flags 5 with deltas 10 and -3 after
                // (100, 0, 50) give (110, 0, 47).
                int vertexFlags = buffers[0].get() & 0xff;
                int dx = 0;
                if((vertexFlags & 1) != 0) {
                    dx = PackedReader.readDelta(buffers[1]);
                }
                int dy = 0;
                if((vertexFlags & 2) != 0) {
                    dy = PackedReader.readDelta(buffers[2]);
                }
                int dz = 0;
                if((vertexFlags & 4) != 0) {
                    dz = PackedReader.readDelta(buffers[3]);
                }
                vertexX[v] = prevX + dx;
                vertexY[v] = prevY + dy;
                vertexZ[v] = prevZ + dz;
                prevX = vertexX[v];
                prevY = vertexY[v];
                prevZ = vertexZ[v];
                // Narrow labels use 255 for no label, which is stored as -1.
                if(hasVertexLabels == 1) {
                    if(wideVertexLabels != 0) {
                        vertexLabel[v] = PackedReader.readOptionalIndex(buffers[4]);
                    } else {
                        vertexLabel[v] = buffers[4].get() & 0xff;
                        if(vertexLabel[v] == 255) {
                            vertexLabel[v] = -1;
                        }
                    }
                }
            }
            // Per-vertex label counts become start offsets through a running sum. Label
            // coordinates are signed shorts divided by 4096, so 2048 reads as 0.5.
            if(labelCount > 0) {
                buffers[0].position(extraOffsetB);
                buffers[1].position(extraOffsetC);
                buffers[2].position(extraOffsetD);
                this.labelStart = new int[vertexCount];
                int labelCursor = 0;
                for(int v = 0; v < vertexCount; v++) {
                    this.labelStart[v] = labelCursor;
                    labelCursor += buffers[0].get() & 0xff;
                }

                faceLabel1 = new byte[faceCount];
                faceLabel2 = new byte[faceCount];
                faceLabel3 = new byte[faceCount];
                labelX = new float[labelCount];
                labelY = new float[labelCount];
                for(int labelIndex = 0; labelIndex < labelCount; labelIndex++) {
                    labelX[labelIndex] = (float)buffers[1].getShort() / 4096F;
                    labelY[labelIndex] = (float)buffers[2].getShort() / 4096F;
                }

            }
            buffers[0].position(triangleStart);
            buffers[1].position(faceVertexStart);
            buffers[2].position(facePriorityStart);
            buffers[3].position(labelStart);
            buffers[4].position(faceGroupStart);
            buffers[5].position(textureStart);
            buffers[6].position(textureIdStart);
            // Per-face streams: color, alpha, priority, transparency, group, texture id and
            // secondary texture, each read from its own buffer.
            for(int f = 0; f < faceCount; f++) {
                faceColor[f] = (short)(buffers[0].getShort() & 0xffff);
                if(hasFaceAlpha != 0) {
                    faceAlpha[f] = buffers[1].get();
                }
                if(priorityMode == 255) {
                    facePriority[f] = buffers[2].get();
                }
                if(hasTransparency == 1) {
                    faceTransparency[f] = buffers[3].get();
                }
                if(hasFaceGroups == 1) {
                    if(wideFaceGroups != 0) {
                        faceGroup[f] = PackedReader.readOptionalIndex(buffers[4]);
                    } else {
                        faceGroup[f] = buffers[4].get() & 0xff;
                        if(faceGroup[f] == 255) {
                            faceGroup[f] = -1;
                        }
                    }
                }
                if(hasTextureIds == 1) {
                    // Texture ids are stored plus one, so a stored 0 becomes -1, meaning no
                    // texture.
                    faceTextureId[f] = (short)((buffers[5].getShort() & 0xffff) - 1);
                }
                // A secondary index is read only for textured faces and is also stored plus one;
                // its encoding widens from version 16.
                if(faceSecondaryTexture != null) {
                    if(faceTextureId[f] != -1) {
                        if(version >= 16) {
                            faceSecondaryTexture[f] = (short)(PackedReader.readTextureIndex(buffers[6]) - 1);
                        } else {
                            faceSecondaryTexture[f] = (short)((buffers[6].get() & 0xff) - 1);
                        }
                    } else {
                        faceSecondaryTexture[f] = -1;
                    }
                }
            }

            // Starting at -1 makes the final increment in readFaceVertices give one past the
            // highest index, or 0 when there are no faces.
            vertexLimit = -1;
            buffers[0].position(faceTypeStart);
            buffers[1].position(maskStart);
            buffers[2].position(extraOffsetA);
            readFaceVertices(buffers[0], buffers[1], buffers[2]);
            buffers[0].position(typeIdStart);
            buffers[1].position(type0Start);
            buffers[2].position(type1Start);
            buffers[3].position(type2Start);
            buffers[4].position(type3Start);
            buffers[5].position(type4Start);
            decodeFaces(buffers[0], buffers[1], buffers[2], buffers[3], buffers[4], buffers[5]);
            // The texture, billboard and bone records follow sectionEnd in that order and are read
            // from a single buffer.
            buffers[0].position(sectionEnd);
            if(hasTextures != 0) {
                // Each texture record names a texture id and a face. The placement takes that
                // face's three vertices and its priority, either per-face or the default.
                int textureCount = buffers[0].get() & 0xff;
                if(textureCount > 0) {
                    textures = new ObjectPlacement[textureCount];
                    for(int t = 0; t < textureCount; t++) {
                        int textureId = buffers[0].getShort() & 0xffff;
                        int faceIdx = buffers[0].getShort() & 0xffff;
                        byte priority;
                        if(priorityMode == 255) {
                            priority = (byte)(facePriority[faceIdx] & 0xff);
                        } else {
                            priority = (byte)priorityMode;
                        }
                        textures[t] = new ObjectPlacement(textureId, faceVertexA[faceIdx], faceIdx, faceVertexB[faceIdx], faceVertexC[faceIdx], priority);
                    }

                }
                // Billboards are read only under the texture flag, right after the texture
                // records.
                int billboardCount = buffers[0].get() & 0xff;
                if(billboardCount > 0) {
                    billboards = new Billboard[billboardCount];
                    for(int b = 0; b < billboardCount; b++) {
                        int valueA = buffers[0].getShort() & 0xffff;
                        int valueB = buffers[0].getShort() & 0xffff;
                        billboards[b] = new Billboard(valueA, valueB);
                    }

                }
            }
            if(hasBones != 0) {
                // Each bone has two 16-bit values, an index (in the narrow form 255 means -1) and
                // a type byte.
                int boneCount = buffers[0].get() & 0xff;
                if(boneCount > 0) {
                    bones = new QuadInts[boneCount];
                    for(int b = 0; b < boneCount; b++) {
                        int boneA = buffers[0].getShort() & 0xffff;
                        int boneB = buffers[0].getShort() & 0xffff;
                        int boneIndex;
                        if(wideBoneIndex != 0) {
                            boneIndex = PackedReader.readOptionalIndex(buffers[0]);
                        } else {
                            boneIndex = buffers[0].get() & 0xff;
                            if(boneIndex == 255) {
                                boneIndex = -1;
                            }
                        }
                        byte boneType = buffers[0].get();
                        bones[b] = new QuadInts(boneA, boneB, boneIndex, boneType);
                    }

                }
            }
        } else {
            // For an unknown format only a message is printed. No exception is thrown, so the
            // model stays empty with zero counts.
            System.out.println((new StringBuilder()).append(StringTable.instance.getString(21478)).append(format).toString());
        }
    }

    // Face vertex indices are delta-coded; the low three flag bits select how the
    // previous triangle's vertices are reused.
    private final void readFaceVertices(ByteBuffer deltaBuffer, ByteBuffer flagBuffer, ByteBuffer maskBuffer) {
        // vertexA, vertexB and vertexC carry the previous triangle's indices between faces, and
        // base is the last decoded index that each delta is added to. Mode 1 reads three new
        // indices, each relative to the one before. Mode 2 keeps A, moves old C to B and reads C.
        // Mode 3 moves old C to A, keeps B and reads C. Mode 4 swaps A and B and reads C. Other
        // modes write nothing. Example: mode 1 with deltas 5, 1, 1 from base 0 gives 5, 6, 7, then
        // mode 2 with delta 1 gives 5, 7, 8.
        short vertexA = 0;
        short vertexB = 0;
        short vertexC = 0;
        short base = 0;
        for(int face = 0; face < faceCount; face++) {
            int flagByte = flagBuffer.get() & 0xff;
            int mode = flagByte & 7;
            if(mode == 1) {
                faceVertexA[face] = vertexA = (short)(base + PackedReader.readDelta(deltaBuffer));
                faceVertexB[face] = vertexB = (short)(vertexA + PackedReader.readDelta(deltaBuffer));
                faceVertexC[face] = vertexC = (short)(vertexB + PackedReader.readDelta(deltaBuffer));
                base = vertexC;
                // vertexLimit tracks the largest index seen so far.
                if(vertexA > vertexLimit) {
                    vertexLimit = vertexA;
                }
                if(vertexB > vertexLimit) {
                    vertexLimit = vertexB;
                }
                if(vertexC > vertexLimit) {
                    vertexLimit = vertexC;
                }
            }
            if(mode == 2) {
                vertexB = vertexC;
                vertexC = (short)(base + PackedReader.readDelta(deltaBuffer));
                base = vertexC;
                faceVertexA[face] = vertexA;
                faceVertexB[face] = vertexB;
                faceVertexC[face] = vertexC;
                if(vertexC > vertexLimit) {
                    vertexLimit = vertexC;
                }
            }
            if(mode == 3) {
                vertexA = vertexC;
                vertexC = (short)(base + PackedReader.readDelta(deltaBuffer));
                base = vertexC;
                faceVertexA[face] = vertexA;
                faceVertexB[face] = vertexB;
                faceVertexC[face] = vertexC;
                if(vertexC > vertexLimit) {
                    vertexLimit = vertexC;
                }
            }
            if(mode == 4) {
                short swap = vertexB;
                vertexB = vertexA;
                vertexA = swap;
                vertexC = (short)(base + PackedReader.readDelta(deltaBuffer));
                base = vertexC;
                faceVertexA[face] = vertexA;
                faceVertexB[face] = vertexB;
                faceVertexC[face] = vertexC;
                if(vertexC > vertexLimit) {
                    vertexLimit = vertexC;
                }
            }
            // Bit 8 of the mode byte marks a face with three label offsets; all other faces keep
            // 0.
            if(labelCount > 0 && (flagByte & 8) != 0) {
                faceLabel1[face] = (byte)(maskBuffer.get() & 0xff);
                faceLabel2[face] = (byte)(maskBuffer.get() & 0xff);
                faceLabel3[face] = (byte)(maskBuffer.get() & 0xff);
            }
        }

        // Turns the largest index into one past it.
        vertexLimit++;
    }

    /**
     * Reads each texture-mapping entry by kind. Kind 0 reads three vertex indices from the kind 0
     * section. Kinds 1 to 3 read triangle values from their own section, origins from the origin
     * stream, and alpha, brightness and priority bytes from three further streams. Kind 2 then
     * reads two map bytes from the priority stream. Kinds above 3, and negative bytes after
     * masking, read nothing.
     */
    private final void decodeFaces(ByteBuffer triangleBuffer, ByteBuffer faceBuffer, ByteBuffer textureBuffer, ByteBuffer alphaBuffer, ByteBuffer brightnessBuffer, ByteBuffer priorityBuffer) {
        for(int face = 0; face < faceTypeCount; face++) {
            int type = faceTypes[face] & 0xff;
            if(type == 0) {
                textureTriangleA[face] = (short)(triangleBuffer.getShort() & 0xffff);
                textureTriangleB[face] = (short)(triangleBuffer.getShort() & 0xffff);
                textureTriangleC[face] = (short)(triangleBuffer.getShort() & 0xffff);
            }
            if(type == 1) {
                textureTriangleA[face] = (short)(faceBuffer.getShort() & 0xffff);
                textureTriangleB[face] = (short)(faceBuffer.getShort() & 0xffff);
                textureTriangleC[face] = (short)(faceBuffer.getShort() & 0xffff);
                // Origins are three unsigned shorts before version 14. Version 14 reads Y with
                // readTextureOrigin, and from 15 on all three use it.
                if(version < 15) {
                    textureOriginX[face] = textureBuffer.getShort() & 0xffff;
                    if(version < 14) {
                        textureOriginY[face] = textureBuffer.getShort() & 0xffff;
                    } else {
                        textureOriginY[face] = PackedReader.readTextureOrigin(textureBuffer);
                    }
                    textureOriginZ[face] = textureBuffer.getShort() & 0xffff;
                } else {
                    textureOriginX[face] = PackedReader.readTextureOrigin(textureBuffer);
                    textureOriginY[face] = PackedReader.readTextureOrigin(textureBuffer);
                    textureOriginZ[face] = PackedReader.readTextureOrigin(textureBuffer);
                }
                faceTypeAlpha[face] = alphaBuffer.get();
                faceTypeBrightness[face] = brightnessBuffer.get();
                facePriorityType[face] = priorityBuffer.get();
            }
            if(type == 2) {
                textureTriangleA[face] = (short)(faceBuffer.getShort() & 0xffff);
                textureTriangleB[face] = (short)(faceBuffer.getShort() & 0xffff);
                textureTriangleC[face] = (short)(faceBuffer.getShort() & 0xffff);
                if(version < 15) {
                    textureOriginX[face] = textureBuffer.getShort() & 0xffff;
                    if(version < 14) {
                        textureOriginY[face] = textureBuffer.getShort() & 0xffff;
                    } else {
                        textureOriginY[face] = PackedReader.readTextureOrigin(textureBuffer);
                    }
                    textureOriginZ[face] = textureBuffer.getShort() & 0xffff;
                } else {
                    textureOriginX[face] = PackedReader.readTextureOrigin(textureBuffer);
                    textureOriginY[face] = PackedReader.readTextureOrigin(textureBuffer);
                    textureOriginZ[face] = PackedReader.readTextureOrigin(textureBuffer);
                }
                faceTypeAlpha[face] = alphaBuffer.get();
                faceTypeBrightness[face] = brightnessBuffer.get();
                facePriorityType[face] = priorityBuffer.get();
                // These two bytes come right after this entry's priority byte, which is why the
                // priority stream's size counts two extra bytes per kind 2 entry.
                textureMapA[face] = priorityBuffer.get();
                textureMapB[face] = priorityBuffer.get();
            }
            if(type == 3) {
                textureTriangleA[face] = (short)(faceBuffer.getShort() & 0xffff);
                textureTriangleB[face] = (short)(faceBuffer.getShort() & 0xffff);
                textureTriangleC[face] = (short)(faceBuffer.getShort() & 0xffff);
                if(version < 15) {
                    textureOriginX[face] = textureBuffer.getShort() & 0xffff;
                    if(version < 14) {
                        textureOriginY[face] = textureBuffer.getShort() & 0xffff;
                    } else {
                        textureOriginY[face] = PackedReader.readTextureOrigin(textureBuffer);
                    }
                    textureOriginZ[face] = textureBuffer.getShort() & 0xffff;
                } else {
                    textureOriginX[face] = PackedReader.readTextureOrigin(textureBuffer);
                    textureOriginY[face] = PackedReader.readTextureOrigin(textureBuffer);
                    textureOriginZ[face] = PackedReader.readTextureOrigin(textureBuffer);
                }
                faceTypeAlpha[face] = alphaBuffer.get();
                faceTypeBrightness[face] = brightnessBuffer.get();
                facePriorityType[face] = priorityBuffer.get();
            }
        }

    }

    /**
     * Buckets bone indices by each bone's right value, with the same counting sort as
     * groupVerticesByLabel. Values must be below 256, negative ones are skipped, and bones must be
     * non-null.
     */
    public final int[][] groupBonesByIndex() {
        int[] counts = new int[256];
        int max = 0;
        for(int boneIndex = 0; boneIndex < bones.length; boneIndex++) {
            int index = bones[boneIndex].right;
            if(index >= 0) {
                counts[index]++;
                if(index > max) {
                    max = index;
                }
            }
        }

        int[][] groups = new int[max + 1][];
        for(int group = 0; group <= max; group++) {
            groups[group] = new int[counts[group]];
            counts[group] = 0;
        }

        for(int boneIndex = 0; boneIndex < bones.length; boneIndex++) {
            int index = bones[boneIndex].right;
            if(index >= 0) {
                groups[index][counts[index]++] = boneIndex;
            }
        }

        return groups;
    }

    /**
     * Sorts the whole keys array in ascending order, swapping xs and ys along so each pair stays
     * with its key. An empty array returns at once.
     */
    public static final void sortLabels(int[] keys, float[] xs, float[] ys, int seed) {
        sortRange(keys, xs, ys, 0, keys.length - 1, (byte) -51);
    }

    // Quicksort on keys, moving the matching xs and ys entries along.
    private static final void sortRange(int[] keys, float[] xs, float[] ys, int low, int high, byte salt) {
        if (low >= high) {
            return;
        }
        // Lomuto partition: the middle element is the pivot. It is parked at high while smaller
        // keys move to the front, then swapped into store, its final place.
        int mid = (high + low) / 2;
        int store = low;
        int pivot = keys[mid];
        keys[mid] = keys[high];
        keys[high] = pivot;
        float pivotX = xs[mid];
        xs[mid] = xs[high];
        xs[high] = pivotX;
        float pivotY = ys[mid];
        ys[mid] = ys[high];
        ys[high] = pivotY;
        // An int never equals Long.MAX_VALUE, so pivotBias is 1. At odd j a key equal to the pivot
        // also moves left, which spreads equal keys over both sides.
        int pivotBias = (pivot == Long.MAX_VALUE ? 0 : 1);
        for (int j = low; j < high; ++j) {
            if (keys[j] < pivot + (j & pivotBias)) {
                int tmpKey = keys[j];
                keys[j] = keys[store];
                keys[store] = tmpKey;
                float tmpX = xs[j];
                xs[j] = xs[store];
                xs[store] = tmpX;
                float tmpY = ys[j];
                ys[j] = ys[store];
                ys[store] = tmpY;
                ++store;
            }
        }
        keys[high] = keys[store];
        keys[store] = pivot;
        xs[high] = xs[store];
        xs[store] = pivotX;
        ys[high] = ys[store];
        ys[store] = pivotY;
        // The pivot at store is already in place, so it is excluded from both halves.
        sortRange(keys, xs, ys, low, store - 1, (byte) -63);
        sortRange(keys, xs, ys, store + 1, high, (byte) -53);
    }

}
