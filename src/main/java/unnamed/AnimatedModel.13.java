package unnamed;

/**
 * Model whose vertices, face colors and alpha, and anchored sprites are changed in place by
 * animation patches.
 */
public class AnimatedModel extends Renderer2 {
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	int faceCount;
	byte[] data;
	byte[] faceAlpha2;
	short[] faceColor;
	short[] faceFlags;
	int[][] faceGroups;
	short[] faceGroup;
	int[][] vertexGroups;
	short[] origIndices;
	int vertexCount;
	int anchorCount;
	VertexRef[] anchorPoints;
	Transform2[] anchorSprites;
	SoftwareRaster engine;
	int flags;
	int animTime;
	boolean dirty;
	boolean scaled;
	boolean visible;
	int frame;
	Rect[] bones;
	int[][] animFrames;
	int centerX;
	int centerY;
	int centerZ;
	boolean centerDirty;

	// Applies one animation transform of the given type to the selected vertex, face or sprite groups
	@Override
	final void applyPatch(int type, int[] groups, int x, int y, int z, boolean flag, int mask, int[] matrix) {
		int groupCount = groups.length;
		// Type 0 only sets the center; types 1 to 3 move vertices, 5 and 7 change face alpha and
		// color, 8 to 10 change sprites, and any other type does nothing.
		if (type == 0) {
			x <<= 4;
			y <<= 4;
			z <<= 4;
			// Vertex coordinates carry 4 extra bits of precision while animated
			if (!scaled) {
				for (int vertex = 0; vertex < vertexCount; vertex++) {
					vertexX[vertex] <<= 4;
					vertexY[vertex] <<= 4;
					vertexZ[vertex] <<= 4;
				}
				scaled = true;
			}
			int count = 0;
			centerX = 0;
			centerY = 0;
			centerZ = 0;
			for (int g = 0; g < groupCount; g++) {
				// Group ids at or past vertexGroups.length are skipped; a negative id throws.
				int group = groups[g];
				if (group < vertexGroups.length) {
					int[] vertices = vertexGroups[group];
					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						// faceGroup, when present, holds per-vertex bits tested against mask; when
						// null, every vertex of the group is used.
						if (faceGroup == null || (mask & faceGroup[vertex]) != 0) {
							centerX += vertexX[vertex];
							centerY += vertexY[vertex];
							centerZ += vertexZ[vertex];
							count++;
						}
					}
				}
			}
			// The center is the mean of the selected vertices plus the offset; with none selected
			// it is the offset alone and centerDirty keeps its previous value.
			if (count > 0) {
				centerX = centerX / count + x;
				centerY = centerY / count + y;
				centerZ = centerZ / count + z;
				centerDirty = true;
			} else {
				centerX = x;
				centerY = y;
				centerZ = z;
			}
		} else if (type == 1) {
			// With a matrix, the offset is first rotated by the matrix rows, then scaled by 16
			// like the vertices.
			if (matrix != null) {
				// Values are 1.14 fixed point with 16384 meaning 1.0; adding 8192 before the shift
				// rounds to nearest, e.g. 3 * 16384 + 8192 >> 14 gives 3.
				int rotatedX = (x * matrix[0] + y * matrix[1] + z * matrix[2] + 8192 >> 14);
				int rotatedY = (x * matrix[3] + y * matrix[4] + z * matrix[5] + 8192 >> 14);
				int rotatedZ = (x * matrix[6] + y * matrix[7] + z * matrix[8] + 8192 >> 14);
				x = rotatedX;
				y = rotatedY;
				z = rotatedZ;
			}
			x <<= 4;
			y <<= 4;
			z <<= 4;
			if (!scaled) {
				for (int vertex = 0; vertex < vertexCount; vertex++) {
					vertexX[vertex] <<= 4;
					vertexY[vertex] <<= 4;
					vertexZ[vertex] <<= 4;
				}
				scaled = true;
			}
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < vertexGroups.length) {
					int[] vertices = vertexGroups[group];
					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						if (faceGroup == null || (mask & faceGroup[vertex]) != 0) {
							vertexX[vertex] += x;
							vertexY[vertex] += y;
							vertexZ[vertex] += z;
						}
					}
				}
			}
		} else if (type == 2) {
			if (matrix != null) {
				if (!scaled) {
					for (int vertex = 0; vertex < vertexCount; vertex++) {
						vertexX[vertex] <<= 4;
						vertexY[vertex] <<= 4;
						vertexZ[vertex] <<= 4;
					}
					scaled = true;
				}
				int translateX = matrix[9] << 4;
				int translateY = matrix[10] << 4;
				int translateZ = matrix[11] << 4;
				int pivotX = matrix[12] << 4;
				int pivotY = matrix[13] << 4;
				int pivotZ = matrix[14] << 4;
				// The center from type 0 is still in the untransformed frame; it is mapped once
				// through the transposed matrix plus the pivot, then the flag is cleared so later
				// patches reuse it.
				if (centerDirty) {
					int newX = (centerX * matrix[0] + centerY * matrix[3] + centerZ * matrix[6] + 8192 >> 14);
					int newY = (centerX * matrix[1] + centerY * matrix[4] + centerZ * matrix[7] + 8192 >> 14);
					int newZ = (centerX * matrix[2] + centerY * matrix[5] + centerZ * matrix[8] + 8192 >> 14);
					newX += pivotX;
					newY += pivotY;
					newZ += pivotZ;
					centerX = newX;
					centerY = newY;
					centerZ = newZ;
					centerDirty = false;
				}
				int[] rotation = new int[9];
				// The angles index the tables directly, so x, y and z must already be valid table
				// indices.
				int cosX = TrigTable.cosine[x];
				int sinX = TrigTable.sine[x];
				int cosY = TrigTable.cosine[y];
				int sinY = TrigTable.sine[y];
				int cosZ = TrigTable.cosine[z];
				int sinZ = TrigTable.sine[z];
				int sinXcosZ = sinX * cosZ + 8192 >> 14;
				int sinXsinZ = sinX * sinZ + 8192 >> 14;
				rotation[0] = cosY * cosZ + sinY * sinXsinZ + 8192 >> 14;
				rotation[1] = -cosY * sinZ + sinY * sinXcosZ + 8192 >> 14;
				rotation[2] = sinY * cosX + 8192 >> 14;
				rotation[3] = cosX * sinZ + 8192 >> 14;
				rotation[4] = cosX * cosZ + 8192 >> 14;
				rotation[5] = -sinX;
				rotation[6] = -sinY * cosZ + cosY * sinXsinZ + 8192 >> 14;
				rotation[7] = sinY * sinZ + cosY * sinXcosZ + 8192 >> 14;
				rotation[8] = cosY * cosX + 8192 >> 14;
				// origin is center minus rotation * center, which keeps vertices at the center
				// fixed; the rotated pivot is added to it next.
				int originX = (rotation[0] * -centerX + rotation[1] * -centerY
						+ rotation[2] * -centerZ + 8192) >> 14;
				int originY = (rotation[3] * -centerX + rotation[4] * -centerY
						+ rotation[5] * -centerZ + 8192) >> 14;
				int originZ = (rotation[6] * -centerX + rotation[7] * -centerY
						+ rotation[8] * -centerZ + 8192) >> 14;
				originX += centerX;
				originY += centerY;
				originZ += centerZ;
				int[] combined = new int[9];
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;
						for (int k = 0; k < 3; k++) {
							sum += (rotation[row * 3 + k]
									* matrix[col * 3 + k]);
						}
						combined[row * 3 + col] = sum + 8192 >> 14;
					}
				}
				int offsetX = (rotation[0] * pivotX + rotation[1] * pivotY
						+ rotation[2] * pivotZ + 8192) >> 14;
				int offsetY = (rotation[3] * pivotX + rotation[4] * pivotY
						+ rotation[5] * pivotZ + 8192) >> 14;
				int offsetZ = (rotation[6] * pivotX + rotation[7] * pivotY
						+ rotation[8] * pivotZ + 8192) >> 14;
				offsetX += originX;
				offsetY += originY;
				offsetZ += originZ;
				// transform ends up as matrix * rotation * transpose(matrix), so the Euler
				// rotation acts in the frame that matrix describes.
				int[] transform = new int[9];
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;
						for (int k = 0; k < 3; k++) {
							sum += (matrix[row * 3 + k]
									* combined[col + k * 3]);
						}
						transform[row * 3 + col] = sum + 8192 >> 14;
					}
				}
				int finalX = (matrix[0] * offsetX + matrix[1] * offsetY
						+ matrix[2] * offsetZ + 8192) >> 14;
				int finalY = (matrix[3] * offsetX + matrix[4] * offsetY
						+ matrix[5] * offsetZ + 8192) >> 14;
				int finalZ = (matrix[6] * offsetX + matrix[7] * offsetY
						+ matrix[8] * offsetZ + 8192) >> 14;
				finalX += translateX;
				finalY += translateY;
				finalZ += translateZ;
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < vertexGroups.length) {
						int[] vertices = vertexGroups[group];
						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (faceGroup == null
									|| (faceGroup[vertex] & mask) != 0) {
								int newX = (transform[0] * vertexX[vertex]
										+ transform[1] * vertexY[vertex]
										+ transform[2] * vertexZ[vertex] + 8192) >> 14;
								int newY = (transform[3] * vertexX[vertex]
										+ transform[4] * vertexY[vertex]
										+ transform[5] * vertexZ[vertex] + 8192) >> 14;
								int newZ = (transform[6] * vertexX[vertex]
										+ transform[7] * vertexY[vertex]
										+ transform[8] * vertexZ[vertex] + 8192) >> 14;
								newX += finalX;
								newY += finalY;
								newZ += finalZ;
								vertexX[vertex] = newX;
								vertexY[vertex] = newY;
								vertexZ[vertex] = newZ;
							}
						}
					}
				}
			} else {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < vertexGroups.length) {
						int[] vertices = vertexGroups[group];
						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (faceGroup == null
									|| (faceGroup[vertex] & mask) != 0) {
								vertexX[vertex] -= centerX;
								vertexY[vertex] -= centerY;
								vertexZ[vertex] -= centerZ;
								// Rotation is about the center in the order z, x, y, and a zero
								// angle skips its axis; rounding adds 16383 rather than 8192.
								if (z != 0) {
									int sin = TrigTable.sine[z];
									int cos = TrigTable.cosine[z];
									int newX = (vertexY[vertex] * sin
											+ vertexX[vertex] * cos + 16383) >> 14;
									vertexY[vertex] = (vertexY[vertex] * cos
											- vertexX[vertex] * sin
											+ 16383) >> 14;
									vertexX[vertex] = newX;
								}
								if (x != 0) {
									int sin = TrigTable.sine[x];
									int cos = TrigTable.cosine[x];
									int newY = (vertexY[vertex] * cos
											- vertexZ[vertex] * sin
											+ 16383) >> 14;
									vertexZ[vertex] = (vertexY[vertex] * sin
											+ vertexZ[vertex] * cos
											+ 16383) >> 14;
									vertexY[vertex] = newY;
								}
								if (y != 0) {
									int sin = TrigTable.sine[y];
									int cos = TrigTable.cosine[y];
									int newX = (vertexZ[vertex] * sin
											+ vertexX[vertex] * cos
											+ 16383) >> 14;
									vertexZ[vertex] = (vertexZ[vertex] * cos
											- vertexX[vertex] * sin
											+ 16383) >> 14;
									vertexX[vertex] = newX;
								}
								vertexX[vertex] += centerX;
								vertexY[vertex] += centerY;
								vertexZ[vertex] += centerZ;
							}
						}
					}
				}
			}
		} else if (type == 3) {
			if (matrix != null) {
				if (!scaled) {
					for (int vertex = 0; vertex < vertexCount; vertex++) {
						vertexX[vertex] <<= 4;
						vertexY[vertex] <<= 4;
						vertexZ[vertex] <<= 4;
					}
					scaled = true;
				}
				int translateX = matrix[9] << 4;
				int translateY = matrix[10] << 4;
				int translateZ = matrix[11] << 4;
				int pivotX = matrix[12] << 4;
				int pivotY = matrix[13] << 4;
				int pivotZ = matrix[14] << 4;
				if (centerDirty) {
					int newX = (centerX * matrix[0] + centerY * matrix[3] + centerZ * matrix[6] + 8192 >> 14);
					int newY = (centerX * matrix[1] + centerY * matrix[4] + centerZ * matrix[7] + 8192 >> 14);
					int newZ = (centerX * matrix[2] + centerY * matrix[5] + centerZ * matrix[8] + 8192 >> 14);
					newX += pivotX;
					newY += pivotY;
					newZ += pivotZ;
					centerX = newX;
					centerY = newY;
					centerZ = newZ;
					centerDirty = false;
				}
				// Shifting left 15 then right 7 multiplies by 256 and gives a 1.14 fixed-point
				// factor, e.g. 64 becomes 16384, which is 1.0.
				int scaleX = x << 15 >> 7;
				int scaleY = y << 15 >> 7;
				int scaleZ = z << 15 >> 7;
				int originX = scaleX * -centerX + 8192 >> 14;
				int originY = scaleY * -centerY + 8192 >> 14;
				int originZ = scaleZ * -centerZ + 8192 >> 14;
				originX += centerX;
				originY += centerY;
				originZ += centerZ;
				int[] scaling = new int[9];
				scaling[0] = scaleX * matrix[0] + 8192 >> 14;
				scaling[1] = scaleX * matrix[3] + 8192 >> 14;
				scaling[2] = scaleX * matrix[6] + 8192 >> 14;
				scaling[3] = scaleY * matrix[1] + 8192 >> 14;
				scaling[4] = scaleY * matrix[4] + 8192 >> 14;
				scaling[5] = scaleY * matrix[7] + 8192 >> 14;
				scaling[6] = scaleZ * matrix[2] + 8192 >> 14;
				scaling[7] = scaleZ * matrix[5] + 8192 >> 14;
				scaling[8] = scaleZ * matrix[8] + 8192 >> 14;
				int offsetX = scaleX * pivotX + 8192 >> 14;
				int offsetY = scaleY * pivotY + 8192 >> 14;
				int offsetZ = scaleZ * pivotZ + 8192 >> 14;
				offsetX += originX;
				offsetY += originY;
				offsetZ += originZ;
				// As with rotation, transform is matrix * scale * transpose(matrix).
				int[] transform = new int[9];
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;
						for (int k = 0; k < 3; k++) {
							sum += (matrix[row * 3 + k]
									* scaling[col + k * 3]);
						}
						transform[row * 3 + col] = sum + 8192 >> 14;
					}
				}
				int finalX = (matrix[0] * offsetX + matrix[1] * offsetY
						+ matrix[2] * offsetZ + 8192) >> 14;
				int finalY = (matrix[3] * offsetX + matrix[4] * offsetY
						+ matrix[5] * offsetZ + 8192) >> 14;
				int finalZ = (matrix[6] * offsetX + matrix[7] * offsetY
						+ matrix[8] * offsetZ + 8192) >> 14;
				finalX += translateX;
				finalY += translateY;
				finalZ += translateZ;
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < vertexGroups.length) {
						int[] vertices = vertexGroups[group];
						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (faceGroup == null
									|| (faceGroup[vertex] & mask) != 0) {
								int newX = (transform[0] * vertexX[vertex]
										+ transform[1] * vertexY[vertex]
										+ transform[2] * vertexZ[vertex] + 8192) >> 14;
								int newY = (transform[3] * vertexX[vertex]
										+ transform[4] * vertexY[vertex]
										+ transform[5] * vertexZ[vertex] + 8192) >> 14;
								int newZ = (transform[6] * vertexX[vertex]
										+ transform[7] * vertexY[vertex]
										+ transform[8] * vertexZ[vertex] + 8192) >> 14;
								newX += finalX;
								newY += finalY;
								newZ += finalZ;
								vertexX[vertex] = newX;
								vertexY[vertex] = newY;
								vertexZ[vertex] = newZ;
							}
						}
					}
				}
			} else {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < vertexGroups.length) {
						int[] vertices = vertexGroups[group];
						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (faceGroup == null
									|| (faceGroup[vertex] & mask) != 0) {
								vertexX[vertex] -= centerX;
								vertexY[vertex] -= centerY;
								vertexZ[vertex] -= centerZ;
								// Here 128 leaves a coordinate unchanged and 256 doubles it;
								// integer division truncates toward zero.
								vertexX[vertex] = (vertexX[vertex] * x
										/ 128);
								vertexY[vertex] = (vertexY[vertex] * y
										/ 128);
								vertexZ[vertex] = (vertexZ[vertex] * z
										/ 128);
								vertexX[vertex] += centerX;
								vertexY[vertex] += centerY;
								vertexZ[vertex] += centerZ;
							}
						}
					}
				}
			}
		} else if (type == 5) {
			if (faceGroups != null && faceAlpha2 != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < faceGroups.length) {
						int[] faces = faceGroups[group];
						for (int j = 0; j < faces.length; j++) {
							int face = faces[j];
							if (faceFlags == null
									|| (faceFlags[face] & mask) != 0) {
								// Each unit of x changes alpha by 8, clamped to 0..255, e.g. 250 +
								// 2 * 8 gives 255.
								int alpha = (faceAlpha2[face] & 0xff)
										+ x * 8;
								if (alpha < 0) {
									alpha = 0;
								} else if (alpha > 255) {
									alpha = 255;
								}
								faceAlpha2[face] = (byte) alpha;
							}
						}
					}
				}
				if (anchorPoints != null) {
					for (int i = 0; i < anchorCount; i++) {
						VertexRef anchor = anchorPoints[i];
						Transform2 sprite = anchorSprites[i];
						// The sprite key keeps its low 24 bits and takes 255 minus the face alpha
						// as its top byte.
						sprite.key = (sprite.key & 16777215
								| ((255 - (faceAlpha2[anchor.index] & 0xff)) << 24));
					}
				}
			}
		} else if (type == 7) {
			if (faceGroups != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < faceGroups.length) {
						int[] faces = faceGroups[group];
						for (int j = 0; j < faces.length; j++) {
							int face = faces[j];
							if (faceFlags == null
									|| (faceFlags[face] & mask) != 0) {
								// A color packs 6 bits of hue, 3 of saturation and 7 of lightness;
								// hue wraps, e.g. 62 + 5 gives 3, while the other two clamp.
								int color = faceColor[face] & 0xffff;
								int hue = color >> 10 & 0x3f;
								int saturation = color >> 7 & 0x7;
								int lightness = color & 0x7f;
								hue = hue + x & 0x3f;
								saturation += y;
								if (saturation < 0) {
									saturation = 0;
								} else if (saturation > 7) {
									saturation = 7;
								}
								lightness += z;
								if (lightness < 0) {
									lightness = 0;
								} else if (lightness > 127) {
									lightness = 127;
								}
								faceColor[face] = (short) (hue << 10
										| saturation << 7 | lightness);
							}
						}
						// Set for every in-range group, even one that is empty or whose faces all
						// fail the mask.
						dirty = true;
					}
				}
				if (anchorPoints != null) {
					for (int i = 0; i < anchorCount; i++) {
						VertexRef anchor = anchorPoints[i];
						Transform2 sprite = anchorSprites[i];
						// The sprite keeps its top byte and takes the face color's RGB from the
						// palette as its low 24 bits.
						sprite.key = (sprite.key & ~0xffffff
								| (HslPalette.rgb[HslColor.adjust(
										(faceColor[anchor.index] & 0xffff), 0) & 0xffff] & 0xffffff));
					}
				}
			}
		} else if (type == 8) {
			if (animFrames != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < animFrames.length) {
						int[] sprites = animFrames[group];
						for (int j = 0; j < sprites.length; j++) {
							// animFrames entries index anchorSprites, so anchorSprites must be set
							// whenever animFrames is.
							Transform2 sprite = (anchorSprites[sprites[j]]);
							sprite.offsetX += x;
							sprite.offsetY += y;
						}
					}
				}
			}
		} else if (type == 10) {
			if (animFrames != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < animFrames.length) {
						int[] sprites = animFrames[group];
						for (int j = 0; j < sprites.length; j++) {
							Transform2 sprite = (anchorSprites[sprites[j]]);
							// 128 leaves the scale unchanged, as in the vertex scale without a
							// matrix.
							sprite.scaleX = sprite.scaleX * x / 128.0F;
							sprite.scaleY = sprite.scaleY * y / 128.0F;
						}
					}
				}
			}
		} else if (type == 9 && animFrames != null) {
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < animFrames.length) {
					int[] sprites = animFrames[group];
					for (int j = 0; j < sprites.length; j++) {
						Transform2 sprite = (anchorSprites[sprites[j]]);
						// Rotation wraps into 0..16383, e.g. 16380 + 10 gives 6.
						sprite.rotation = sprite.rotation + x & 0x3fff;
					}
				}
			}
		}
	}

	final void drawFaces(boolean first, boolean second, boolean third, boolean fourth, boolean fifth) {
		if (anchorPoints != null) {
			for (int i = 0; i < anchorCount; i++) {
				VertexRef anchor = anchorPoints[i];
				// Each anchored face index is mapped to its slot in anchorPoints before any face
				// is drawn.
				anchorIndex[anchor.index] = i;
			}
		}
		if (visible || anchorPoints != null) {
			if ((flags & 0x100) != 0 || origIndices == null) {
				// Translucent or labelled faces are drawn after the rest, by priority when one is set
				for (int i = 0; i < faceCount; i++) {
					if (!hasFaceAlpha(i) && !hasLabel(i)) {
						drawFace(first, second, third, i, fourth,
								fifth);
					}
				}
				if (data == null) {
					for (int i = 0; i < faceCount; i++) {
						if (hasFaceAlpha(i) || hasLabel(i)) {
							drawFace(first, second, third, i, fourth,
									fifth);
						}
					}
				} else {
					// Only priorities 0 to 11 are drawn here; a translucent or labelled face with
					// any other priority is not drawn.
					for (int priority = 0; priority < 12; priority++) {
						for (int face = 0; face < faceCount; face++) {
							if (data[face] == priority
									&& (hasFaceAlpha(face) || hasLabel(face))) {
								drawFace(first, second, third, face,
										fourth, fifth);
							}
						}
					}
				}
			} else {
				// origIndices gives the draw order when flag 0x100 is clear.
				for (int i = 0; i < faceCount; i++) {
					drawFace(first, second, third, origIndices[i],
							fourth, fifth);
				}
			}
		} else {
			// Neither visible nor anchored: all faces draw in stored order with no separation.
			for (int i = 0; i < faceCount; i++) {
				drawFace(first, second, third, i, fourth, fifth);
			}
		}
	}

	private final void ensureLoaded() {
		// Normals are computed only while animState is 0 and bones is null.
		if (animState == 0 && bones == null) {
			// The lock is taken only when the engine has more than one layer; a single layer
			// computes normals without it.
			if (engine.layerCount > 1) {
				synchronized (this) {
					computeVertexNormals();
				}
			} else {
				computeVertexNormals();
			}
		}
	}

	@Override
	public final InterpreterOps mergeState(InterpreterOps other) {
		// Always returns null; no state is merged.
		return null;
	}

	@Override
	public final int getBrightness() {
		return animTime;
	}

	@Override
	public final void setGroup(int i) {
		// Only models with flag 0x2000 accept a group; resetting animState to 0 reopens the
		// condition that ensureLoaded checks.
		if ((flags & 0x2000) != 8192) {
			throw new IllegalStateException();
		}
		frame = i;
		animState = 0;
	}

	@Override
	public final int getBufferSize() {
		// getBufferSize, getMaxLevel and getStride all return the same lazily computed
		// boundRadius.
		if (!boundsComputed) {
			computeBounds();
		}
		return boundRadius;
	}

	@Override
	public final int getMaxLevel() {
		if (!boundsComputed) {
			computeBounds();
		}
		return boundRadius;
	}

	@Override
	public final int getStride() {
		if (!boundsComputed) {
			computeBounds();
		}
		return boundRadius;
	}

	@Override
	public final int getOffsetX() {
		if (!boundsComputed) {
			computeBounds();
		}
		return minX;
	}

	int animState;
	short minX;
	int[] boxY;
	int[] colorA;

	boolean boundsComputed;
	short boundRadius;
	int[] anchorIndex;
}
