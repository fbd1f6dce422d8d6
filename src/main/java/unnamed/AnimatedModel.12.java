package unnamed;

/**
 * Vertex and face data for a model that is changed in place by animation transforms. Vertex groups
 * select vertices; face groups select faces.
 */
public class AnimatedModel extends Renderer2 {

    int vertexCount;
    int[] vertexX;
    int[] vertexY;
    int[] vertexZ;
    int[][] vertexGroups;
    int[][] animFrames;
    short[] faceColor;
    short[] faceFlags;
    short[] faceGroup;
    byte[] faceAlpha2;
    int[][] faceGroups;
    /**
     * True once the vertices have been multiplied by 16; it is never cleared here.
     */
    boolean scaled;
    /**
     * Set when type 0 derived the centre from vertices; types 2 and 3 with a matrix consume it.
     */
    boolean centerDirty;
    int centerX;
    int centerY;
    int centerZ;
    int anchorCount;
    VertexRef[] anchorPoints;
    Transform2[] anchorSprites;
    boolean dirty;

    // Fixed-point arithmetic: matrices are scaled by 1 << 14, vertices by 1 << 4 once "scaled" is set.
    // type 0 = set origin, 1 = translate, 2 = rotate, 3 = scale, 5 = alpha, 7 = colour,
    // 8 = sprite offset, 9 = sprite rotation, 10 = sprite scale
    @Override
    final void applyTransform(int type, int[] list, int x, int y, int z, boolean isRelative, int mask, int[] matrix) {
        int listlength = list.length;
        if (type == 0) {
            x <<= 4;
            y <<= 4;
            z <<= 4;
            // Vertices move to 1 << 4 sub-units only once, guarded by scaled. Offsets are shifted
            // above so both use the same units before they are mixed.
            if (!scaled) {
                for (int i = 0; i < vertexCount; i++) {
                    vertexX[i] <<= 4;
                    vertexY[i] <<= 4;
                    vertexZ[i] <<= 4;
                }
                scaled = true;
            }
            int groupno = 0;
            centerX = 0;
            centerY = 0;
            centerZ = 0;
            // The centre is the integer mean of the selected vertices. A vertex in several listed
            // groups counts once per group.
            for (int i = 0; i < listlength; i++) {
                int group = list[i];
                if (group < vertexGroups.length) {
                    int[] groups = vertexGroups[group];
                    for (int grps : groups) {
                        // Mask filter used throughout: with faceGroup null every vertex qualifies;
                        // otherwise at least one bit must match. List entries at or past the array
                        // length are skipped; negative ones throw.
                        if (faceGroup == null || (mask & faceGroup[grps]) != 0) {
                            centerX += vertexX[grps];
                            centerY += vertexY[grps];
                            centerZ += vertexZ[grps];
                            groupno++;
                        }
                    }
                }
            }
            // With no matching vertex the offset alone becomes the centre, and centerDirty stays
            // as it was.
            if (groupno > 0) {
                centerX = centerX / groupno + x;
                centerY = centerY / groupno + y;
                centerZ = centerZ / groupno + z;
                centerDirty = true;
            } else {
                centerX = x;
                centerY = y;
                centerZ = z;
            }
            return;
        }
        if (type == 1) {
            // With a matrix, the offset is first rotated by the rows of its 3x3 part, then scaled
            // to sub-units.
            if (matrix != null) {
                int xx = matrix[0] * x + matrix[1] * y + matrix[2] * z + 8192 >> 14;
                int yy = matrix[3] * x + matrix[4] * y + matrix[5] * z + 8192 >> 14;
                int zz = matrix[6] * x + matrix[7] * y + matrix[8] * z + 8192 >> 14;
                x = xx;
                y = yy;
                z = zz;
            }
            x <<= 4;
            y <<= 4;
            z <<= 4;
            if (!scaled) {
                for (int i = 0; i < vertexCount; i++) {
                    vertexX[i] <<= 4;
                    vertexY[i] <<= 4;
                    vertexZ[i] <<= 4;
                }
                scaled = true;
            }
            for (int i = 0; i < listlength; i++) {
                int group = list[i];
                if (group < vertexGroups.length) {
                    int[] groups = vertexGroups[group];
                    for (int grps : groups) {
                        if (faceGroup == null || (mask & faceGroup[grps]) != 0) {
                            vertexX[grps] += x;
                            vertexY[grps] += y;
                            vertexZ[grps] += z;
                        }
                    }
                }
            }
            return;
        }
        if (type == 2) {
            if (matrix != null) {
                if (!scaled) {
                    for (int i = 0; i < vertexCount; i++) {
                        vertexX[i] <<= 4;
                        vertexY[i] <<= 4;
                        vertexZ[i] <<= 4;
                    }
                    scaled = true;
                }
                int tranX = matrix[9] << 4;
                int tranY = matrix[10] << 4;
                int tranZ = matrix[11] << 4;
                int rotpointx = matrix[12] << 4;
                int rotpointy = matrix[13] << 4;
                int rotpointz = matrix[14] << 4;
                // The centre from type 0 is mapped only once: through the transpose of the 3x3
                // part of matrix plus the pivot in matrix[12..14]. Clearing centerDirty keeps a
                // later type 2 or 3 from mapping it again.
                if (centerDirty) {
                    int x1 = matrix[0] * centerX + matrix[3] * centerY + matrix[6] * centerZ + 8192 >> 14;
                    int y1= matrix[1] * centerX + matrix[4] * centerY + matrix[7] * centerZ + 8192 >> 14;
                    int z1 = matrix[2] * centerX + matrix[5] * centerY + matrix[8] * centerZ + 8192 >> 14;
                    x1 += rotpointx;
                    y1 += rotpointy;
                    z1 += rotpointz;
                    centerX = x1;
                    centerY = y1;
                    centerZ = z1;
                    centerDirty = false;
                }
                int[] mata = new int[9];
                int coz1 = TrigTable.COSINE[x];
                int soz1 = TrigTable.SINE[x];
                int coz2 = TrigTable.COSINE[y];
                int soz2 = TrigTable.SINE[y];
                int coz3 = TrigTable.COSINE[z];
                int soz3 = TrigTable.SINE[z];
                int onetwo = (soz1 * coz3 + 8192) >> 14;
                int onefour = (soz1 * soz3 + 8192) >> 14;
                mata[0] = (coz2 * coz3 + soz2 * onefour + 8192) >> 14;
                mata[1] = (-coz2 * soz3 + soz2 * onetwo + 8192) >> 14;
                mata[2] = (soz2 * coz1 + 8192) >> 14;
                mata[3] = (coz1 * soz3 + 8192) >> 14;
                mata[4] = (coz1 * coz3 + 8192) >> 14;
                // A lone sine is already in 1 << 14 units, so this entry needs no product shift.
                mata[5] = -soz1;
                mata[6] = (-soz2 * coz3 + coz2 * onefour + 8192) >> 14;
                mata[7] = (soz2 * soz3 + coz2 * onetwo + 8192) >> 14;
                mata[8] = (coz2 * coz1 + 8192) >> 14;
                // trans = centre - mata * centre, so the rotation turns about the centre instead
                // of the origin.
                int transx = (mata[0] * -centerX + mata[1] * -centerY + mata[2] * -centerZ + 8192) >> 14;
                int transy = (mata[3] * -centerX + mata[4] * -centerY + mata[5] * -centerZ + 8192) >> 14;
                int transz = (mata[6] * -centerX + mata[7] * -centerY + mata[8] * -centerZ + 8192) >> 14;
                transx += centerX;
                transy += centerY;
                transz += centerZ;
                // matj = mata * transpose(matrix); the index order in the inner product is what
                // makes it a transpose.
                int[] matj = new int[9];
                for (int l = 0; l < 3; l++) {
                    for (int i1 = 0; i1 < 3; i1++) {
                        int matjval = 0;
                        for (int j1 = 0; j1 < 3; j1++)
                            matjval += mata[l * 3 + j1] * matrix[i1 * 3 + j1];

                        matj[l * 3 + i1] = matjval + 8192 >> 14;
                    }

                }

                int rotpointx2 = mata[0] * rotpointx + mata[1] * rotpointy + mata[2] * rotpointz + 8192 >> 14;
                int rotpointy2 = mata[3] * rotpointx + mata[4] * rotpointy + mata[5] * rotpointz + 8192 >> 14;
                int rotpointz2 = mata[6] * rotpointx + mata[7] * rotpointy + mata[8] * rotpointz + 8192 >> 14;
                rotpointx2 += transx;
                rotpointy2 += transy;
                rotpointz2 += transz;
                // matneg = matrix * mata * transpose(matrix), so the angle rotation acts in the
                // frame given by the 3x3 part of matrix rather than in model axes.
                int[] matneg = new int[9];
                for (int property = 0; property < 3; property++) {
                    for (int i1 = 0; i1 < 3; i1++) {
                        int matnegval = 0;
                        for (int j1 = 0; j1 < 3; j1++)
                            matnegval += matrix[property * 3 + j1] * matj[i1 + j1 * 3];

                        matneg[property * 3 + i1] = matnegval + 8192 >> 14;
                    }

                }

                // Translation chain: pivot through mata, plus trans, then through matrix, plus
                // matrix[9..11]. The result is added to each rotated vertex.
                int rotpointx1 = matrix[0] * rotpointx2 + matrix[1] * rotpointy2 + matrix[2] * rotpointz2 + 8192 >> 14;
                int rotpointy1 = matrix[3] * rotpointx2 + matrix[4] * rotpointy2 + matrix[5] * rotpointz2 + 8192 >> 14;
                int rotpointz1 = matrix[6] * rotpointx2 + matrix[7] * rotpointy2 + matrix[8] * rotpointz2 + 8192 >> 14;
                rotpointx1 += tranX;
                rotpointy1 += tranY;
                rotpointz1 += tranZ;
                for (int i1 = 0; i1 < listlength; i1++) {
                    int grp = list[i1];
                    if (grp < vertexGroups.length) {
                        int[] grps = vertexGroups[grp];
                        for (int groups : grps) {
                            if (faceGroup == null || (mask & faceGroup[groups]) != 0) {
                                int vertexx = matneg[0] * vertexX[groups] + matneg[1] * vertexY[groups] + matneg[2] * vertexZ[groups] + 8192 >> 14;
                                int vertexy = matneg[3] * vertexX[groups] + matneg[4] * vertexY[groups] + matneg[5] * vertexZ[groups] + 8192 >> 14;
                                int vertexz = matneg[6] * vertexX[groups] + matneg[7] * vertexY[groups] + matneg[8] * vertexZ[groups] + 8192 >> 14;
                                vertexx += rotpointx1;
                                vertexy += rotpointy1;
                                vertexz += rotpointz1;
                                vertexX[groups] = vertexx;
                                vertexY[groups] = vertexy;
                                vertexZ[groups] = vertexz;
                            }
                        }

                    }
                }

                return;
            }

            for (int i1 = 0; i1 < listlength; i1++) {
                int grp = list[i1];
                if (grp < vertexGroups.length) {
                    int[] grps = vertexGroups[grp];
                    for (int groups : grps) {
                        if (faceGroup == null || (mask & faceGroup[groups]) != 0) {
                            vertexX[groups] -= centerX;
                            vertexY[groups] -= centerY;
                            vertexZ[groups] -= centerZ;
                            // Rotation about the centre in the order z, x, y; a zero angle skips
                            // its axis. Adding 16383 before the shift rounds up unless the product
                            // is exact.
                            if (z != 0) {
                                int sin = TrigTable.SINE[z];
                                int cos = TrigTable.COSINE[z];
                                int xz = vertexY[groups] * sin + vertexX[groups] * cos + 16383 >> 14;
                                vertexY[groups] = vertexY[groups] * cos - vertexX[groups] * sin + 16383 >> 14;
                                vertexX[groups] = xz;
                            }
                            if (x != 0) {
                                int sin = TrigTable.SINE[x];
                                int cos = TrigTable.COSINE[x];
                                int xz = vertexY[groups] * cos - vertexZ[groups] * sin + 16383 >> 14;
                                vertexZ[groups] = vertexY[groups] * sin + vertexZ[groups] * cos + 16383 >> 14;
                                vertexY[groups] = xz;
                            }
                            if (y != 0) {
                                int sin = TrigTable.SINE[y];
                                int cos = TrigTable.COSINE[y];
                                int xz = vertexZ[groups] * sin + vertexX[groups] * cos + 16383 >> 14;
                                vertexZ[groups] = vertexZ[groups] * cos - vertexX[groups] * sin + 16383 >> 14;
                                vertexX[groups] = xz;
                            }
                            vertexX[groups] += centerX;
                            vertexY[groups] += centerY;
                            vertexZ[groups] += centerZ;
                        }
                    }
                }
            }
            return;
        }
        if (type == 3) {
            if (matrix != null) {
                if (!scaled) {
                    for (int i1 = 0; i1 < vertexCount; i1++) {
                        vertexX[i1] <<= 4;
                        vertexY[i1] <<= 4;
                        vertexZ[i1] <<= 4;
                    }
                    scaled = true;
                }
                int offsetx = matrix[9] << 4;
                int offsety = matrix[10] << 4;
                int offsetz = matrix[11] << 4;
                int px = matrix[12] << 4;
                int py = matrix[13] << 4;
                int pz = matrix[14] << 4;
                if (centerDirty) {
                    int i2 = matrix[0] * centerX + matrix[3] * centerY + matrix[6] * centerZ + 8192 >> 14;
                    int j2 = matrix[1] * centerX + matrix[4] * centerY + matrix[7] * centerZ + 8192 >> 14;
                    int k1 = matrix[2] * centerX + matrix[5] * centerY + matrix[8] * centerZ + 8192 >> 14;
                    i2 += px;
                    j2 += py;
                    k1 += pz;
                    centerX = i2;
                    centerY = j2;
                    centerZ = k1;
                    centerDirty = false;
                }
                // x << 15 >> 7 equals x * 256 for x within a signed 17-bit range, so x = 64 gives
                // 16384, unit scale in the 1 << 14 format; 128 doubles.
                int xx = x << 15 >> 7;
                int yy = y << 15 >> 7;
                int zz = z << 15 >> 7;
                int ox1 = xx * -centerX + 8192 >> 14;
                int oy1 = yy * -centerY + 8192 >> 14;
                int oz1 = zz * -centerZ + 8192 >> 14;
                ox1 += centerX;
                oy1 += centerY;
                oz1 += centerZ;
                // Each row of oi is one scale factor times one column of matrix, which is S *
                // transpose(matrix).
                int[] oi = new int[9];
                oi[0] = xx * matrix[0] + 8192 >> 14;
                oi[1] = xx * matrix[3] + 8192 >> 14;
                oi[2] = xx * matrix[6] + 8192 >> 14;
                oi[3] = yy * matrix[1] + 8192 >> 14;
                oi[4] = yy * matrix[4] + 8192 >> 14;
                oi[5] = yy * matrix[7] + 8192 >> 14;
                oi[6] = zz * matrix[2] + 8192 >> 14;
                oi[7] = zz * matrix[5] + 8192 >> 14;
                oi[8] = zz * matrix[8] + 8192 >> 14;
                int ox2 = xx * px + 8192 >> 14;
                int oy2 = yy * py + 8192 >> 14;
                int oz2 = zz * pz + 8192 >> 14;
                ox2 += ox1;
                oy2 += oy1;
                oz2 += oz1;
                // mat2 = matrix * oi = matrix * S * transpose(matrix), where S is the diagonal
                // scale; the vertices are then scaled along the frame's axes.
                int[] mat2 = new int[9];
                for (int b = 0; b < 3; b++) {
                    for (int c = 0; c < 3; c++) {
                        int t = 0;
                        for (int d = 0; d < 3; d++) {
                            t += matrix[b * 3 + d] * oi[c + d * 3];
                        }
                        mat2[b * 3 + c] = t + 8192 >> 14;
                    }
                }
                int ox3 = matrix[0] * ox2 + matrix[1] * oy2 + matrix[2] * oz2 + 8192 >> 14;
                int oy3 = matrix[3] * ox2 + matrix[4] * oy2 + matrix[5] * oz2 + 8192 >> 14;
                int oz3 = matrix[6] * ox2 + matrix[7] * oy2 + matrix[8] * oz2 + 8192 >> 14;
                ox3 += offsetx;
                oy3 += offsety;
                oz3 += offsetz;
                for (int i1 = 0; i1 < listlength; i1++) {
                    int grp = list[i1];
                    if (grp < vertexGroups.length) {
                        int[] grps = vertexGroups[grp];
                        for (int k : grps) {
                            if (faceGroup == null || (mask & faceGroup[k]) != 0) {
                                int uo1 = mat2[0] * vertexX[k] + mat2[1] * vertexY[k] + mat2[2] * vertexZ[k] + 8192 >> 14;
                                int vo1 = mat2[3] * vertexX[k] + mat2[4] * vertexY[k] + mat2[5] * vertexZ[k] + 8192 >> 14;
                                int wo1 = mat2[6] * vertexX[k] + mat2[7] * vertexY[k] + mat2[8] * vertexZ[k] + 8192 >> 14;
                                uo1 += ox3;
                                vo1 += oy3;
                                wo1 += oz3;
                                vertexX[k] = uo1;
                                vertexY[k] = vo1;
                                vertexZ[k] = wo1;
                            }
                        }
                    }
                }
                return;
            }
            for (int i1 = 0; i1 < listlength; i1++) {
                int grp = list[i1];
                if (grp < vertexGroups.length) {
                    int[] grps = vertexGroups[grp];
                    for (int k : grps) {
                        if (faceGroup == null || (mask & faceGroup[k]) != 0) {
                            vertexX[k] -= centerX;
                            vertexY[k] -= centerY;
                            vertexZ[k] -= centerZ;
                            // Integer division by 128 truncates toward zero, so 128 keeps size and
                            // 64 halves it: an offset of 101 becomes 50.
                            vertexX[k] = vertexX[k] * x / 128;
                            vertexY[k] = vertexY[k] * y / 128;
                            vertexZ[k] = vertexZ[k] * z / 128;
                            vertexX[k] += centerX;
                            vertexY[k] += centerY;
                            vertexZ[k] += centerZ;
                        }
                    }
                }
            }
        } else if (type == 5) {
            if (faceGroups != null && faceAlpha2 != null) {
                for (int i1 = 0; i1 < listlength; i1++) {
                    int grp = list[i1];
                    if (grp < faceGroups.length) {
                        int[] grps = faceGroups[grp];
                        for (int a : grps) {
                            if (faceFlags == null || (mask & faceFlags[a]) != 0) {
                                // Each step of x changes alpha by 8, clamped to 0..255: 200 with x
                                // = 10 gives 280, stored as 255.
                                int alpha2 = (faceAlpha2[a] & 0xFF) + x * 8;
                                if (alpha2 < 0) {
                                    alpha2 = 0;
                                } else if (alpha2 > 255) {
                                    alpha2 = 255;
                                }

                                faceAlpha2[a] = (byte) alpha2;
                            }
                        }
                    }
                }

                if (anchorPoints != null) {
                    for (int i1 = 0; i1 < anchorCount; i1++) {
                        VertexRef ar = anchorPoints[i1];
                        Transform2 ma = anchorSprites[i1];
                        // Only the top byte of the sprite key changes. It holds 255 minus the face
                        // alpha, so alpha 255 gives 0.
                        ma.key = (ma.key & 0xffffff) | ((255 - (faceAlpha2[ar.faceIndex] & 0xFF)) << 24);
                    }
                }
            }
        } else if (type == 7) {
            if (faceGroups != null) {
                for (int i1 = 0; i1 < listlength; i1++) {
                    int grp = list[i1];
                    if (grp < faceGroups.length) {
                        int[] grps = faceGroups[grp];
                        for (int a : grps) {
                            if (faceFlags == null || (mask & faceFlags[a]) != 0) {
                                // Colour is packed as 6 bits hue (bits 10..15), 3 bits saturation
                                // (7..9) and 7 bits lightness (0..6).
                                int color = faceColor[a] & 0xFFFF;
                                int h1 = color >> 10 & 0x3f;
                                int s = color >> 7 & 7;
                                int l = color & 0x7f;
                                // Hue wraps modulo 64: 62 + 5 gives 3. Saturation and lightness
                                // clamp instead.
                                h1 = h1 + x & 0x3f;
                                s += y;
                                if (s < 0) {
                                    s = 0;
                                } else if (s > 7) {
                                    s = 7;
                                }

                                l += z;
                                if (l < 0) {
                                    l = 0;
                                } else if (l > 127) {
                                    l = 127;
                                }

                                faceColor[a] = (short) (h1 << 10 | s << 7 | l);
                            }
                        }

                        // dirty is set for every listed group in range, even if the mask matched
                        // no face in it.
                        dirty = true;
                    }
                }

                if (anchorPoints != null) {
                    for (int i1 = 0; i1 < anchorCount; i1++) {
                        VertexRef ar = anchorPoints[i1];
                        Transform2 ma = anchorSprites[i1];
                        int color = MapObjectDef.packHsl(faceColor[ar.faceIndex] & 0xFFFF, 0);
                        // Keeps the key's top byte, which type 5 sets, and replaces the low 24
                        // bits from the lookup.
                        ma.key = (ma.key & 0xff000000) | (ScriptHandlers.intStackA[color & 0xFFFF] & 0xffffff);
                    }
                }

            }
        } else if (type == 8) {
            // Types 8, 9 and 10 index anchorSprites through animFrames. They ignore mask and do
            // not shift by 4.
            if (animFrames != null) {
                for (int i1 = 0; i1 < listlength; i1++) {
                    int grp = list[i1];
                    if (grp < animFrames.length) {
                        int[] grps = animFrames[grp];
                        for (int cf : grps) {
                            Transform2 ma = anchorSprites[cf];
                            ma.offsetX += x;
                            ma.offsetY += y;
                        }
                    }
                }
            }
        } else if (type == 10) {
            if (animFrames != null) {
                for (int i1 = 0; i1 < listlength; i1++) {
                    int grp = list[i1];
                    if (grp < animFrames.length) {
                        int[] grps = animFrames[grp];
                        for (int cf : grps) {
                            Transform2 ma = anchorSprites[cf];
                            // Float scale where 128 keeps the size, so fractional results are not
                            // truncated.
                            ma.scaleX = ma.scaleX * x / 128F;
                            ma.scaleY = ma.scaleY * y / 128F;
                        }
                    }
                }
            }
        } else if (type == 9) {
            if (animFrames != null) {
                for (int i1 = 0; i1 < listlength; i1++) {
                    int grp = list[i1];
                    if (grp < animFrames.length) {
                        int[] grps = animFrames[grp];
                        for (int cf : grps) {
                            Transform2 ma = anchorSprites[cf];
                            // Rotation wraps modulo 16384.
                            ma.rotation = ma.rotation + x & 0x3fff;
                        }
                    }
                }
            }
        }
    }

}
