package unnamed;

// Model holding per-vertex and per-face data. This part holds the terrain warping,
// rotation, mirroring, colour blending and texture replacement operations, plus the
// bounds getters that recompute the bounds on demand.
public class AnimatedModel extends Renderer2 {

    @Override
    public final void setFog(int value) {
        // Flag bits 0, 2 and 3 must all be set (0xd is 13), or the rotation throws.
        if ((flags & 0xd) != 13)
            throw new IllegalStateException();
        // With no bones array, the whole operation is handed to setStretch.
        if (bones != null) {
            // These three values go to the dedicated rotate methods. Any other value must be a
            // valid index into SIN and COS.
            if (value == 4096)
                rotateClockwise();
            else if (value == 8192)
                rotateHalfTurn();
            else if (value == 12288)
                rotateCounterClockwise();
            else {
                int sin = TrigTables.SIN[value];
                int cos = TrigTables.COS[value];
                // Vertex data is changed under the same monitor that beginBatch waits on.
                synchronized(this) {
                    // Only the first vertexCount2 vertices have bones entries. The rest are
                    // rotated in the later loop.
                    for (int index = 0; index < vertexCount2; index++) {
                        // The tables are fixed point with 14 fraction bits, so cos 16384 and sin 0
                        // leave x unchanged. The new X is held in a temp because the new Z still
                        // needs the old X.
                        int tempX = vertexZ[index] * sin + vertexX[index] * cos >> 14;
                        vertexZ[index] = vertexZ[index] * cos - vertexX[index] * sin >> 14;
                        vertexX[index] = tempX;
                        if (bones[index] != null) {
                            int tempY = bones[index].width * sin + bones[index].y * cos >> 14;
                            bones[index].width = bones[index].width * cos - bones[index].y * sin >> 14;
                            bones[index].y = tempY;
                        }
                    }
                    if (chunks != null) {
                        for (int index = 0; index < faceCount; index++) {
                            if (chunks[index] != null) {
                                int tempX = chunks[index].z * sin + chunks[index].x * cos >> 14;
                                chunks[index].z = chunks[index].z * cos - chunks[index].x * sin >> 14;
                                chunks[index].x = tempX;
                            }
                        }
                    }
                    for (int index = vertexCount2; index < vertexCount; index++) {
                        int temp = vertexZ[index] * sin + vertexX[index] * cos >> 14;
                        vertexZ[index] = vertexZ[index] * cos - vertexX[index] * sin >> 14;
                        vertexX[index] = temp;
                    }
                    // The state is reset and the bounds invalidated, so the next bounds getter
                    // recomputes them.
                    animState = 0;
                    boundsComputed = false;
                }
            }
        } else
            setStretch(value);
    }

    @Override
    public final void setViewport(int targetHue, int targetSat, int targetLight, int rate) {
        if ((flags & 0x80000) != 524288)
            throw new IllegalStateException();
        for (int index = 0; index < faceCount; index++) {
            // The 16-bit colour packs hue in bits 10-15, saturation in bits 7-9 and lightness in
            // bits 0-6. Hue 20, sat 3 and light 64 pack to 20928.
            int packed = faceColor[index] & 0xffff;
            int hue = packed >> 10 & 0x3f;
            int sat = packed >> 7 & 0x7;
            int light = packed & 0x7f;
            // A target of -1 leaves that channel alone. rate is a fraction of 128: hue 10 toward
            // 30 at rate 64 becomes 20. Targets must fit 0-63, 0-7 and 0-127, or the repacked bits
            // spill into the next field.
            if (targetHue != -1) {
                hue += (targetHue - hue) * rate >> 7;
            }
            if (targetSat != -1) {
                sat += (targetSat - sat) * rate >> 7;
            }
            if (targetLight != -1) {
                light += (targetLight - light) * rate >> 7;
            }
            // The short cast can go negative, but each read masks with 0xffff.
            faceColor[index] = (short) (hue << 10 | sat << 7 | light);
        }
        // Each anchor sprite keeps the top byte of its key and takes its low 24 bits from the
        // table entry for its face's new colour.
        if (anchorPoints != null) {
            for (int index = 0; index < anchorCount; index++) {
                VertexRef vertex = anchorPoints[index];
                Transform2 sprite = anchorSprites[index];
                sprite.key = sprite.key & ~0xffffff | ScriptHandlers.intStackA[MapObjectDef.packColor(faceColor[vertex.faceIndex] & 0xffff, 0) & 0xffff] & 0xffffff;
            }
        }
        // A state of 2 is lowered to 1 after any colour change, and other states are kept.
        if (animState == 2) {
            animState = 1;
        }
    }

    @Override
    public final void setMargin(int targetHue, int targetSat, int targetLight, int rate) {
        // This is the same blend and anchor update as setViewport and needs the same flag bit 19.
        if ((flags & 0x80000) != 524288)
            throw new IllegalStateException();
        for (int index = 0; index < faceCount; index++) {
            int packed = faceColor[index] & 0xffff;
            int hue = packed >> 10 & 0x3f;
            int sat = packed >> 7 & 0x7;
            int light = packed & 0x7f;
            if (targetHue != -1) {
                hue += (targetHue - hue) * rate >> 7;
            }
            if (targetSat != -1) {
                sat += (targetSat - sat) * rate >> 7;
            }
            if (targetLight != -1) {
                light += (targetLight - light) * rate >> 7;
            }
            faceColor[index] = (short) (hue << 10 | sat << 7 | light);
        }
        if (anchorPoints != null) {
            for (int index = 0; index < anchorCount; index++) {
                VertexRef vertex = anchorPoints[index];
                Transform2 sprite = anchorSprites[index];
                sprite.key = sprite.key & ~0xffffff | ScriptHandlers.intStackA[MapObjectDef.packColor(faceColor[vertex.faceIndex] & 0xffff, 0) & 0xffff] & 0xffffff;
            }
        }
        if (animState == 2) {
            animState = 1;
        }
    }

    @Override
    public final void setPadding(int targetHue, int targetSat, int targetLight, int rate) {
        // This is the same blend and anchor update as setViewport and needs the same flag bit 19.
        if ((flags & 0x80000) != 524288)
            throw new IllegalStateException();
        for (int index = 0; index < faceCount; index++) {
            int packed = faceColor[index] & 0xffff;
            int hue = packed >> 10 & 0x3f;
            int sat = packed >> 7 & 0x7;
            int light = packed & 0x7f;
            if (targetHue != -1) {
                hue += (targetHue - hue) * rate >> 7;
            }
            if (targetSat != -1) {
                sat += (targetSat - sat) * rate >> 7;
            }
            if (targetLight != -1) {
                light += (targetLight - light) * rate >> 7;
            }
            faceColor[index] = (short) (hue << 10 | sat << 7 | light);
        }
        if (anchorPoints != null) {
            for (int index = 0; index < anchorCount; index++) {
                VertexRef vertex = anchorPoints[index];
                Transform2 sprite = anchorSprites[index];
                sprite.key = sprite.key & ~0xffffff | ScriptHandlers.intStackA[MapObjectDef.packColor(faceColor[vertex.faceIndex] & 0xffff, 0) & 0xffff] & 0xffffff;
            }
        }
        if (animState == 2) {
            animState = 1;
        }
    }

    @Override
    public final void setDepthOffset(int value) {
        // Flag bit 13 is required. The stored frame is what getColorIndex and getBoneCount return.
        if ((flags & 0x2000) != 8192)
            throw new IllegalStateException();
        frame = value;
        animState = 0;
    }

    @Override
    public final void finish() {
        // Flag bit 4 is required. Negating Z mirrors the model.
        if ((flags & 0x10) != 16)
            throw new IllegalStateException();
        synchronized(this) {
            for (int index = 0; index < vertexCount; index++) {
                vertexZ[index] = -vertexZ[index];
            }
            if (bones != null) {
                for (int index = 0; index < vertexCount2; index++) {
                    if (bones[index] != null) {
                        bones[index].width = -bones[index].width;
                    }
                }
            }
            if (mergedVertices != null) {
                for (int index = 0; index < vertexCount2; index++) {
                    if (mergedVertices[index] != null) {
                        mergedVertices[index].width = -mergedVertices[index].width;
                    }
                }
            }
            if (chunks != null) {
                for (int index = 0; index < faceCount; index++) {
                    if (chunks[index] != null) {
                        chunks[index].z = -chunks[index].z;
                    }
                }
            }
            // Mirroring reverses the winding, so corners A and C are swapped to keep each face
            // pointing the same way.
            short[] swapFaces = faceA;
            faceA = faceC;
            faceC = swapFaces;
            // The per-corner values at 0 and 2 follow the A/C swap. diffuseTints must be non-null
            // whenever faceNormals is.
            if (faceNormals != null) {
                for (int index = 0; index < faceCount; index++) {
                    if (faceNormals[index] != null) {
                        float temp = faceNormals[index][0];
                        faceNormals[index][0] = faceNormals[index][2];
                        faceNormals[index][2] = temp;
                    }
                    if (diffuseTints[index] != null) {
                        float temp = diffuseTints[index][0];
                        diffuseTints[index][0] = diffuseTints[index][2];
                        diffuseTints[index][2] = temp;
                    }
                }
            }
            boundsComputed = false;
            animState = 0;
        }
    }

    // Samples the height maps bilinearly under each vertex and shifts its height according to the mode.
    @Override
    public final void drawWarped(int mode, int limit, TerrainHeightMap heightMap, TerrainHeightMap maskMap, int offsetX, int baseHeight, int offsetZ) {

        // Mode 3 requires flag bits 0-2, and every other mode requires bit 1.
        if (mode == 3) {
            if ((flags & 0x7) != 0x7)
                throw new IllegalStateException();
        } else if ((flags & 0x2) != 0x2) {
            throw new IllegalStateException();
        }
        // The warp footprint comes from the bounds, so they must be current before the map tests.
        if (!boundsComputed) {
            computeBounds();
        }
        int left = offsetX + minX;
        int right = offsetX + maxX;
        int top = offsetZ + minZ;
        int bottom = offsetZ + maxZ;
        // Mode 4 skips this test and relies on the mask check below. The extra tile in the test
        // keeps the cellX + 1 and cellZ + 1 reads inside the map. As written, the X extent is
        // compared with height and the Z extent with width.
        if ((mode == 4) || ((left >= 0) && ((right + heightMap.tileSize >> heightMap.tileShift) < heightMap.height) && (top >= 0) && ((bottom + heightMap.tileSize >> heightMap.tileShift) < heightMap.width))) {
            int heights[][] = heightMap.heights;
            int maskHeights[][] = null;
            if (maskMap != null)
                maskHeights = maskMap.heights;
            if ((mode == 4) || (mode == 5)) {
                // Modes 4 and 5 need maskMap to cover the same footprint. If it is null or too
                // small, nothing is changed.
                if (maskMap == null || left < 0 || (right + maskMap.tileSize >> maskMap.tileShift) >= maskMap.height || top < 0 || (bottom + maskMap.tileSize >> maskMap.tileShift) >= maskMap.width)
                    return;
            } else {
                // If all four corner cells sit at baseHeight, the warp would add nothing, so the
                // method returns early. With tileShift 7, left 130 is cell 1 and right 300 rounds
                // up to cell 3.
                int cellX0 = left >> heightMap.tileShift;
                int cellX1 = (right + (heightMap.tileSize - 1)) >> heightMap.tileShift;
                int cellZ0 = top >> heightMap.tileShift;
                int cellZ1 = (bottom + (heightMap.tileSize - 1)) >> heightMap.tileShift;
                if (heights[cellX0][cellZ0] == baseHeight && heights[cellX1][cellZ0] == baseHeight && heights[cellX0][cellZ1] == baseHeight && heights[cellX1][cellZ1] == baseHeight)
                    return;
            }
            synchronized(this) {
                if (mode == 1) {
                    // The mask assumes tileSize equals 1 << tileShift. Any other size would give
                    // wrong fractions.
                    int mask = heightMap.tileSize - 1;
                    for (int index = 0; index < vertexCount2; index++) {
                        int px = vertexX[index] + offsetX;
                        int pz = vertexZ[index] + offsetZ;
                        int fracX = px & mask;
                        int fracZ = pz & mask;
                        int cellX = px >> heightMap.tileShift;
                        int cellZ = pz >> heightMap.tileShift;
                        // This is a bilinear sample. With tileSize 128 and fracX 32, hA is (h00*96
                        // + h10*32) >> 7, and hB and the Z blend work the same way.
                        int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
                        int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
                        int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
                        // Terrain at baseHeight leaves the vertex where it is, and only the
                        // difference from it is added.
                        vertexY[index] = vertexY[index] + sample - baseHeight;
                    }
                    // Vertices past vertexCount2 are range-checked one by one. Those off the map
                    // keep their height.
                    for (int index = vertexCount2; index < vertexCount; index++) {
                        int px = vertexX[index] + offsetX;
                        int pz = vertexZ[index] + offsetZ;
                        int fracX = px & mask;
                        int fracZ = pz & mask;
                        int cellX = px >> heightMap.tileShift;
                        int cellZ = pz >> heightMap.tileShift;
                        if (cellX >= 0 && cellX < heights.length - 1 && cellZ >= 0 && cellZ < heights[0].length - 1) {
                            int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
                            int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
                            int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
                            vertexY[index] = vertexY[index] + sample - baseHeight;
                        }
                    }
                } else if (mode == 2) {
                    int mask = heightMap.tileSize - 1;
                    for (int index = 0; index < vertexCount2; index++) {
                        // weight is the vertex height relative to scale in 16.16 fixed point, and
                        // scale must be non-zero. A vertex at or above limit keeps its height.
                        // Below limit it takes the terrain offset scaled by (limit - weight) /
                        // limit, so limit 32768 and weight 8192 give three quarters of it.
                        int weight = (vertexY[index] << 16) / scale;
                        if (weight < limit) {
                            int px = vertexX[index] + offsetX;
                            int pz = vertexZ[index] + offsetZ;
                            int fracX = px & mask;
                            int fracZ = pz & mask;
                            int cellX = px >> heightMap.tileShift;
                            int cellZ = pz >> heightMap.tileShift;
                            int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
                            int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
                            int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
                            vertexY[index] = vertexY[index] + ((sample - baseHeight) * (limit - weight) / limit);
                        } else {
                            vertexY[index] = vertexY[index];
                        }
                    }
                    for (int index = vertexCount2; index < vertexCount; index++) {
                        int weight = (vertexY[index] << 16) / scale;
                        if (weight < limit) {
                            int px = vertexX[index] + offsetX;
                            int pz = vertexZ[index] + offsetZ;
                            int fracX = px & mask;
                            int fracZ = pz & mask;
                            int cellX = px >> heightMap.tileShift;
                            int cellZ = pz >> heightMap.tileShift;
                            if (cellX >= 0 && cellX < heightMap.height - 1 && cellZ >= 0 && cellZ < heightMap.width - 1) {
                                int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
                                int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
                                int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
                                vertexY[index] = vertexY[index] + ((sample - baseHeight) * (limit - weight) / limit);
                            }
                        } else {
                            vertexY[index] = vertexY[index];
                        }
                    }
                } else if (mode == 3) {
                    // limit packs four bytes here: bits 0-7 and 8-15 are spans in steps of 4, and
                    // bits 16-23 and 24-31 are weights in steps of 64. For example, 0x02011008
                    // gives spanX 32, spanZ 64, weightX 64 and weightZ 128.
                    int spanX = (limit & 0xff) * 4;
                    int spanZ = (limit >> 8 & 0xff) * 4;
                    int weightX = (limit >> 16 & 0xff) << 6;
                    int weightZ = (limit >> 24 & 0xff) << 6;
                    // The whole span centred on the offset, plus one tile, must lie inside the
                    // map. Otherwise the method returns without warping, and boundsComputed stays
                    // as it was.
                    if (offsetX - (spanX >> 1) < 0 || offsetX + (spanX >> 1) + heightMap.tileSize >= (heightMap.height << heightMap.tileShift) || offsetZ - (spanZ >> 1) < 0 || offsetZ + (spanZ >> 1) + heightMap.tileSize >= (heightMap.width << heightMap.tileShift)) {
                        return;
                    }
                    applyWarp(heightMap, offsetX, baseHeight, offsetZ, spanX, spanZ, weightX, weightZ);
                } else if (mode == 4) {
                    int mask = maskMap.tileSize - 1;
                    // In mode 4 every vertex is also raised by maxY - scale, which is taken from
                    // the bounds computed above.
                    int offset = maxY - scale;
                    for (int index = 0; index < vertexCount2; index++) {
                        int px = vertexX[index] + offsetX;
                        int pz = vertexZ[index] + offsetZ;
                        int fracX = px & mask;
                        int fracZ = pz & mask;
                        int cellX = px >> maskMap.tileShift;
                        int cellZ = pz >> maskMap.tileShift;
                        int hA = (maskHeights[cellX][cellZ] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ] * fracX) >> maskMap.tileShift;
                        int hB = (maskHeights[cellX][cellZ + 1] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ + 1] * fracX) >> maskMap.tileShift;
                        int sample = (hA * (maskMap.tileSize - fracZ) + hB * fracZ) >> maskMap.tileShift;
                        vertexY[index] = vertexY[index] + (sample - baseHeight) + offset;
                    }
                    for (int index = vertexCount2; index < vertexCount; index++) {
                        int px = vertexX[index] + offsetX;
                        int pz = vertexZ[index] + offsetZ;
                        int fracX = px & mask;
                        int fracZ = pz & mask;
                        int cellX = px >> maskMap.tileShift;
                        int cellZ = pz >> maskMap.tileShift;
                        if (cellX >= 0 && cellX < maskMap.height - 1 && cellZ >= 0 && cellZ < maskMap.width - 1) {
                            int hA = (maskHeights[cellX][cellZ] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ] * fracX) >> maskMap.tileShift;
                            int hB = (maskHeights[cellX][cellZ + 1] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ + 1] * fracX) >> maskMap.tileShift;
                            int sample = (hA * (maskMap.tileSize - fracZ) + hB * fracZ) >> maskMap.tileShift;
                            vertexY[index] = vertexY[index] + (sample - baseHeight) + offset;
                        }
                    }
                } else if (mode == 5) {
                    int mask = maskMap.tileSize - 1;
                    int offset = maxY - scale;
                    for (int index = 0; index < vertexCount2; index++) {
                        int px = vertexX[index] + offsetX;
                        int pz = vertexZ[index] + offsetZ;
                        int fracX = px & mask;
                        int fracZ = pz & mask;
                        // The cell index uses heightMap's shift but the fraction uses maskMap's
                        // mask, so both maps must share one tile size for the mask sampling to be
                        // bilinear.
                        int cellX = px >> heightMap.tileShift;
                        int cellZ = pz >> heightMap.tileShift;
                        int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
                        int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
                        int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
                        int maskA = (maskHeights[cellX][cellZ] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ] * fracX) >> maskMap.tileShift;
                        int maskB = (maskHeights[cellX][cellZ + 1] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ + 1] * fracX) >> maskMap.tileShift;
                        // diff is the terrain sample minus the mask sample minus limit, so in this
                        // mode limit acts as a height bias, not a weight.
                        int diff = sample - ((maskA * (maskMap.tileSize - fracZ) + maskB * fracZ) >> maskMap.tileShift) - limit;
                        // The vertex height is scaled by diff/offset in 8-bit fixed point and then
                        // shifted by sample - baseHeight. For example, vertexY 100 and offset 200
                        // give 128, and with diff 50 that becomes 25. An offset of zero throws
                        // ArithmeticException.
                        vertexY[index] = (((vertexY[index] << 8) / offset) * diff >> 8) - (baseHeight - sample);
                    }
                    for (int index = vertexCount2; index < vertexCount; index++) {
                        int px = vertexX[index] + offsetX;
                        int pz = vertexZ[index] + offsetZ;
                        int fracX = px & mask;
                        int fracZ = pz & mask;
                        int cellX = px >> heightMap.tileShift;
                        int cellZ = pz >> heightMap.tileShift;
                        if (cellX >= 0 && cellX < heightMap.height - 1 && cellX < maskMap.height - 1 && cellZ >= 0 && cellZ < heightMap.width - 1 && cellZ < maskMap.width - 1) {
                            int hA = (heights[cellX][cellZ] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ] * fracX) >> heightMap.tileShift;
                            int hB = (heights[cellX][cellZ + 1] * (heightMap.tileSize - fracX) + heights[cellX + 1][cellZ + 1] * fracX) >> heightMap.tileShift;
                            int sample = (hA * (heightMap.tileSize - fracZ) + hB * fracZ) >> heightMap.tileShift;
                            int maskA = (maskHeights[cellX][cellZ] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ] * fracX) >> maskMap.tileShift;
                            int maskB = (maskHeights[cellX][cellZ + 1] * (maskMap.tileSize - fracX) + maskHeights[cellX + 1][cellZ + 1] * fracX) >> maskMap.tileShift;
                            int diff = sample - ((maskA * (maskMap.tileSize - fracZ) + maskB * fracZ) >> maskMap.tileShift) - limit;
                            vertexY[index] = (((vertexY[index] << 8) / offset) * diff >> 8) - (baseHeight - sample);
                        }
                    }
                }
                // Any warp that reaches this point invalidates the bounds.
                boundsComputed = false;
            }
        }
    }

    @Override
    public final void setLighting(int lighting) {
        // When there is more than one layer, the flag change happens under the model's lock.
        if (engine.layerCount > 1) {
            synchronized(this) {
                // Clearing bit 16 releases the buffers before the new flags take effect. flags is
                // then replaced whole.
                if ((flags & 0x10000) == 65536)
                    if ((lighting & 0x10000) == 0)
                        releaseBuffers(true);
                flags = lighting;
            }
        } else {
            if ((flags & 0x10000) == 65536)
                if ((lighting & 0x10000) == 0)
                    releaseBuffers(true);
            flags = lighting;
        }
    }

    @Override
    public final int getColumnCount() {
        // Bound getters recompute lazily after any change that cleared boundsComputed.
        if (!boundsComputed) {
            computeBounds();
        }
        return maxX;
    }

    @Override
    public final int getRowCount() {
        if (!boundsComputed) {
            computeBounds();
        }
        return maxY;
    }

    @Override
    public final int getMipLevels() {
        if (!boundsComputed) {
            computeBounds();
        }
        return maxX;
    }

    @Override
    public final int getOpacity() {
        if (!boundsComputed) {
            computeBounds();
        }
        return maxZ;
    }

    @Override
    public final int getSlot() {
        if (!boundsComputed) {
            computeBounds();
        }
        return maxZ;
    }

    @Override
    public final int getUsage() {
        if (!boundsComputed) {
            computeBounds();
        }
        return maxZ;
    }

    @Override
    public final int getTextureId() {
        if (!boundsComputed) {
            computeBounds();
        }
        return extent;
    }

    @Override
    public final int getLineCount() {
        return animTime;
    }

    @Override
    public final int getColorIndex() {
        return frame;
    }

    @Override
    public final int getBoneCount() {
        return frame;
    }

    @Override
    public final int getGroupCount() {
        return animTime;
    }

    @Override
    public final int getRowStride() {
        if (!boundsComputed) {
            computeBounds();
        }
        return scale;
    }

    /**
     * This is true only when anchorIndex exists and the entry is not -1. index must be in range.
     */
    final boolean hasLabel(int index) {
        if (anchorIndex == null)
            return false;
        if (anchorIndex[index] == -1) {
            return false;
        }
        return true;
    }

    @Override
    public final void setRange(short oldValue, short newValue) {
        if (faceTextures != null) {
            // dirty2 is sticky here. It is set once any replacement texture scrolls and is never
            // cleared. A negative newValue skips the texture lookup.
            if (!dirty2 && newValue >= 0) {
                TextureDef texture = engine.textureStore.getTexture(newValue & 0xffff, 2079617446);
                if (texture.scrollU != 0 || texture.scrollV != 0) {
                    dirty2 = true;
                }
            }
            for (int index = 0; index < faceCount; index++) {
                // Every face using oldValue is switched, and the same replacement appears in
                // setScroll, setCropXY, setSkew and setZoom.
                if (faceTextures[index] == oldValue) {
                    faceTextures[index] = newValue;
                }
            }
        }
    }

    @Override
    public final void setScroll(short oldValue, short newValue) {
        if (faceTextures != null) {
            if (!dirty2 && newValue >= 0) {
                TextureDef texture = engine.textureStore.getTexture(newValue & 0xffff, 1323236979);
                if (texture.scrollU != 0 || texture.scrollV != 0) {
                    dirty2 = true;
                }
            }
            for (int index = 0; index < faceCount; index++) {
                if (faceTextures[index] == oldValue) {
                    faceTextures[index] = newValue;
                }
            }
        }
    }

    @Override
    public final void setCropXY(short oldValue, short newValue) {
        if (faceTextures != null) {
            if (!dirty2 && newValue >= 0) {
                TextureDef texture = engine.textureStore.getTexture(newValue & 0xffff, 520606939);
                if (texture.scrollU != 0 || texture.scrollV != 0) {
                    dirty2 = true;
                }
            }
            for (int index = 0; index < faceCount; index++) {
                if (faceTextures[index] == oldValue) {
                    faceTextures[index] = newValue;
                }
            }
        }
    }

    @Override
    public final void setOffsetXY(short from, short to) {
        // Only exact matches are replaced, and there is no faceTextures guard, unlike the texture
        // swaps.
        for (int index = 0; index < faceCount; index++) {
            if (faceColor[index] == from) {
                faceColor[index] = to;
            }
        }
        if (anchorPoints != null) {
            for (int index = 0; index < anchorCount; index++) {
                VertexRef vertex = anchorPoints[index];
                Transform2 sprite = anchorSprites[index];
                sprite.key = sprite.key & ~0xffffff | ScriptHandlers.intStackA[MapObjectDef.packColor(faceColor[vertex.faceIndex], 0) & 0xffff] & 0xffffff;
            }
        }
        if (animState == 2) {
            animState = 1;
        }
    }

    @Override
    public final void setSkew(short oldValue, short newValue) {
        if (faceTextures != null) {
            if (!dirty2 && newValue >= 0) {
                TextureDef texture = engine.textureStore.getTexture(newValue & 0xffff, 1021833960);
                if (texture.scrollU != 0 || texture.scrollV != 0) {
                    dirty2 = true;
                }
            }
            for (int index = 0; index < faceCount; index++) {
                if (faceTextures[index] == oldValue) {
                    faceTextures[index] = newValue;
                }
            }
        }
    }

    @Override
    public final void setZoom(short oldValue, short newValue) {
        if (faceTextures != null) {
            if (!dirty2 && newValue >= 0) {
                TextureDef texture = engine.textureStore.getTexture(newValue & 0xffff, 2036101546);
                if (texture.scrollU != 0 || texture.scrollV != 0) {
                    dirty2 = true;
                }
            }
            for (int index = 0; index < faceCount; index++) {
                if (faceTextures[index] == oldValue) {
                    faceTextures[index] = newValue;
                }
            }
        }
    }

    @Override
    public final boolean isPlaying() {
        return dirty2;
    }

    @Override
    public final boolean isEnabled() {
        return dirty2;
    }

    /**
     * cacheA and cacheB always belong to pendingState. They are reloaded only when the thread maps
     * to a different layer.
     */
    private final void bindThread(Thread thread) {
        SceneRenderer3 layer = engine.findLayer(thread);
        if (layer != pendingState) {
            pendingState = layer;
            cacheB = pendingState.slots;
            cacheA = pendingState.backSlots;
        }
    }

    float[][] faceNormals;
    int animState;
    AnimatedModel[] cacheA;
    int vertexCount2;
    boolean boundsComputed;
    int[] anchorIndex;
    O[] bones;
    byte[] data;
    boolean dirty2;
    int[] faceColor2;
    float[][] diffuseTints;

    short[] faceColor;

    O[] mergedVertices;
    int animTime;
    int frame;
    short maxX;
    short maxZ;
    short maxY;
    @Override
    final void beginBatch() {
        // With one layer there is no locking. Otherwise this waits until locked is false, then
        // claims it. Interrupts are swallowed and the wait continues, so a waiter wakes only when
        // locked is cleared and this object is notified.
        if (engine.layerCount > 1) {
            synchronized(this) {
                while (locked)
                    try {
                        this.wait();
                    } catch (InterruptedException _ex) {
                    }
                locked = true;
            }
        }
    }

    short scale;
    short extent;
    SceneRenderer3 defaultLayer;
    SceneRenderer3 pendingState;
    Transform2[] anchorSprites;
    int anchorCount;
    VertexRef[] anchorPoints;
    short minX;
    short minZ;
    SoftwareRaster engine;
    int[] vertexX;
    int[] vertexY;
    int[] vertexZ;
    Vec3i[] chunks;
    int[] faceColor3;
    short[] faceA;
    short[] faceC;
    int faceCount;
    int vertexCount;
    int flags;
    short[] faceTextures;
    AnimatedModel[] cacheB;
}
