package unnamed;

public class AnimatedModel extends Renderer2 {
	final void drawFace(boolean clippedNear, boolean clippedFar, boolean clippedLeft, int faceIndex) {
		int tex = -1;
		// A -1 entry in faceTextures, or no array at all, means the face is untextured. The &
		// 0xFFFF reads the short as unsigned.
		if(this.faceTextures != null && this.faceTextures[faceIndex] != -1) {
			tex = this.engine.textureManager.getTexture(this.faceTextures[faceIndex] & '\uffff', 0).textureType;
		}

		if(!this.source.paused) {
			short vertexA = this.faceA[faceIndex];
			short vertexB = this.faceB[faceIndex];
			short vertexC = this.faceC[faceIndex];
			Matrix4 perspective = this.engine.projection;
			float y1 = perspective.values[10];
			float z2 = perspective.values[14];
			float w1 = perspective.values[11];
			float z1 = perspective.values[15];
			// This is a shared term for rescaling each vertex depth below through projection
			// entries 10, 11, 14 and 15.
			float nw = w1 * z2 - y1 * z1;
			float fa = (this.screenDepth[vertexA] - this.source.rotation) * this.source.maxSpeed;
			float fb = (this.screenDepth[vertexB] - this.source.rotation) * this.source.maxSpeed;
			float fc = (this.screenDepth[vertexC] - this.source.rotation) * this.source.maxSpeed;
			fa = fa * nw / (w1 * fa - y1);
			fb = fb * nw / (w1 * fb - y1);
			fc = fc * nw / (w1 * fc - y1);
			// Per-vertex fog factors, clamped to [0, 1]
			float fa2 = (fa - this.source.inverseDamping) / this.source.depthRange;
			if(fa2 > 1.0F) {
				fa2 = 1.0F;
			} else if(fa2 < 0.0F) {
				fa2 = 0.0F;
			}

			float fb2 = (fb - this.source.inverseDamping) / this.source.depthRange;
			if(fb2 > 1.0F) {
				fb2 = 1.0F;
			} else if(fb2 < 0.0F) {
				fb2 = 0.0F;
			}

			float fc2 = (fc - this.source.inverseDamping) / this.source.depthRange;
			if(fc2 > 1.0F) {
				fc2 = 1.0F;
			} else if(fc2 < 0.0F) {
				fc2 = 0.0F;
			}

			float fca = fa2 + fb2 + fc2;
			// Each factor is clamped to [0, 1], so a sum of 3 means all three vertices are fully
			// fogged and the face is not drawn at all. A sum of 0 means none is fogged, and the
			// face takes the unfogged path.
			if(!(fca >= 3.0F)) {
				if(fca <= 0.0F) {
					this.drawFaceUnfogged(clippedNear, clippedFar, clippedLeft, faceIndex);
				} else {
					// Without per-face alpha the monitor's alpha is set to 0, so a value from an
					// earlier face does not carry over.
					if(this.faceAlpha2 == null) {
						this.monitor.alpha = 0;
					} else {
						this.monitor.alpha = this.faceAlpha2[faceIndex] & 255;
					}

					if(tex == -1) {
						if(this.colorC[faceIndex] == -1) {
							// intStackA is indexed by the low 16 bits of the packed colour.
							this.monitor.drawShadedTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA], this.screenY[vertexB], this.screenY[vertexC], this.screenX[vertexA], this.screenX[vertexB], this.screenX[vertexC], this.screenDepth[vertexA], this.screenDepth[vertexB], this.screenDepth[vertexC], ObjectDefinition3.interpolate(ScriptHandlers.intStackA[(this.colorA[faceIndex]) & '\uffff'], this.source.activeCount, 255.0F * fa2, -528080657), ObjectDefinition3.interpolate(ScriptHandlers.intStackA[(this.colorA[faceIndex]) & '\uffff'], this.source.activeCount, 255.0F * fb2, -794747300), ObjectDefinition3.interpolate(ScriptHandlers.intStackA[(this.colorA[faceIndex]) & '\uffff'], this.source.activeCount, 255.0F * fc2, 1603189595));
						} else {
							this.monitor.drawShadedTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA], this.screenY[vertexB], this.screenY[vertexC], this.screenX[vertexA], this.screenX[vertexB], this.screenX[vertexC], this.screenDepth[vertexA], this.screenDepth[vertexB], this.screenDepth[vertexC], ObjectDefinition3.interpolate(ScriptHandlers.intStackA[(this.colorA[faceIndex]) & '\uffff'], this.source.activeCount, 255.0F * fa2, 2033179026), ObjectDefinition3.interpolate(ScriptHandlers.intStackA[(this.colorB[faceIndex]) & '\uffff'], this.source.activeCount, 255.0F * fb2, -851580975), ObjectDefinition3.interpolate(ScriptHandlers.intStackA[(this.colorC[faceIndex]) & '\uffff'], this.source.activeCount, 255.0F * fc2, -1739107001));
						}
					} else {
						// By default 0xFF000000 puts 255 in the top byte.
						int alphaBase = -16777216;
						if(this.faceAlpha2 != null) {
							// The subtraction binds before the shift, so a stored value of 64
							// gives (255 - 64) << 24 = 0xBF000000. The stored byte is inverted
							// into the top byte.
							alphaBase = 255 - (this.faceAlpha2[faceIndex] & 255) << 24;
						}

						int packedA;
						// A colorC of -1 marks a flat face, and colorA alone is used for all three
						// vertices.
						if(this.colorC[faceIndex] == -1) {
							packedA = alphaBase | this.colorA[faceIndex] & 16777215;
							this.monitor.drawTexturedTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA], this.screenY[vertexB], this.screenY[vertexC], this.screenX[vertexA], this.screenX[vertexB], this.screenX[vertexC], this.screenDepth[vertexA], this.screenDepth[vertexB], this.screenDepth[vertexC], this.uvScale[vertexA], this.uvScale[vertexB], this.uvScale[vertexC], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1], this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1], this.diffuseTints[faceIndex][2], packedA, packedA, packedA, this.source.activeCount, fa2 * 255.0F, fb2 * 255.0F, fc2 * 255.0F, this.faceTextures[faceIndex] & 4095, tex);
						} else {
							this.monitor.drawTexturedTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA], this.screenY[vertexB], this.screenY[vertexC], this.screenX[vertexA], this.screenX[vertexB], this.screenX[vertexC], this.screenDepth[vertexA], this.screenDepth[vertexB], this.screenDepth[vertexC], this.uvScale[vertexA], this.uvScale[vertexB], this.uvScale[vertexC], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1], this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1], this.diffuseTints[faceIndex][2], alphaBase | this.colorA[faceIndex] & 16777215, alphaBase | this.colorB[faceIndex] & 16777215, alphaBase | this.colorC[faceIndex] & 16777215, this.source.activeCount, fa2 * 255.0F, fb2 * 255.0F, fc2 * 255.0F, this.faceTextures[faceIndex], tex);
						}
					}

				}
			}
		} else {
			// Unlike the branch above, this path never skips a fully fogged face and never falls
			// back to drawFaceUnfogged.
			short vertexA1 = this.faceA[faceIndex];
			short vertexB1 = this.faceB[faceIndex];
			short vertexC1 = this.faceC[faceIndex];
			float fa1 = 0.0F;
			float fb1 = 0.0F;
			float fc1 = 0.0F;
			// While paused, the factor comes from the per-vertex value in faceColors, which is
			// indexed by vertex. It runs from 0 at source.lastIndex to 1 at source.state. Example:
			// lastIndex 100, state 200 and value 150 give (100 - 150) / (100 - 200) = 0.5. Values
			// at or below lastIndex stay 0.
			if(this.faceColors[vertexA1] > this.source.state) {
				fa1 = 1.0F;
			} else if(this.faceColors[vertexA1] > this.source.lastIndex) {
				fa1 = (this.source.lastIndex - this.faceColors[vertexA1]) * 1.0F / (this.source.lastIndex - this.source.state);
			}

			if(this.faceColors[vertexB1] > this.source.state) {
				fb1 = 1.0F;
			} else if(this.faceColors[vertexB1] > this.source.lastIndex) {
				fb1 = (this.source.lastIndex - this.faceColors[vertexB1]) * 1.0F / (this.source.lastIndex - this.source.state);
			}

			if(this.faceColors[vertexC1] > this.source.state) {
				fc1 = 1.0F;
			} else if(this.faceColors[vertexC1] > this.source.lastIndex) {
				fc1 = (this.source.lastIndex - this.faceColors[vertexC1]) * 1.0F / (this.source.lastIndex - this.source.state);
			}

			if(this.faceAlpha2 == null) {
				this.monitor.alpha = 0;
			} else {
				this.monitor.alpha = this.faceAlpha2[faceIndex] & 255;
			}

			if(tex == -1) {
				if(this.colorC[faceIndex] == -1) {
					this.monitor.drawShadedTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA1], this.screenY[vertexB1], this.screenY[vertexC1], this.screenX[vertexA1], this.screenX[vertexB1], this.screenX[vertexC1], this.screenDepth[vertexA1], this.screenDepth[vertexB1], this.screenDepth[vertexC1], ObjectDefinition3.interpolate(ScriptHandlers.intStackA[this.colorA[faceIndex] & '\uffff'], this.source.activeCount, 255.0F * fa1, 886179764), ObjectDefinition3.interpolate(ScriptHandlers.intStackA[this.colorA[faceIndex] & '\uffff'], this.source.activeCount, 255.0F * fb1, 246996122), ObjectDefinition3.interpolate(ScriptHandlers.intStackA[this.colorA[faceIndex] & '\uffff'], this.source.activeCount, 255.0F * fc1, -99900090));
				} else {
					this.monitor.drawShadedTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA1], this.screenY[vertexB1], this.screenY[vertexC1], this.screenX[vertexA1], this.screenX[vertexB1], this.screenX[vertexC1], this.screenDepth[vertexA1], this.screenDepth[vertexB1], this.screenDepth[vertexC1], ObjectDefinition3.interpolate(ScriptHandlers.intStackA[this.colorA[faceIndex] & '\uffff'], this.source.activeCount, 255.0F * fa1, 1366677082), ObjectDefinition3.interpolate(ScriptHandlers.intStackA[this.colorB[faceIndex] & '\uffff'], this.source.activeCount, 255.0F * fb1, 1481945329), ObjectDefinition3.interpolate(ScriptHandlers.intStackA[this.colorC[faceIndex] & '\uffff'], this.source.activeCount, 255.0F * fc1, 153021321));
				}
			} else {
				int alphaBase1 = -16777216;
				if(this.faceAlpha2 != null) {
					alphaBase1 = 255 - (this.faceAlpha2[faceIndex] & 255) << 24;
				}

				int colA;
				if(this.colorC[faceIndex] == -1) {
					colA = alphaBase1 | this.colorA[faceIndex] & 16777215;
					this.monitor.drawTexturedTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA1], this.screenY[vertexB1], this.screenY[vertexC1], this.screenX[vertexA1], this.screenX[vertexB1], this.screenX[vertexC1], this.screenDepth[vertexA1], this.screenDepth[vertexB1], this.screenDepth[vertexC1], this.uvScale[vertexA1], this.uvScale[vertexB1], this.uvScale[vertexC1], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1], this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1], this.diffuseTints[faceIndex][2], colA, colA, colA, this.source.activeCount, fa1 * 255.0F, fb1 * 255.0F, fc1 * 255.0F, this.faceTextures[faceIndex], tex);
				} else {
					this.monitor.drawTexturedTriangle(clippedNear, clippedFar, clippedLeft, this.screenY[vertexA1], this.screenY[vertexB1], this.screenY[vertexC1], this.screenX[vertexA1], this.screenX[vertexB1], this.screenX[vertexC1], this.screenDepth[vertexA1], this.screenDepth[vertexB1], this.screenDepth[vertexC1], this.uvScale[vertexA1], this.uvScale[vertexB1], this.uvScale[vertexC1], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1], this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1], this.diffuseTints[faceIndex][2], alphaBase1 | this.colorA[faceIndex] & 16777215, alphaBase1 | this.colorB[faceIndex] & 16777215, alphaBase1 | this.colorC[faceIndex] & 16777215, this.source.activeCount, fa1 * 255.0F, fb1 * 255.0F, fc1 * 255.0F, this.faceTextures[faceIndex], tex);
				}
			}
		}

	}

	boolean dirty;

	int[] faceColors;

	SceneRenderer3 source;

	SceneRenderer3 pendingState;

	Monitor monitor;

	float[][] faceNormals;

	short horizontalRadius;

	Vec3i[] chunks;

	int vertexCount2;

	short maxX;

	static int MAGIC_SEED = 618520;

	float[] uvScale;

	int flags;

	int animTime;

	int frame;

	static int DEFAULT_MODE = 4;

	EmitterDef[] textures;

	int[] vertexX;

	int[] vertexY;

	int[] vertexZ;

	Billboard[] billboards;

	VertexGroup[] bones;

	int faceCount;

	short[] faceA;

	short[] faceB;

	short[] faceC;

	/**
	 * Scratch space for the eight box corners in tryInsert; boneIndex holds their Z.
	 */
	int[] boxY;

	float[][] diffuseTints;

	int[] colorA;

	int[] colorB;

	static int DEFAULT_SCALE = 1;

	SoftwareRaster engine;

	short scale;

	byte[] faceAlpha;

	byte[] faceAlpha2;

	short[] faceTextures;

	short[] faceColor;

	short[] faceFlags;

	boolean dirty2;

	int[][] vertexGroups;

	int centerZ;

	int centerX;

	int centerY;

	/**
	 * Projected X per vertex. In tryInsert, -999999 marks a vertex that failed the near test.
	 */
	float[] screenX;

	boolean boundsComputed;

	short boundRadius;

	short minZ;

	short maxY;

	short minX;

	int vertexCount;

	short maxZ;

	/**
	 * -1 marks a flat face that uses only colorA. applyShading skips faces marked -2.
	 */
	int[] colorC;

	float[] screenY;

	float[] screenDepth;

	int[] boxX;

	int[] boneIndex;

	int animState;

	/**
	 * This recolours every untextured face from its base colour and animTime, then sets animState
	 * to 2. Faces with colorC -2 are left unchanged.
	 */
	private final void applyShading() {
		for(int i = 0; i < this.faceCount; ++i) {
			int texture = this.faceTextures != null ? this.faceTextures[i] : -1;
			if(texture == -1) {
				int faceC = this.faceColor[i] & '\uffff';
				// The low 7 bits of the base colour are scaled by animTime / 128 and the higher
				// bits are kept; the shift binds before the |. Example: 200 with animTime 64 keeps
				// 128 and adds 72 * 64 >> 7 = 36, giving 164. An animTime of 128 leaves the value
				// unchanged.
				short color = ResourceType.packHsl(faceC & -128 | (faceC & 127) * this.animTime >> 7, 0);
				int color2;
				if(this.colorC[i] == -1) {
					// Bits 17 and up are kept and passed to shadeColor by an arithmetic shift. The
					// low 17 bits are replaced with its result.
					color2 = this.colorA[i] & -131072;
					this.colorA[i] = color2 | ColorMath.shadeColor(color, color2 >> 17, -952106382);
				} else if(this.colorC[i] != -2) {
					color2 = this.colorA[i] & -131072;
					this.colorA[i] = color2 | ColorMath.shadeColor(color, color2 >> 17, -952106382);
					color2 = this.colorB[i] & -131072;
					this.colorB[i] = color2 | ColorMath.shadeColor(color, color2 >> 17, -952106382);
					color2 = this.colorC[i] & -131072;
					this.colorC[i] = color2 | ColorMath.shadeColor(color, color2 >> 17, -952106382);
				}
			}
		}

		this.animState = 2;
	}

	@Override
	final boolean isActive() {
		// Returns false when vertexGroups is null, leaving the centre untouched. Otherwise it
		// zeroes centreX/Y/Z.
		if(this.vertexGroups == null) {
			return false;
		} else {
			this.centerX = 0;
			this.centerY = 0;
			this.centerZ = 0;
			return true;
		}
	}

	/**
	 * Maps (x, z) to (-z, x), so (10, 0) becomes (0, 10), then recalculates normals.
	 */
	private final void rotateQuarterTurn() {
		synchronized(this) {
			for(int vertex = 0; vertex < this.vertexCount; ++vertex) {
				int temp = this.vertexZ[vertex];
				this.vertexZ[vertex] = this.vertexX[vertex];
				this.vertexX[vertex] = -temp;
			}

			this.recalculateNormals();
		}
	}

	@Override
	public final void setSource(Affine3 fullRef) {
		this.bindSource(this.engine.findLayer(Thread.currentThread()));
		Matrix4 matrix = this.source.modelMatrix;
		matrix.setFromAffine(fullRef);
		EmitterDef definition;
		EmitterDef target;
		if(this.textures != null) {
			for(int index = 0; index < this.textures.length; ++index) {
				definition = this.textures[index];
				target = definition.next != null ? definition.next : definition;

				// Row 0 is x' = m0*x + m4*y + m8*z + m12. Rows 1 and 2 use entries 1, 5, 9, 13 and
				// 2, 6, 10, 14.
				target.cacheKey = (int) (matrix.values[12] + (matrix.values[0] * this.vertexX[definition.plane] + matrix.values[4] * this.vertexY[definition.plane] + matrix.values[8]
						* this.vertexZ[definition.plane]));
				target.layer = (int) (matrix.values[13] + (matrix.values[1] * this.vertexX[definition.plane] + matrix.values[5] * this.vertexY[definition.plane] + matrix.values[9] * this.vertexZ[definition.plane]));
				target.weight = (int) (matrix.values[14] + (matrix.values[2] * this.vertexX[definition.plane] + matrix.values[6] * this.vertexY[definition.plane] + matrix.values[10]
						* this.vertexZ[definition.plane]));
				target.worldY = (int) (matrix.values[12] + (matrix.values[0] * this.vertexX[definition.size] + matrix.values[4] * this.vertexY[definition.size] + matrix.values[8] * this.vertexZ[definition.size]));
				target.gridX = (int) (matrix.values[13] + (matrix.values[1] * this.vertexX[definition.size] + matrix.values[5] * this.vertexY[definition.size] + matrix.values[9] * this.vertexZ[definition.size]));
				target.gridY = (int) (matrix.values[14] + (matrix.values[2] * this.vertexX[definition.size] + matrix.values[6] * this.vertexY[definition.size] + matrix.values[10] * this.vertexZ[definition.size]));
				target.worldX = (int) (matrix.values[12] + (matrix.values[0] * this.vertexX[definition.rotation] + matrix.values[4] * this.vertexY[definition.rotation] + matrix.values[8] * this.vertexZ[definition.rotation]));
				target.tint = (int) (matrix.values[13] + (matrix.values[1] * this.vertexX[definition.rotation] + matrix.values[5] * this.vertexY[definition.rotation] + matrix.values[9] * this.vertexZ[definition.rotation]));
				target.alpha = (int) (matrix.values[14] + (matrix.values[2] * this.vertexX[definition.rotation] + matrix.values[6] * this.vertexY[definition.rotation] + matrix.values[10] * this.vertexZ[definition.rotation]));
			}
		}

		Billboard childDefinition;
		Billboard childTarget;
		if(this.billboards != null) {
			for(int index = 0; index < this.billboards.length; ++index) {
				childDefinition = this.billboards[index];
				childTarget = childDefinition.next != null ? childDefinition.next : childDefinition;

				// The matrix is kept on the definition, not on next. An existing Matrix4 is
				// reused.
				if(childDefinition.transform != null) {
					childDefinition.transform.set(matrix);
				} else {
					childDefinition.transform = new Matrix4(matrix);
				}

				childTarget.positionX = (int) (matrix.values[12] + (matrix.values[0] * this.vertexX[childDefinition.vertex] + matrix.values[4] * this.vertexY[childDefinition.vertex] + matrix.values[8] * this.vertexZ[childDefinition.vertex]));
				childTarget.positionY = (int) (matrix.values[13] + (matrix.values[1] * this.vertexX[childDefinition.vertex] + matrix.values[5] * this.vertexY[childDefinition.vertex] + matrix.values[9] * this.vertexZ[childDefinition.vertex]));
				childTarget.positionZ = (int) (matrix.values[14] + (matrix.values[2] * this.vertexX[childDefinition.vertex] + matrix.values[6] * this.vertexY[childDefinition.vertex] + matrix.values[10] * this.vertexZ[childDefinition.vertex]));
			}
		}

	}

	@Override
	public final ModelState wrapState(ModelState state) {
		return null;
	}

	/**
	 * Runs only while boundsComputed is false. scale receives the minimum Y. With vertexCount2 of
	 * 0 the minimums stay 32767, the maximums -32768, and both radii 0.
	 */
	private final void computeBounds() {
		if(!this.boundsComputed) {
			int maxXzSq = 0;
			int maxSq = 0;
			int minXv = '\u7fff';
			int minYv = '\u7fff';
			int minZv = '\u7fff';
			int maxXv = -32768;
			int maxYv = -32768;
			int maxZv = -32768;

			for(int vertex = 0; vertex < this.vertexCount2; ++vertex) {
				int x = this.vertexX[vertex];
				int y = this.vertexY[vertex];
				int z = this.vertexZ[vertex];
				if(x < minXv) {
					minXv = x;
				}

				if(x > maxXv) {
					maxXv = x;
				}

				if(y < minYv) {
					minYv = y;
				}

				if(y > maxYv) {
					maxYv = y;
				}

				if(z < minZv) {
					minZv = z;
				}

				if(z > maxZv) {
					maxZv = z;
				}

				int xzSq = x * x + z * z;
				if(xzSq > maxXzSq) {
					maxXzSq = xzSq;
				}

				int lengthSq = xzSq + y * y;
				if(lengthSq > maxSq) {
					maxSq = lengthSq;
				}
			}

			// Results are narrowed to short.
			this.minX = (short) minXv;
			this.maxX = (short) maxXv;
			this.scale = (short) minYv;
			this.maxY = (short) maxYv;
			this.minZ = (short) minZv;
			this.maxZ = (short) maxZv;
			// Adding 0.99 before truncating rounds up, except within 0.01 of a whole number:
			// sqrt(50) = 7.07 gives 8 and sqrt(49) gives 7.
			this.horizontalRadius = (short) (int) (Math.sqrt(maxXzSq) + 0.99D);
			this.boundRadius = (short) (int) (Math.sqrt(maxSq) + 0.99D);
			this.boundsComputed = true;
		}
	}

	@Override
	public final int getFrameCount() {
		// Returns the XZ radius from computeBounds.
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.horizontalRadius;
	}

	@Override
	public final int getIndex() {
		// Returns the full 3D radius from computeBounds.
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.boundRadius;
	}

	@Override
	public final int getRowBytes() {
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.minX;
	}

	@Override
	public final int getSpeed() {
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.maxX;
	}

	@Override
	public final int getWidthPx() {
		// Returns the minimum Y, which is held in scale.
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.scale;
	}

	/**
	 * This rebuilds bones on every call, one group per vertex, and fills chunks only for type 1
	 * faces.
	 */
	private final void computeVertexNormals() {
		this.bones = new VertexGroup[this.vertexCount2];

		for(int vertex = 0; vertex < this.vertexCount2; ++vertex) {
			this.bones[vertex] = new VertexGroup();
		}

		for(int face = 0; face < this.faceCount; ++face) {
			short a = this.faceA[face];
			short b = this.faceB[face];
			short c = this.faceC[face];
			int abX = this.vertexX[b] - this.vertexX[a];
			int abY = this.vertexY[b] - this.vertexY[a];
			int abZ = this.vertexZ[b] - this.vertexZ[a];
			int acX = this.vertexX[c] - this.vertexX[a];
			int acY = this.vertexY[c] - this.vertexY[a];
			int acZ = this.vertexZ[c] - this.vertexZ[a];
			// Cross product of (b - a) and (c - a).
			int normalX = abY * acZ - acY * abZ;
			int normalY = abZ * acX - acZ * abX;
			int normalZ = abX * acY - acX * abY;

			// Scale down so the squared length fits in an int
			while(normalX > 8192 || normalY > 8192 || normalZ > 8192 || normalX < -8192 || normalY < -8192 || normalZ < -8192) {
				normalX >>= 1;
				normalY >>= 1;
				normalZ >>= 1;
			}

			// Every component is now within ±8192, so the sum is at most 3 * 8192^2 = 201,326,592.
			int length = (int) Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
			// A degenerate face has length 0. Using 1 avoids division by zero and leaves a zero
			// normal.
			if(length <= 0) {
				length = 1;
			}

			// This rescales to a length of about 256; e.g. (3, 4, 0) with length 5 becomes (153,
			// 204, 0).
			normalX = normalX * 256 / length;
			normalY = normalY * 256 / length;
			normalZ = normalZ * 256 / length;
			byte type;
			if(this.faceAlpha == null) {
				type = 0;
			} else {
				type = this.faceAlpha[face];
			}

			// For type 0, or with no faceAlpha array, the normal is added to all three vertex
			// groups. Type 1 stores it per face in chunks, which is allocated on first use. Other
			// types contribute nothing.
			if(type == 0) {
				VertexGroup group = this.bones[a];
				group.normalX += normalX;
				group.normalY += normalY;
				group.normalZ += normalZ;
				++group.count;
				group = this.bones[b];
				group.normalX += normalX;
				group.normalY += normalY;
				group.normalZ += normalZ;
				++group.count;
				group = this.bones[c];
				group.normalX += normalX;
				group.normalY += normalY;
				group.normalZ += normalZ;
				++group.count;
			} else if(type == 1) {
				if(this.chunks == null) {
					this.chunks = new Vec3i[this.faceCount];
				}

				Vec3i faceNormal = this.chunks[face] = new Vec3i();
				faceNormal.x = normalX;
				faceNormal.y = normalY;
				faceNormal.z = normalZ;
			}
		}

	}

	@Override
	public final int getDepthBits() {
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		return this.minZ;
	}

	@Override
	public final void setBlendMode(int blendMode) {
		// Both bits of 5 (1 and 4) must be set in flags, otherwise IllegalStateException.
		if((this.flags & 5) != 5) {
			throw new IllegalStateException();
		} else {
			// Quarter, half and three-quarter turns are handled without the trig tables
			if(blendMode == 4096) {
				this.rotateQuarter();
			} else if(blendMode == 8192) {
				this.negate();
			} else if(blendMode == 12288) {
				this.rotateQuarterTurn();
			} else {
				// blendMode is used directly as the table index. The tables are scaled by 2^14,
				// hence the >> 14.
				int sin = TrigTable.SINE[blendMode];
				int cos = TrigTable.COSINE[blendMode];
				// This takes the same lock as rotateQuarterTurn, so no other synchronized caller
				// sees vertices half-rotated.
				synchronized(this) {
					for(int vertex = 0; vertex < this.vertexCount; ++vertex) {
						// Both new values are computed from the old x and z before either is
						// written.
						int newX = this.vertexZ[vertex] * sin + this.vertexX[vertex] * cos >> 14;
						int newZ = this.vertexZ[vertex] * cos - this.vertexX[vertex] * sin >> 14;
						this.vertexZ[vertex] = newZ;
						this.vertexX[vertex] = newX;
					}

					this.recalculateNormals();
				}
			}

		}
	}

	@Override
	public final void setOpacity(int alpha) {
		// Flag bit 4096 is required, otherwise IllegalStateException. animState returns to 0 until
		// applyShading sets it to 2.
		if((this.flags & 4096) != 4096) {
			throw new IllegalStateException();
		} else {
			this.animTime = alpha;
			this.animState = 0;
		}
	}

	@Override
	public final boolean tryInsert(int x, int y, Affine3 transform, boolean boundsOnly, int boundsShift) {
		// The per-thread layer must be bound before this.source is read.
		this.bindSource(this.engine.findLayer(Thread.currentThread()));
		Matrix4 model = this.source.modelMatrix;
		model.setFromAffine(transform);
		// combinedMatrix starts as the model matrix and is then multiplied by the engine's
		// view-projection.
		Matrix4 perspective = this.source.combinedMatrix;
		perspective.set(model);
		perspective.multiplyBy(this.engine.viewProjection);
		boolean visible = false;
		int minScreenX = Integer.MAX_VALUE;
		int maxScreenX = Integer.MIN_VALUE;
		int minScreenY = Integer.MAX_VALUE;
		int maxScreenY = Integer.MIN_VALUE;
		if(!this.boundsComputed) {
			this.computeBounds();
		}

		// The test box is the bounds around their midpoint, with half-extents multiplied by
		// 2^boundsShift. Example: minX -10 and maxX 30 give half 20 and mid 10, so boundsShift 1
		// spans -30..50.
		int halfX = this.maxX - this.minX >> 1;
		int halfY = this.maxY - this.scale >> 1;
		int halfZ = this.maxZ - this.minZ >> 1;
		int midX = this.minX + halfX;
		int midY = this.scale + halfY;
		int midZ = this.minZ + halfZ;
		int lowX = midX - (halfX << boundsShift);
		int lowY = midY - (halfY << boundsShift);
		int lowZ = midZ - (halfZ << boundsShift);
		int highX = midX + (halfX << boundsShift);
		int highY = midY + (halfY << boundsShift);
		int highZ = midZ + (halfZ << boundsShift);
		// Corner i takes high X when bit 0 is set, high Y for bit 1 and high Z for bit 2. Z is
		// kept in boneIndex, and all three arrays need at least 8 entries.
		this.boxX[0] = lowX;
		this.boxY[0] = lowY;
		this.boneIndex[0] = lowZ;
		this.boxX[1] = highX;
		this.boxY[1] = lowY;
		this.boneIndex[1] = lowZ;
		this.boxX[2] = lowX;
		this.boxY[2] = highY;
		this.boneIndex[2] = lowZ;
		this.boxX[3] = highX;
		this.boxY[3] = highY;
		this.boneIndex[3] = lowZ;
		this.boxX[4] = lowX;
		this.boxY[4] = lowY;
		this.boneIndex[4] = highZ;
		this.boxX[5] = highX;
		this.boxY[5] = lowY;
		this.boneIndex[5] = highZ;
		this.boxX[6] = lowX;
		this.boxY[6] = highY;
		this.boneIndex[6] = highZ;
		this.boxX[7] = highX;
		this.boxY[7] = highY;
		this.boneIndex[7] = highZ;

		int index;
		// Project the corners of the bounding box to get its screen rectangle
		for(index = 0; index < 8; ++index) {
			int cornerX = this.boxX[index];
			int cornerY = this.boxY[index];
			int cornerZ = this.boneIndex[index];
			float clipZ = perspective.values[2] * cornerX + perspective.values[6] * cornerY + perspective.values[10] * cornerZ + perspective.values[14];
			float clipW = perspective.values[3] * cornerX + perspective.values[7] * cornerY + perspective.values[11] * cornerZ + perspective.values[15];
			// Corners failing clipZ >= -clipW are left out, so the rectangle covers only the
			// corners that pass. If none pass, visible stays false and the test fails.
			if(clipZ >= -clipW) {
				float clipX = perspective.values[0] * cornerX + perspective.values[4] * cornerY + perspective.values[8] * cornerZ + perspective.values[12];
				float clipY = perspective.values[1] * cornerX + perspective.values[5] * cornerY + perspective.values[9] * cornerZ + perspective.values[13];
				int projectedX = (int) (this.engine.centerX + this.engine.focalX * clipX / clipW);
				int projectedY = (int) (this.engine.centerY + this.engine.focalY * clipY / clipW);
				if(projectedX < minScreenX) {
					minScreenX = projectedX;
				}

				if(projectedX > maxScreenX) {
					maxScreenX = projectedX;
				}

				if(projectedY < minScreenY) {
					minScreenY = projectedY;
				}

				if(projectedY > maxScreenY) {
					maxScreenY = projectedY;
				}

				visible = true;
			}
		}

		// The comparisons are strict, so a point exactly on the rectangle edge is a miss.
		if(visible && x > minScreenX && x < maxScreenX && y > minScreenY && y < maxScreenY) {
			if(boundsOnly) {
				return true;
			} else {
				for(index = 0; index < this.vertexCount; ++index) {
					int vx = this.vertexX[index];
					int vy = this.vertexY[index];
					int vz = this.vertexZ[index];
					float clipZ = perspective.values[2] * vx + perspective.values[6] * vy + perspective.values[10] * vz + perspective.values[14];
					float clipW = perspective.values[3] * vx + perspective.values[7] * vy + perspective.values[11] * vz + perspective.values[15];
					if(clipZ >= -clipW) {
						float clipX = perspective.values[0] * vx + perspective.values[4] * vy + perspective.values[8] * vz + perspective.values[12];
						float clipY = perspective.values[1] * vx + perspective.values[5] * vy + perspective.values[9] * vz + perspective.values[13];
						// This overwrites the same screenX/screenY arrays that drawFace reads,
						// truncated to whole pixels.
						this.screenX[index] = (int) (this.engine.centerX + this.engine.focalX * clipX / clipW);
						this.screenY[index] = (int) (this.engine.centerY + this.engine.focalY * clipY / clipW);
					} else {
						// -999999 marks a vertex that failed the near test, and faces using it are
						// skipped below. screenY keeps its old value for such a vertex.
						this.screenX[index] = -999999.0F;
					}
				}

				for(index = 0; index < this.faceCount; ++index) {
					if(this.screenX[this.faceA[index]] != -999999.0F && this.screenX[this.faceB[index]] != -999999.0F && this.screenX[this.faceC[index]] != -999999.0F) {
						// Arguments go Y first, then X, as in drawShadedTriangle. The method
						// returns on the first face hit.
						if(this.overlaps(x, y, this.screenY[this.faceA[index]], this.screenY[this.faceB[index]], this.screenY[this.faceC[index]], this.screenX[this.faceA[index]], this.screenX[this.faceB[index]],
								this.screenX[this.faceC[index]])) {
							return true;
						}
					}
				}

				return false;
			}
		} else {
			return false;
		}
	}
}
