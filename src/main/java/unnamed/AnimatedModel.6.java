package unnamed;

/**
 * A mesh whose vertices, faces and attached billboards are edited in place by whole-model
 * transforms (transform and applyTransform) and per-group transforms (setBoneAngles).
 */
public class AnimatedModel extends Renderer2 {

	boolean dirty;
	Viewport consumer;
	Viewport pendingState;
	Rasterizer store;
	static int MAGIC_SEED = 618520;
	int flags;
	static int defaultMode = 4;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	int faceCount;
	short[] faceA;
	short[] faceB;
	short[] faceC;
	static int defaultScale = 1;
	RenderEngine engine;
	byte[] faceAlpha2;
	short[] faceColor;
	int[][] vertexGroups;
	int[][] faceGroups;
	boolean scaled;
	int centerZ;
	int centerX;
	int centerY;
	float[] screenX;
	int anchorCount;
	FaceAnchor[] anchorPoints;
	Billboard[] anchorSprites;
	int[][] animFrames;
	int vertexCount;
	int[] colorC;
	float[] screenY;
	int[] anchorIndex;

	@Override
	final void transform(int mode, int x, int y, int z) {
		if (mode == 0) {
			int count = 0;
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;
			for (int index = 0; index < this.vertexCount; ++index) {
				this.centerX += this.vertexX[index];
				this.centerY += this.vertexY[index];
				this.centerZ += this.vertexZ[index];
				++count;
			}
			if (count > 0) {
				this.centerX = this.centerX / count + x;
				this.centerY = this.centerY / count + y;
				this.centerZ = this.centerZ / count + z;
			} else {
				this.centerX = x;
				this.centerY = y;
				this.centerZ = z;
			}
			return;
		}
		if (mode == 1) {
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] += x;
				this.vertexY[index] += y;
				this.vertexZ[index] += z;
			}
			return;
		}
		if (mode == 2) {
			// fixed-point rotation around the center: z axis, then x axis, then y axis
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] -= this.centerX;
				this.vertexY[index] -= this.centerY;
				this.vertexZ[index] -= this.centerZ;
				if (z != 0) {
					int sin = MathTables.sine[z];
					int cos = MathTables.cosine[z];
					// Sine and cosine table entries are scaled by 16384, so each product is
					// shifted right by 14. Adding 16383 first rounds up: a product of 16385 gives
					// 2 rather than 1. The new X is held in tmp so the Y line below still reads
					// the old X.
					int tmp = this.vertexY[index] * sin + this.vertexX[index] * cos + 16383 >> 14;
					this.vertexY[index] = this.vertexY[index] * cos - this.vertexX[index] * sin + 16383 >> 14;
					this.vertexX[index] = tmp;
				}
				if (x != 0) {
					int sin = MathTables.sine[x];
					int cos = MathTables.cosine[x];
					int tmp = this.vertexY[index] * cos - this.vertexZ[index] * sin + 16383 >> 14;
					this.vertexZ[index] = this.vertexY[index] * sin + this.vertexZ[index] * cos + 16383 >> 14;
					this.vertexY[index] = tmp;
				}
				if (y != 0) {
					int sin = MathTables.sine[y];
					int cos = MathTables.cosine[y];
					int tmp = this.vertexZ[index] * sin + this.vertexX[index] * cos + 16383 >> 14;
					this.vertexZ[index] = this.vertexZ[index] * cos - this.vertexX[index] * sin + 16383 >> 14;
					this.vertexX[index] = tmp;
				}
				this.vertexX[index] += this.centerX;
				this.vertexY[index] += this.centerY;
				this.vertexZ[index] += this.centerZ;
			}
			return;
		}
		if (mode == 3) {
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] -= this.centerX;
				this.vertexY[index] -= this.centerY;
				this.vertexZ[index] -= this.centerZ;
				this.vertexX[index] = this.vertexX[index] * x / 128;
				this.vertexY[index] = this.vertexY[index] * y / 128;
				this.vertexZ[index] = this.vertexZ[index] * z / 128;
				this.vertexX[index] += this.centerX;
				this.vertexY[index] += this.centerY;
				this.vertexZ[index] += this.centerZ;
			}
			return;
		}
		if (mode == 5) {
			int index = 0;

			while (index < this.faceCount) {
				// faceAlpha2 must be non-null here, since this path does not check it as
				// setBoneAngles does.
				int alpha = (this.faceAlpha2[index] & 255) + x * 8;
				if (alpha < 0) {
					alpha = 0;
				} else if (alpha > 255) {
					alpha = 255;
				}

				this.faceAlpha2[index] = (byte) alpha;
				++index;
			}

			if (this.anchorPoints != null) {
				for (index = 0; index < this.anchorCount; ++index) {
					FaceAnchor anchor = this.anchorPoints[index];
					Billboard inst = this.anchorSprites[index];
					inst.color = inst.color & 16777215 | 255 - (this.faceAlpha2[anchor.faceIndex] & 255) << 24;
				}
			}
			return;
		}
		if (mode == 7) {
			for (int index = 0; index < this.faceCount; ++index) {
				// Masking with 0xffff reads the short as unsigned so the hue bits are not
				// sign-extended.
				int faceColor = this.faceColor[index] & '\uffff';
				int hue = faceColor >> 10 & 63;
				int sat = faceColor >> 7 & 7;
				int light = faceColor & 127;
				hue = hue + x & 63;
				sat += y;
				if (sat < 0) {
					sat = 0;
				} else if (sat > 7) {
					sat = 7;
				}
				light += z;
				if (light < 0) {
					light = 0;
				} else if (light > 127) {
					light = 127;
				}

				this.faceColor[index] = (short) (hue << 10 | sat << 7 | light);
			}
			this.dirty = true;
			if (this.anchorPoints != null) {
				for (int index = 0; index < this.anchorCount; ++index) {
					FaceAnchor anchor = this.anchorPoints[index];
					Billboard inst = this.anchorSprites[index];
					inst.color = inst.color & -16777216 | Palette.intStackA[ColorUtil.adjustLightness(this.faceColor[anchor.faceIndex] & '\uffff', 0) & '\uffff'] & 16777215;
				}
			}
			return;
		}
		if (mode == 8) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Billboard inst = this.anchorSprites[index];
				inst.offsetX += x;
				inst.offsetY += y;
			}
			return;
		}
		if (mode == 10) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Billboard inst = this.anchorSprites[index];
				inst.scaleX = inst.scaleX * x / 128.0f;
				inst.scaleY = inst.scaleY * y / 128.0f;
			}
			return;
		}
		if (mode == 9) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Billboard inst = this.anchorSprites[index];
				inst.rotation = inst.rotation + x & 16383;
			}
		}
	}

	@Override
	public final void render(AffineMatrix matrix_a, RenderState2 state, int renderFlags) {
		this.setMesh(matrix_a, state, renderFlags);
	}

	@Override
	final void setBoneAngles(int mode, int[] group_ids, int a, int b, int c, int op_mode, boolean translate_op) {
		int count = group_ids.length;
		int index1;
		if (mode == 0) {
			// Offsets are shifted by 4 to match the scaled vertices, so an offset of 3 is added as
			// 48.
			int a_offset = a << 4;
			int b_offset = b << 4;
			int c_offset = c << 4;
			if (!this.scaled) {
				// vertices get 4 extra fractional bits before the first group transform
				for (index1 = 0; index1 < this.vertexCount; ++index1) {
					this.vertexX[index1] <<= 4;
					this.vertexY[index1] <<= 4;
					this.vertexZ[index1] <<= 4;
				}

				this.scaled = true;
			}

			int index2 = 0;
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;
			// Group ids past the end of vertexGroups are skipped, but a negative id would throw. A
			// vertex listed in more than one group is summed once per group, which pulls the
			// center toward it.
			for (index1 = 0; index1 < count; ++index1) {
				int gid = group_ids[index1];
				if (gid < this.vertexGroups.length) {
					int[] vg = this.vertexGroups[gid];
					for (int i = 0; i < vg.length; ++i) {
						int vi = vg[i];
						this.centerX += this.vertexX[vi];
						this.centerY += this.vertexY[vi];
						this.centerZ += this.vertexZ[vi];
						++index2;
					}
				}
			}
			// If no listed group has any vertex, the center is just the offset. The sums are plain
			// ints, so very large models can overflow before the division.
			if (index2 > 0) {
				this.centerX = this.centerX / index2 + a_offset;
				this.centerY = this.centerY / index2 + b_offset;
				this.centerZ = this.centerZ / index2 + c_offset;
			} else {
				this.centerX = a_offset;
				this.centerY = b_offset;
				this.centerZ = c_offset;
			}
			return;
		}
		int[] vg;
		if (mode == 1) {
			int a_offset = a << 4;
			int b_offset = b << 4;
			int c_offset = c << 4;
			if (!this.scaled) {
				for (index1 = 0; index1 < this.vertexCount; ++index1) {
					this.vertexX[index1] <<= 4;
					this.vertexY[index1] <<= 4;
					this.vertexZ[index1] <<= 4;
				}

				this.scaled = true;
			}

			// A vertex that belongs to two listed groups is moved twice.
			for (index1 = 0; index1 < count; ++index1) {
				int gid = group_ids[index1];
				if (gid < this.vertexGroups.length) {
					vg = this.vertexGroups[gid];
					for (int i = 0; i < vg.length; ++i) {
						int vi = vg[i];
						this.vertexX[vi] += a_offset;
						this.vertexY[vi] += b_offset;
						this.vertexZ[vi] += c_offset;
					}
				}
			}
			return;
		}
		// Rotation and scaling use the center left by the last mode 0 call and do not scale
		// vertices themselves. A mode 0 call is expected to come first.
		if (mode == 2) {
			for (index1 = 0; index1 < count; ++index1) {
				int index4 = group_ids[index1];
				if (index4 < this.vertexGroups.length) {
					vg = this.vertexGroups[index4];
					// Only bit 0 of op_mode is read here, and it picks the axis order.
					if ((op_mode & 1) == 0) {
						// rotation order: z axis, x axis, y axis
						for (int i = 0; i < vg.length; ++i) {
							int vi = vg[i];
							this.vertexX[vi] -= this.centerX;
							this.vertexY[vi] -= this.centerY;
							this.vertexZ[vi] -= this.centerZ;
							if (c != 0) {
								int sin = MathTables.sine[c];
								int cos = MathTables.cosine[c];
								int tmp = this.vertexY[vi] * sin + this.vertexX[vi] * cos + 16383 >> 14;
								this.vertexY[vi] = this.vertexY[vi] * cos - this.vertexX[vi] * sin + 16383 >> 14;
								this.vertexX[vi] = tmp;
							}
							if (a != 0) {
								int sin = MathTables.sine[a];
								int cos = MathTables.cosine[a];
								int tmp = this.vertexY[vi] * cos - this.vertexZ[vi] * sin + 16383 >> 14;
								this.vertexZ[vi] = this.vertexY[vi] * sin + this.vertexZ[vi] * cos + 16383 >> 14;
								this.vertexY[vi] = tmp;
							}
							if (b != 0) {
								int sin = MathTables.sine[b];
								int cos = MathTables.cosine[b];
								int tmp = this.vertexZ[vi] * sin + this.vertexX[vi] * cos + 16383 >> 14;
								this.vertexZ[vi] = this.vertexZ[vi] * cos - this.vertexX[vi] * sin + 16383 >> 14;
								this.vertexX[vi] = tmp;
							}
							this.vertexX[vi] += this.centerX;
							this.vertexY[vi] += this.centerY;
							this.vertexZ[vi] += this.centerZ;
						}
					} else {
						// rotation order: x axis, z axis, y axis
						for (int i = 0; i < vg.length; ++i) {
							int vi = vg[i];
							this.vertexX[vi] -= this.centerX;
							this.vertexY[vi] -= this.centerY;
							this.vertexZ[vi] -= this.centerZ;
							if (a != 0) {
								int sin = MathTables.sine[a];
								int cos = MathTables.cosine[a];
								int tmp = this.vertexY[vi] * cos - this.vertexZ[vi] * sin + 16383 >> 14;
								this.vertexZ[vi] = this.vertexY[vi] * sin + this.vertexZ[vi] * cos + 16383 >> 14;
								this.vertexY[vi] = tmp;
							}
							if (c != 0) {
								int sin = MathTables.sine[c];
								int cos = MathTables.cosine[c];
								int tmp = this.vertexY[vi] * sin + this.vertexX[vi] * cos + 16383 >> 14;
								this.vertexY[vi] = this.vertexY[vi] * cos - this.vertexX[vi] * sin + 16383 >> 14;
								this.vertexX[vi] = tmp;
							}
							if (b != 0) {
								int sin = MathTables.sine[b];
								int cos = MathTables.cosine[b];
								int tmp = this.vertexZ[vi] * sin + this.vertexX[vi] * cos + 16383 >> 14;
								this.vertexZ[vi] = this.vertexZ[vi] * cos - this.vertexX[vi] * sin + 16383 >> 14;
								this.vertexX[vi] = tmp;
							}
							this.vertexX[vi] += this.centerX;
							this.vertexY[vi] += this.centerY;
							this.vertexZ[vi] += this.centerZ;
						}
					}
				}
			}
			return;
		}
		if (mode == 3) {
			for (index1 = 0; index1 < count; ++index1) {
				int index4 = group_ids[index1];
				if (index4 < this.vertexGroups.length) {
					vg = this.vertexGroups[index4];
					for (int i = 0; i < vg.length; ++i) {
						int vi = vg[i];
						this.vertexX[vi] -= this.centerX;
						this.vertexY[vi] -= this.centerY;
						this.vertexZ[vi] -= this.centerZ;
						// A factor of 128 leaves a coordinate unchanged and 256 doubles it.
						// Integer division truncates toward zero, so repeated small scales lose
						// precision.
						this.vertexX[vi] = this.vertexX[vi] * a / 128;
						this.vertexY[vi] = this.vertexY[vi] * b / 128;
						this.vertexZ[vi] = this.vertexZ[vi] * c / 128;
						this.vertexX[vi] += this.centerX;
						this.vertexY[vi] += this.centerY;
						this.vertexZ[vi] += this.centerZ;
					}
				}
			}
			return;
		}
		if (mode == 5) {
			if (this.faceGroups != null && this.faceAlpha2 != null) {
				int i;
				for (index1 = 0; index1 < count; ++index1) {
					i = group_ids[index1];
					if (i < this.faceGroups.length) {
						vg = this.faceGroups[i];

						for (int face_index = 0; face_index < vg.length; ++face_index) {
							int index5 = vg[face_index];
							// a is applied in steps of 8 and the result is clamped to 0..255; a =
							// 4 adds 32. Face indices in faceGroups must be valid for faceAlpha2.
							int alpha = (this.faceAlpha2[index5] & 255) + a * 8;
							if (alpha < 0) {
								alpha = 0;
							} else if (alpha > 255) {
								alpha = 255;
							}

							this.faceAlpha2[index5] = (byte) alpha;
						}
					}
				}

				if (this.anchorPoints != null) {
					for (i = 0; i < this.anchorCount; ++i) {
						FaceAnchor anchor = this.anchorPoints[i];
						Billboard inst = this.anchorSprites[i];
						// The billboard's top byte becomes 255 minus the face value, so a face
						// value of 0 gives 255 and 255 gives 0. The low 24 colour bits are kept.
						inst.color = inst.color & 16777215 | 255 - (this.faceAlpha2[anchor.faceIndex] & 255) << 24;
					}
				}
			}
			return;
		}
		if (mode == 7) {
			if (this.faceGroups != null) {
				int i;
				for (index1 = 0; index1 < count; ++index1) {
					i = group_ids[index1];
					if (i < this.faceGroups.length) {
						vg = this.faceGroups[i];

						for (int face_index = 0; face_index < vg.length; ++face_index) {
							int index5 = vg[face_index];
							int faceColor = this.faceColor[index5] & '\uffff';
							// The packed colour holds hue in bits 10–15 (0..63), saturation in
							// bits 7–9 (0..7) and lightness in bits 0–6 (0..127).
							int hue = faceColor >> 10 & 63;
							int sat = faceColor >> 7 & 7;
							int light = faceColor & 127;
							// Hue wraps while saturation and lightness clamp, so a hue of 62 plus
							// 5 becomes 3.
							hue = hue + a & 63;
							sat += b;
							if (sat < 0) {
								sat = 0;
							} else if (sat > 7) {
								sat = 7;
							}

							light += c;
							if (light < 0) {
								light = 0;
							} else if (light > 127) {
								light = 127;
							}

							this.faceColor[index5] = (short) (hue << 10 | sat << 7 | light);
						}

						// dirty is set only when at least one listed group is within range.
						this.dirty = true;
					}
				}

				if (this.anchorPoints != null) {
					for (i = 0; i < this.anchorCount; ++i) {
						FaceAnchor anchor = this.anchorPoints[i];
						Billboard inst = this.anchorSprites[i];
						// This keeps the billboard's top byte and replaces only its low 24 bits
						// with the palette entry for the recoloured face.
						inst.color = inst.color & -16777216 | Palette.intStackA[ColorUtil.adjustLightness(this.faceColor[anchor.faceIndex] & '\uffff', 0) & '\uffff'] & 16777215;
					}
				}
			}
			return;
		}
		if (mode == 8) {
			if (this.animFrames != null) {
				int i;
				for (index1 = 0; index1 < count; ++index1) {
					i = group_ids[index1];
					if (i < this.animFrames.length) {
						vg = this.animFrames[i];

						for (int frame_index = 0; frame_index < vg.length; ++frame_index) {
							// animFrames entries are indices into anchorSprites, not into faces.
							Billboard inst = this.anchorSprites[vg[frame_index]];
							inst.offsetX += a;
							inst.offsetY += b;
						}
					}
				}
			}
		} else if (mode == 10) {
			if (this.animFrames != null) {
				for (index1 = 0; index1 < count; ++index1) {
					int i = group_ids[index1];
					if (i < this.animFrames.length) {
						vg = this.animFrames[i];

						for (int frame_index = 0; frame_index < vg.length; ++frame_index) {
							Billboard inst = this.anchorSprites[vg[frame_index]];
							inst.scaleX = inst.scaleX * a / 128.0f;
							inst.scaleY = inst.scaleY * b / 128.0f;
						}
					}
				}
			}
		} else if (mode == 9) {
			if (this.animFrames != null) {
				for (index1 = 0; index1 < count; ++index1) {
					int i = group_ids[index1];
					if (i < this.animFrames.length) {
						vg = this.animFrames[i];

						for (int frame_index = 0; frame_index < vg.length; ++frame_index) {
							Billboard inst = this.anchorSprites[vg[frame_index]];
							// Rotation wraps modulo 16384, so 16380 plus 10 gives 6.
							inst.rotation = inst.rotation + a & 16383;
						}
					}
				}
			}
		}
	}

	@Override
	final void applyTransform(int mode, int x, int y, int z) {
		if (mode == 0) {
			int count = 0;
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;
			for (int index = 0; index < this.vertexCount; ++index) {
				this.centerX += this.vertexX[index];
				this.centerY += this.vertexY[index];
				this.centerZ += this.vertexZ[index];
				++count;
			}
			if (count > 0) {
				this.centerX = this.centerX / count + x;
				this.centerY = this.centerY / count + y;
				this.centerZ = this.centerZ / count + z;
			} else {
				this.centerX = x;
				this.centerY = y;
				this.centerZ = z;
			}
			return;
		}
		if (mode == 1) {
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] += x;
				this.vertexY[index] += y;
				this.vertexZ[index] += z;
			}
			return;
		}
		if (mode == 2) {
			// fixed-point rotation around the center: z axis, then x axis, then y axis
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] -= this.centerX;
				this.vertexY[index] -= this.centerY;
				this.vertexZ[index] -= this.centerZ;
				if (z != 0) {
					int sin = MathTables.sine[z];
					int cos = MathTables.cosine[z];
					int tmp = this.vertexY[index] * sin + this.vertexX[index] * cos + 16383 >> 14;
					this.vertexY[index] = this.vertexY[index] * cos - this.vertexX[index] * sin + 16383 >> 14;
					this.vertexX[index] = tmp;
				}
				if (x != 0) {
					int sin = MathTables.sine[x];
					int cos = MathTables.cosine[x];
					int tmp = this.vertexY[index] * cos - this.vertexZ[index] * sin + 16383 >> 14;
					this.vertexZ[index] = this.vertexY[index] * sin + this.vertexZ[index] * cos + 16383 >> 14;
					this.vertexY[index] = tmp;
				}
				if (y != 0) {
					int sin = MathTables.sine[y];
					int cos = MathTables.cosine[y];
					int tmp = this.vertexZ[index] * sin + this.vertexX[index] * cos + 16383 >> 14;
					this.vertexZ[index] = this.vertexZ[index] * cos - this.vertexX[index] * sin + 16383 >> 14;
					this.vertexX[index] = tmp;
				}
				this.vertexX[index] += this.centerX;
				this.vertexY[index] += this.centerY;
				this.vertexZ[index] += this.centerZ;
			}
			return;
		}
		if (mode == 3) {
			for (int index = 0; index < this.vertexCount; ++index) {
				this.vertexX[index] -= this.centerX;
				this.vertexY[index] -= this.centerY;
				this.vertexZ[index] -= this.centerZ;
				this.vertexX[index] = this.vertexX[index] * x / 128;
				this.vertexY[index] = this.vertexY[index] * y / 128;
				this.vertexZ[index] = this.vertexZ[index] * z / 128;
				this.vertexX[index] += this.centerX;
				this.vertexY[index] += this.centerY;
				this.vertexZ[index] += this.centerZ;
			}
			return;
		}
		if (mode == 5) {
			int index = 0;

			while (index < this.faceCount) {
				int alpha = (this.faceAlpha2[index] & 255) + x * 8;
				if (alpha < 0) {
					alpha = 0;
				} else if (alpha > 255) {
					alpha = 255;
				}

				this.faceAlpha2[index] = (byte) alpha;
				++index;
			}

			if (this.anchorPoints != null) {
				for (index = 0; index < this.anchorCount; ++index) {
					FaceAnchor anchor = this.anchorPoints[index];
					Billboard inst = this.anchorSprites[index];
					inst.color = inst.color & 16777215 | 255 - (this.faceAlpha2[anchor.faceIndex] & 255) << 24;
				}
			}
			return;
		}
		if (mode == 7) {
			for (int index = 0; index < this.faceCount; ++index) {
				int faceColor = this.faceColor[index] & '\uffff';
				int hue = faceColor >> 10 & 63;
				int sat = faceColor >> 7 & 7;
				int light = faceColor & 127;
				hue = hue + x & 63;
				sat += y;
				if (sat < 0) {
					sat = 0;
				} else if (sat > 7) {
					sat = 7;
				}
				light += z;
				if (light < 0) {
					light = 0;
				} else if (light > 127) {
					light = 127;
				}

				this.faceColor[index] = (short) (hue << 10 | sat << 7 | light);
			}
			this.dirty = true;
			if (this.anchorPoints != null) {
				for (int index = 0; index < this.anchorCount; ++index) {
					FaceAnchor anchor = this.anchorPoints[index];
					Billboard inst = this.anchorSprites[index];
					inst.color = inst.color & -16777216 | Palette.intStackA[ColorUtil.adjustLightness(this.faceColor[anchor.faceIndex] & '\uffff', 0) & '\uffff'] & 16777215;
				}
			}
			return;
		}
		if (mode == 8) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Billboard inst = this.anchorSprites[index];
				inst.offsetX += x;
				inst.offsetY += y;
			}
			return;
		}
		if (mode == 10) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Billboard inst = this.anchorSprites[index];
				inst.scaleX = inst.scaleX * x / 128.0f;
				inst.scaleY = inst.scaleY * y / 128.0f;
			}
			return;
		}
		if (mode == 9) {
			for (int index = 0; index < this.anchorCount; ++index) {
				Billboard inst = this.anchorSprites[index];
				inst.rotation = inst.rotation + x & 16383;
			}
		}
	}

	/**
	 * A model with no faceAlpha2 array reports false for every index. Otherwise index must be in
	 * range.
	 */
	final boolean hasFaceAlpha(int index) {
		if (this.faceAlpha2 == null) {
			return false;
		} else {
			return this.faceAlpha2[index] != 0;
		}
	}

	@Override
	public final void setTransform(int opcode) {
		// Both bits 1 and 4 of flags must be set, or the call throws.
		if ((this.flags & 5) == 5) {
			// Three opcodes go to dedicated methods. Any other value indexes the sine and cosine
			// tables directly, so it must lie within their range.
			if (opcode == 4096) {
				this.rotateQuarter();
			} else if (opcode == 8192) {
				this.negate();
			} else if (opcode == 12288) {
				this.rotateQuarterTurn();
			} else {
				int sin = MathTables.sine[opcode];
				int cos = MathTables.cosine[opcode];
				// This turns X and Z together. Unlike transform, there is no rounding bias, so
				// results floor. Normals are recalculated inside the lock so that readers
				// synchronized on this model do not see rotated vertices with stale normals.
				synchronized (this) {
					for (int index0 = 0; index0 < this.vertexCount; ++index0) {
						int tmp = this.vertexZ[index0] * sin + this.vertexX[index0] * cos >> 14;
						this.vertexZ[index0] = this.vertexZ[index0] * cos - this.vertexX[index0] * sin >> 14;
						this.vertexX[index0] = tmp;
					}
					this.recalculateNormals();
				}
			}
		} else {
			throw new IllegalStateException();
		}
	}

	final void drawFace(boolean aa, boolean drawTransparent, boolean flipX, int index, boolean includeClipped, boolean sortByDistance) {
		// A colorC value of -2 marks a face that is never drawn.
		if (this.colorC[index] == -2) {
		} else {
			int vi0 = this.faceA[index];
			int vi1 = this.faceB[index];
			int vi2 = this.faceC[index];
			float tv0 = this.screenX[vi0];
			float tv1 = this.screenX[vi1];
			float tv2 = this.screenX[vi2];
			// A screen X of -5000 marks a vertex that failed projection. The face is skipped only
			// when includeClipped is set.
			if (includeClipped && (tv0 == -5000.0f || tv1 == -5000.0f || tv2 == -5000.0f)) {
			} else {
				float cpx0 = this.screenY[vi0];
				float cpx1 = this.screenY[vi1];
				float cpx2 = this.screenY[vi2];
				// faces without an anchor are culled unless they face the viewer
				if (this.anchorIndex[index] == -1 && !((tv0 - tv1) * (cpx2 - cpx1) - (cpx0 - cpx1) * (tv2 - tv1) > 0.0f)) {
				} else {
					// Edge clipping is enabled when any vertex lies left of 0 or right of
					// consumer.count. Screen Y is not checked.
					if (!(tv0 < 0.0f) && !(tv1 < 0.0f) && !(tv2 < 0.0f) && !(tv0 > this.consumer.count) && !(tv1 > this.consumer.count) && !(tv2 > this.consumer.count)) {
						this.store.clipEdges = false;
					} else {
						this.store.clipEdges = true;
					}

					if (sortByDistance) {
						int index4 = this.anchorIndex[index];
						// In the distance-sorted path, an anchored face is drawn only when its
						// anchor is not hidden, and its billboard is not drawn here.
						if (index4 == -1 || !this.anchorPoints[index4].hidden) {
							this.drawFace(aa, drawTransparent, flipX, index);
						}
					} else {
						int index4 = this.anchorIndex[index];
						if (index4 != -1) {
							FaceAnchor anchor = this.anchorPoints[index4];
							Billboard inst = this.anchorSprites[index4];
							if (!anchor.hidden) {
								this.drawFace2(aa, drawTransparent, flipX, index);
							}

							// The billboard is drawn even when its anchor is hidden. Only the face
							// itself is suppressed.
							this.engine.drawBillboard(aa, drawTransparent, flipX, inst.x, inst.y, inst.z, inst.width, inst.height, anchor.mask & '\uffff', inst.color, anchor.tintA, anchor.tintB);
						} else {
							this.drawFace2(aa, drawTransparent, flipX, index);
						}
					}
				}
			}
		}
	}
}
