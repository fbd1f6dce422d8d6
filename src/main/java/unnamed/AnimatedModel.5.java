package unnamed;

public class AnimatedModel extends Renderer2 {
	boolean dirty;

	int[] vertexX;

	int[] vertexY;

	int[] vertexZ;

	SoftwareRaster engine;

	byte[] faceAlpha2;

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

	int vertexCount;

	short[] faceGroup;

	// Applies one animation transform to the vertices, faces or sprites of the given groups:
	// 0 sets the pivot, 1 translates, 2 rotates, 3 scales, 5 changes face alpha,
	// 7 shifts face colour, 8 moves, 9 rotates and 10 scales the attached sprites.
	// Vertex coordinates are kept at 4 extra bits of precision once a transform has run.
	@Override
	final void applyRotation(int type, int[] groups, int x, int y, int z,
			boolean flag, int mask, int[] matrix) {
		// groups must not be null. Types 4, 6 and any other value fall through and change nothing.
		int groupCount = groups.length;
		if (type == 0) {
			int offsetX = x << 4;
			int offsetY = y << 4;
			int offsetZ = z << 4;
			// Coordinates are shifted left by 4 only once; the scaled flag stops a second shift,
			// which would multiply them by 16 again. Example: 100 becomes 1600.
			if (!this.scaled) {
				for (int vertex = 0; vertex < this.vertexCount; vertex++) {
					this.vertexX[vertex] <<= 4;
					this.vertexY[vertex] <<= 4;
					this.vertexZ[vertex] <<= 4;
				}

				this.scaled = true;
			}

			int count = 0;
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;

			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				// Group indices at or beyond vertexGroups.length are skipped without error.
				if (group < this.vertexGroups.length) {
					int[] vertices = this.vertexGroups[group];

					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						// A null faceGroup selects every vertex in the group; otherwise only
						// vertices sharing a bit with mask are used.
						if (this.faceGroup == null
								|| (mask & this.faceGroup[vertex]) != 0) {
							this.centerX += this.vertexX[vertex];
							this.centerY += this.vertexY[vertex];
							this.centerZ += this.vertexZ[vertex];
							count++;
						}
					}
				}
			}

			// The pivot is the integer mean of the selected vertices plus the offset. Example:
			// scaled X values 160 and 480 with x = 2 give 320 + 32 = 352. With no vertex selected,
			// the pivot is just the offset and centerDirty is left unchanged.
			if (count > 0) {
				this.centerX = this.centerX / count + offsetX;
				this.centerY = this.centerY / count + offsetY;
				this.centerZ = this.centerZ / count + offsetZ;
				this.centerDirty = true;
				return;
			}

			this.centerX = offsetX;
			this.centerY = offsetY;
			this.centerZ = offsetZ;
			return;
		}

		if (type == 1) {
			if (matrix != null) {
				// Matrix entries are fixed point with 16384 = 1.0. Adding 8192 before >> 14 rounds
				// to nearest, and + binds tighter than >>, so the whole sum is shifted. Example:
				// matrix[0] = 16384 with x = 5 gives (81920 + 8192) >> 14 = 5.
				int transformedX = matrix[0] * x + matrix[1] * y + matrix[2] * z
						+ 8192 >> 14;
				int transformedY = matrix[3] * x + matrix[4] * y + matrix[5] * z
						+ 8192 >> 14;
				int transformedZ = matrix[6] * x + matrix[7] * y + matrix[8] * z
						+ 8192 >> 14;
				x = transformedX;
				y = transformedY;
				z = transformedZ;
			}

			int deltaX = x << 4;
			int deltaY = y << 4;
			int deltaZ = z << 4;
			if (!this.scaled) {
				for (int vertex = 0; vertex < this.vertexCount; vertex++) {
					this.vertexX[vertex] <<= 4;
					this.vertexY[vertex] <<= 4;
					this.vertexZ[vertex] <<= 4;
				}

				this.scaled = true;
			}

			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < this.vertexGroups.length) {
					int[] vertices = this.vertexGroups[group];

					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						if (this.faceGroup == null
								|| (mask & this.faceGroup[vertex]) != 0) {
							this.vertexX[vertex] += deltaX;
							this.vertexY[vertex] += deltaY;
							this.vertexZ[vertex] += deltaZ;
						}
					}
				}
			}
			return;
		}

		if (type == 2) {
			if (matrix != null) {
				if (!this.scaled) {
					for (int vertex = 0; vertex < this.vertexCount; vertex++) {
						this.vertexX[vertex] <<= 4;
						this.vertexY[vertex] <<= 4;
						this.vertexZ[vertex] <<= 4;
					}

					this.scaled = true;
				}

				// The matrix must hold at least 15 entries: 0-8 a 3×3 fixed-point rotation, 9-11
				// an origin and 12-14 a translation. Those last six are in unscaled units and get
				// the same 4-bit shift as the vertices.
				int originX = matrix[9] << 4;
				int originY = matrix[10] << 4;
				int originZ = matrix[11] << 4;
				int translateX = matrix[12] << 4;
				int translateY = matrix[13] << 4;
				int translateZ = matrix[14] << 4;
				// The pivot from type 0 is mapped into the matrix frame by the transpose (columns
				// 0,3,6 / 1,4,7 / 2,5,8) plus the translation. This happens once per pivot because
				// the flag is cleared; repeating it would move the pivot again.
				if (this.centerDirty) {
					int newCenterX = matrix[0] * this.centerX + matrix[3] * this.centerY
							+ matrix[6] * this.centerZ + 8192 >> 14;
					int newCenterY = matrix[1] * this.centerX + matrix[4] * this.centerY
							+ matrix[7] * this.centerZ + 8192 >> 14;
					int newCenterZ = matrix[2] * this.centerX + matrix[5] * this.centerY
							+ matrix[8] * this.centerZ + 8192 >> 14;
					this.centerX = newCenterX + translateX;
					this.centerY = newCenterY + translateY;
					this.centerZ = newCenterZ + translateZ;
					this.centerDirty = false;
				}

				int[] rotation = new int[9];
				// x, y and z are angle indices into TrigTable here, so each must lie within those
				// tables. rotation[5] takes -sinX without the >> 14 step, so table entries are
				// already on the same 1.0 = 16384 scale as the matrix.
				int cosX = TrigTable.cosine[x];
				int sinX = TrigTable.sine[x];
				int cosY = TrigTable.cosine[y];
				int sinY = TrigTable.sine[y];
				int cosZ = TrigTable.cosine[z];
				int sinZ = TrigTable.sine[z];
				int sinXCosZ = sinX * cosZ + 8192 >> 14;
				int sinXSinZ = sinX * sinZ + 8192 >> 14;
				rotation[0] = cosY * cosZ + sinY * sinXSinZ + 8192 >> 14;
				rotation[1] = -cosY * sinZ + sinY * sinXCosZ + 8192 >> 14;
				rotation[2] = sinY * cosX + 8192 >> 14;
				rotation[3] = cosX * sinZ + 8192 >> 14;
				rotation[4] = cosX * cosZ + 8192 >> 14;
				rotation[5] = -sinX;
				rotation[6] = -sinY * cosZ + cosY * sinXSinZ + 8192 >> 14;
				rotation[7] = sinY * sinZ + cosY * sinXCosZ + 8192 >> 14;
				rotation[8] = cosY * cosX + 8192 >> 14;
				// Rotating -center and adding center back makes the rotation turn about the pivot
				// instead of the origin.
				int pivotX = rotation[0] * -this.centerX + rotation[1] * -this.centerY
						+ rotation[2] * -this.centerZ + 8192 >> 14;
				int pivotY = rotation[3] * -this.centerX + rotation[4] * -this.centerY
						+ rotation[5] * -this.centerZ + 8192 >> 14;
				int pivotZ = rotation[6] * -this.centerX + rotation[7] * -this.centerY
						+ rotation[8] * -this.centerZ + 8192 >> 14;
				int pivotOffsetX = pivotX + this.centerX;
				int pivotOffsetY = pivotY + this.centerY;
				int pivotOffsetZ = pivotZ + this.centerZ;
				int[] combined = new int[9];

				// combined[row][col] is row `row` of the rotation dotted with row `col` of the
				// matrix, i.e. rotation × matrixᵀ. The loop below then forms matrix × combined, so
				// the rotation is applied in the frame the matrix describes.
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;

						for (int k = 0; k < 3; k++) {
							sum += rotation[row * 3 + k] * matrix[col * 3 + k];
						}

						combined[row * 3 + col] = sum + 8192 >> 14;
					}
				}

				int rotatedX = rotation[0] * translateX + rotation[1] * translateY
						+ rotation[2] * translateZ + 8192 >> 14;
				int rotatedY = rotation[3] * translateX + rotation[4] * translateY
						+ rotation[5] * translateZ + 8192 >> 14;
				int rotatedZ = rotation[6] * translateX + rotation[7] * translateY
						+ rotation[8] * translateZ + 8192 >> 14;
				int localX = rotatedX + pivotOffsetX;
				int localY = rotatedY + pivotOffsetY;
				int localZ = rotatedZ + pivotOffsetZ;
				int[] result = new int[9];

				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;

						for (int k = 0; k < 3; k++) {
							sum += matrix[row * 3 + k] * combined[col + k * 3];
						}

						result[row * 3 + col] = sum + 8192 >> 14;
					}
				}

				int finalX = matrix[0] * localX + matrix[1] * localY + matrix[2] * localZ
						+ 8192 >> 14;
				int finalY = matrix[3] * localX + matrix[4] * localY + matrix[5] * localZ
						+ 8192 >> 14;
				int finalZ = matrix[6] * localX + matrix[7] * localY + matrix[8] * localZ
						+ 8192 >> 14;
				int shiftX = finalX + originX;
				int shiftY = finalY + originY;
				int shiftZ = finalZ + originZ;

				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.vertexGroups.length) {
						int[] vertices = this.vertexGroups[group];

						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (this.faceGroup == null
									|| (mask & this.faceGroup[vertex]) != 0) {
								int newX = result[0] * this.vertexX[vertex]
										+ result[1] * this.vertexY[vertex]
										+ result[2] * this.vertexZ[vertex]
										+ 8192 >> 14;
								int newY = result[3] * this.vertexX[vertex]
										+ result[4] * this.vertexY[vertex]
										+ result[5] * this.vertexZ[vertex]
										+ 8192 >> 14;
								int newZ = result[6] * this.vertexX[vertex]
										+ result[7] * this.vertexY[vertex]
										+ result[8] * this.vertexZ[vertex]
										+ 8192 >> 14;
								this.vertexX[vertex] = newX + shiftX;
								this.vertexY[vertex] = newY + shiftY;
								this.vertexZ[vertex] = newZ + shiftZ;
							}
						}
					}
				}
				return;
			}

			// Without a matrix the rotation is applied about the pivot in the order Z, X, Y, each
			// axis skipped when its angle is 0. Changing the order changes the result. Rounding
			// here adds 16383, not 8192.
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < this.vertexGroups.length) {
					int[] vertices = this.vertexGroups[group];

					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						if (this.faceGroup == null
								|| (mask & this.faceGroup[vertex]) != 0) {
							this.vertexX[vertex] -= this.centerX;
							this.vertexY[vertex] -= this.centerY;
							this.vertexZ[vertex] -= this.centerZ;
							if (z != 0) {
								int sin = TrigTable.sine[z];
								int cos = TrigTable.cosine[z];
								// The new X is held aside so the Y line still reads the old X; the
								// same pattern is used for the other two axes.
								int rotated = this.vertexY[vertex] * sin
										+ this.vertexX[vertex] * cos + 16383 >> 14;
								this.vertexY[vertex] = this.vertexY[vertex] * cos
										- this.vertexX[vertex] * sin + 16383 >> 14;
								this.vertexX[vertex] = rotated;
							}
							if (x != 0) {
								int sin = TrigTable.sine[x];
								int cos = TrigTable.cosine[x];
								int rotated = this.vertexY[vertex] * cos
										- this.vertexZ[vertex] * sin + 16383 >> 14;
								this.vertexZ[vertex] = this.vertexY[vertex] * sin
										+ this.vertexZ[vertex] * cos + 16383 >> 14;
								this.vertexY[vertex] = rotated;
							}
							if (y != 0) {
								int sin = TrigTable.sine[y];
								int cos = TrigTable.cosine[y];
								int rotated = this.vertexZ[vertex] * sin
										+ this.vertexX[vertex] * cos + 16383 >> 14;
								this.vertexZ[vertex] = this.vertexZ[vertex] * cos
										- this.vertexX[vertex] * sin + 16383 >> 14;
								this.vertexX[vertex] = rotated;
							}
							this.vertexX[vertex] += this.centerX;
							this.vertexY[vertex] += this.centerY;
							this.vertexZ[vertex] += this.centerZ;
						}
					}
				}
			}
			return;
		}

		if (type == 3) {
			if (matrix != null) {
				if (!this.scaled) {
					for (int vertex = 0; vertex < this.vertexCount; vertex++) {
						this.vertexX[vertex] <<= 4;
						this.vertexY[vertex] <<= 4;
						this.vertexZ[vertex] <<= 4;
					}

					this.scaled = true;
				}

				int originX = matrix[9] << 4;
				int originY = matrix[10] << 4;
				int originZ = matrix[11] << 4;
				int translateX = matrix[12] << 4;
				int translateY = matrix[13] << 4;
				int translateZ = matrix[14] << 4;
				if (this.centerDirty) {
					int newCenterX = matrix[0] * this.centerX + matrix[3] * this.centerY
							+ matrix[6] * this.centerZ + 8192 >> 14;
					int newCenterY = matrix[1] * this.centerX + matrix[4] * this.centerY
							+ matrix[7] * this.centerZ + 8192 >> 14;
					int newCenterZ = matrix[2] * this.centerX + matrix[5] * this.centerY
							+ matrix[8] * this.centerZ + 8192 >> 14;
					this.centerX = newCenterX + translateX;
					this.centerY = newCenterY + translateY;
					this.centerZ = newCenterZ + translateZ;
					this.centerDirty = false;
				}

				// x << 15 >> 7 equals x * 256 in 14-bit fixed point, so x = 64 gives 16384 (factor
				// 1.0).
				int scaleX = x << 15 >> 7;
				int scaleY = y << 15 >> 7;
				int scaleZ = z << 15 >> 7;
				int pivotX = scaleX * -this.centerX + 8192 >> 14;
				int pivotY = scaleY * -this.centerY + 8192 >> 14;
				int pivotZ = scaleZ * -this.centerZ + 8192 >> 14;
				int pivotOffsetX = pivotX + this.centerX;
				int pivotOffsetY = pivotY + this.centerY;
				int pivotOffsetZ = pivotZ + this.centerZ;
				int[] scaling = new int[9];
				// scaling is the diagonal scale times the matrix transpose, and result below is
				// matrix × scaling.
				scaling[0] = scaleX * matrix[0] + 8192 >> 14;
				scaling[1] = scaleX * matrix[3] + 8192 >> 14;
				scaling[2] = scaleX * matrix[6] + 8192 >> 14;
				scaling[3] = scaleY * matrix[1] + 8192 >> 14;
				scaling[4] = scaleY * matrix[4] + 8192 >> 14;
				scaling[5] = scaleY * matrix[7] + 8192 >> 14;
				scaling[6] = scaleZ * matrix[2] + 8192 >> 14;
				scaling[7] = scaleZ * matrix[5] + 8192 >> 14;
				scaling[8] = scaleZ * matrix[8] + 8192 >> 14;
				int scaledX = scaleX * translateX + 8192 >> 14;
				int scaledY = scaleY * translateY + 8192 >> 14;
				int scaledZ = scaleZ * translateZ + 8192 >> 14;
				int localX = scaledX + pivotOffsetX;
				int localY = scaledY + pivotOffsetY;
				int localZ = scaledZ + pivotOffsetZ;
				int[] result = new int[9];

				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						int sum = 0;

						for (int k = 0; k < 3; k++) {
							sum += matrix[row * 3 + k] * scaling[col + k * 3];
						}

						result[row * 3 + col] = sum + 8192 >> 14;
					}
				}

				int finalX = matrix[0] * localX + matrix[1] * localY + matrix[2] * localZ
						+ 8192 >> 14;
				int finalY = matrix[3] * localX + matrix[4] * localY + matrix[5] * localZ
						+ 8192 >> 14;
				int finalZ = matrix[6] * localX + matrix[7] * localY + matrix[8] * localZ
						+ 8192 >> 14;
				int shiftX = finalX + originX;
				int shiftY = finalY + originY;
				int shiftZ = finalZ + originZ;

				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.vertexGroups.length) {
						int[] vertices = this.vertexGroups[group];

						for (int j = 0; j < vertices.length; j++) {
							int vertex = vertices[j];
							if (this.faceGroup == null
									|| (mask & this.faceGroup[vertex]) != 0) {
								int newX = result[0] * this.vertexX[vertex]
										+ result[1] * this.vertexY[vertex]
										+ result[2] * this.vertexZ[vertex]
										+ 8192 >> 14;
								int newY = result[3] * this.vertexX[vertex]
										+ result[4] * this.vertexY[vertex]
										+ result[5] * this.vertexZ[vertex]
										+ 8192 >> 14;
								int newZ = result[6] * this.vertexX[vertex]
										+ result[7] * this.vertexY[vertex]
										+ result[8] * this.vertexZ[vertex]
										+ 8192 >> 14;
								this.vertexX[vertex] = newX + shiftX;
								this.vertexY[vertex] = newY + shiftY;
								this.vertexZ[vertex] = newZ + shiftZ;
							}
						}
					}
				}
				return;
			}

			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < this.vertexGroups.length) {
					int[] vertices = this.vertexGroups[group];

					for (int j = 0; j < vertices.length; j++) {
						int vertex = vertices[j];
						if (this.faceGroup == null
								|| (mask & this.faceGroup[vertex]) != 0) {
							this.vertexX[vertex] -= this.centerX;
							this.vertexY[vertex] -= this.centerY;
							this.vertexZ[vertex] -= this.centerZ;
							// The multiplication comes before the division to keep precision, and
							// division truncates toward zero. x = 128 leaves the distance from the
							// pivot unchanged, and x = 64 halves it.
							this.vertexX[vertex] = this.vertexX[vertex] * x / 128;
							this.vertexY[vertex] = this.vertexY[vertex] * y / 128;
							this.vertexZ[vertex] = this.vertexZ[vertex] * z / 128;
							this.vertexX[vertex] += this.centerX;
							this.vertexY[vertex] += this.centerY;
							this.vertexZ[vertex] += this.centerZ;
						}
					}
				}
			}
			return;
		}

		if (type == 5) {
			// Both face groups and face alpha are needed. If either is missing, control leaves the
			// chain and the call changes nothing.
			if (this.faceGroups != null && this.faceAlpha2 != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.faceGroups.length) {
						int[] faces = this.faceGroups[group];

						for (int j = 0; j < faces.length; j++) {
							int face = faces[j];
							if (this.faceFlags == null
									|| (mask & this.faceFlags[face]) != 0) {
								// The byte is read unsigned, raised by x * 8 and clamped to
								// 0..255. Example: 200 with x = 10 gives 280, stored as 255.
								int alpha = (this.faceAlpha2[face] & 0xff) + x * 8;
								if (alpha < 0) {
									alpha = 0;
								} else if (alpha > 255) {
									alpha = 255;
								}

								this.faceAlpha2[face] = (byte) alpha;
							}
						}
					}
				}

				if (this.anchorPoints != null) {
					for (int i = 0; i < this.anchorCount; i++) {
						VertexRef point = this.anchorPoints[i];
						Transform2 sprite = this.anchorSprites[i];
						// The sprite's top byte becomes 255 minus the face alpha and its low 24
						// bits are kept. Example: face alpha 0 yields 0xFF in the top byte.
						sprite.color = sprite.color & 0xffffff
								| 255 - (this.faceAlpha2[point.face] & 0xff) << 24;
					}
				}
				return;
			}
		} else if (type == 7) {
			if (this.faceGroups != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.faceGroups.length) {
						int[] faces = this.faceGroups[group];

						for (int j = 0; j < faces.length; j++) {
							int face = faces[j];
							if (this.faceFlags == null
									|| (mask & this.faceFlags[face]) != 0) {
								// The colour packs 6 bits of hue, 3 of saturation and 7 of
								// lightness. Hue wraps modulo 64, for example 60 + 10 gives 6,
								// while saturation and lightness clamp.
								int hsl = this.faceColor[face] & 0xffff;
								int hue = hsl >> 10 & 0x3f;
								int saturation = hsl >> 7 & 7;
								int lightness = hsl & 0x7f;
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

								this.faceColor[face] = (short) (hue << 10
										| saturation << 7 | lightness);
							}
						}

						// Set for every in-range group, even when the mask matched no face.
						this.dirty = true;
					}
				}

				if (this.anchorPoints != null) {
					for (int i = 0; i < this.anchorCount; i++) {
						VertexRef point = this.anchorPoints[i];
						Transform2 sprite = this.anchorSprites[i];
						// The sprite keeps its top byte and takes its low 24 bits from the table
						// entry selected by the face colour.
						sprite.color = sprite.color
								& ~0xffffff
								| ScriptHandlers.intStackA[MapObjectDef
										.packHsl(
												this.faceColor[point.face] & 0xffff,
												0) & 0xffff] & 0xffffff;
					}
				}
				return;
			}
		} else if (type == 8) {
			if (this.animFrames != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.animFrames.length) {
						int[] sprites = this.animFrames[group];

						for (int j = 0; j < sprites.length; j++) {
							// animFrames entries are indices into anchorSprites.
							Transform2 sprite = this.anchorSprites[sprites[j]];
							sprite.offsetX += x;
							sprite.offsetY += y;
						}
					}
				}
				return;
			}
		} else if (type == 10) {
			if (this.animFrames != null) {
				for (int g = 0; g < groupCount; g++) {
					int group = groups[g];
					if (group < this.animFrames.length) {
						int[] sprites = this.animFrames[group];

						for (int j = 0; j < sprites.length; j++) {
							Transform2 sprite = this.anchorSprites[sprites[j]];
							// Float factor of x / 128, so 128 keeps the current scale.
							sprite.scaleX = sprite.scaleX * x / 128.0F;
							sprite.scaleY = sprite.scaleY * y / 128.0F;
						}
					}
				}
				return;
			}
		} else if (type == 9 && this.animFrames != null) {
			for (int g = 0; g < groupCount; g++) {
				int group = groups[g];
				if (group < this.animFrames.length) {
					int[] sprites = this.animFrames[group];

					for (int j = 0; j < sprites.length; j++) {
						Transform2 sprite = this.anchorSprites[sprites[j]];
						// The angle wraps into 0..16383. Example: 16000 + 500 gives 116.
						sprite.angle = sprite.angle + x & 0x3fff;
					}
				}
			}
			return;
		}
	}

}
