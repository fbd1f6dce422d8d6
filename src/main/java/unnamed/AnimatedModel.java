package unnamed;

public class AnimatedModel extends Renderer2 {
	boolean dirty;
	int[] boxX;
	SceneRenderer3 boundSource;
	SceneRenderer3 secondarySource;
	Monitor monitor;
	float[][] faceNormals;
	short waitTime;
	Vec3i[] chunks;
	static int SHADE_STEPS = 7;
	int vertexCount2;
	short scale;
	static int BASE_FLAG_MASK = 618520;
	float[] uvScale;
	int flags;
	int animTime;
	int frame;
	static int DEFAULT_MODE = 4;
	ObjectPlacement[] textures;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	Billboard[] billboards;
	VertexGroup[] bones;
	boolean visible;
	int faceCount;
	short[] faceA;
	short[] faceB;
	short[] faceC;
	int[] boneIndex;
	float[][] diffuseTints;
	int[] colorA;
	int[] colorB;
	static int COLOR_FLAG_MASK = 618648;
	static int MODE_NONE = 0;
	static int DEFAULT_SCALE = 1;
	static int MODE_GOURAUD = 2;
	SoftwareRaster engine;
	short boundRadius;
	byte[] faceAlpha;
	byte[] data;
	byte[] faceAlpha2;
	short[] faceTextures;
	short[] faceColor;
	short[] faceGroup;
	boolean dirty2;
	int[][] vertexGroups;
	int[][] faceGroups;
	boolean scaled;
	int centerX;
	int centerY;
	int centerZ;
	float[] screenX;
	boolean centerDirty;
	VertexGroup[] mergedVertices;
	static int RES_SCALE;
	int anchorCount;
	VertexRef[] anchorPoints;
	Transform2[] anchorSprites;
	int[][] animFrames;
	boolean boundsComputed;
	int[] extraIndex;
	short maxX;
	short minZ;
	short maxY;
	short minX;
	static int NO_INDEX = -2;
	int vertexCount;
	short maxZ;
	int[] colorC;
	static int NONE = -1;
	short[] origIndices;
	AnimatedModel[] cacheA;
	static int counter;
	float[] screenY;
	float[] screenDepth;
	boolean ready = false;
	int[] boxY;
	static int TABLE_SIZE = 4096;
	int[] seqIndex;
	int animState;
	int[] anchorIndex;
	int[] faceColors;
	AnimatedModel[] cacheB;
	short[] vertexSourceMask;

	static {
		RES_SCALE = 4096;
		counter = 0;
	}

	@Override
	public final Interactive cloneWith(Interactive interactive) {
		return null;
	}

	/**
	 * The vertex, face and colour arrays are shared with the model, not copied. Edits here, such
	 * as setUv, also change the model's arrays.
	 */
	AnimatedModel(SoftwareRaster engine, Model2 model, int flags, int animTime, int frame, int materialFlags) {
		this.vertexCount = 0;
		this.vertexCount2 = 0;
		this.faceCount = 0;
		this.animState = 0;
		this.scaled = false;
		this.centerDirty = false;
		this.boundsComputed = false;
		this.visible = false;
		this.dirty2 = false;
		this.engine = engine;
		this.flags = flags;
		this.animTime = animTime;
		this.frame = frame;
		ModelLoader4 loader = this.engine.loader;
		this.vertexCount = model.vertexCount;
		this.vertexCount2 = model.vertexLimit;
		this.vertexX = model.vertexX;
		this.vertexY = model.vertexY;
		this.vertexZ = model.vertexZ;
		this.faceCount = model.faceCount;
		this.faceA = model.faceVertexA;
		this.faceB = model.faceVertexB;
		this.faceC = model.faceVertexC;
		this.data = model.facePriority;
		this.faceColor = model.faceColor;
		this.faceAlpha2 = model.faceTransparency;
		this.faceGroup = model.faceSourceMask;
		this.faceAlpha = model.faceAlpha;
		this.textures = model.textures;
		this.billboards = model.billboards;
		this.vertexSourceMask = model.vertexSourceMask;
		int[] faceOrder = new int[this.faceCount];

		for (int face = 0; face < this.faceCount; ++face) {
			faceOrder[face] = face;
		}

		long[] sortKeys = new long[this.faceCount];
		boolean sortByPriority;
		// Flag 256 sorts every face by priority; without it only translucent faces get a priority.
		if ((this.flags & 256) != 0) {
			sortByPriority = true;
		} else {
			sortByPriority = false;
		}

		for (int index = 0; index < this.faceCount; ++index) {
			int face = faceOrder[index];
			Material material = null;
			int priorityKey = 0;
			int extraKey = 0;
			byte textureMode = 0;
			byte textureFlags = 0;
			boolean translucent = false;
			if (model.bones != null) {
				boolean castsShadow = false;

				for (int bone = 0; bone < model.bones.length; ++bone) {
					QuadInts anchor = model.bones[bone];
					if (face == anchor.top) {
						MapObjectDef definition = CacheNode.loadModel(anchor.left, 222052700);
						if (definition.castsShadow) {
							castsShadow = true;
						}

						// A type 2 material on an anchored face sets visible, which isLoaded
						// reports.
						if (definition.modelId != -1 && loader.lookup(definition.modelId, 133087577).type == 2) {
							this.visible = true;
						}
					}
				}

				if (castsShadow) {
					sortKeys[index] = Long.MAX_VALUE;
				}
			}

			short texture = -1;
			if (model.faceTextureId != null) {
				texture = model.faceTextureId[face];
				if (texture != -1) {
					material = loader.lookup(texture & '\uffff', 2033118818);
					// Bit 64 of materialFlags makes faces with noLighting materials count as
					// untextured.
					if ((materialFlags & 64) != 0 && material.noLighting) {
						texture = -1;
					} else {
						textureMode = material.textureMode;
						textureFlags = material.textureFlags;
					}
				}
			}

			translucent = this.faceAlpha2 != null && this.faceAlpha2[face] != 0 || material != null && material.type == 2;
			if (sortByPriority || translucent) {
				if (this.data != null) {
					// Priority sits above bit 16, so it outranks translucency. The byte is signed,
					// so a negative priority lowers the key.
					priorityKey += this.data[face] << 17;
				}
			}

			if (translucent) {
				// Bit 16 places a translucent face after the opaque faces of the same priority.
				priorityKey += 65536;
			}

			// High word: priority, mode and flags; low word: texture and position in the order.
			sortKeys[index] = ((long) (priorityKey + ((textureMode & 255) << 8) + (textureFlags & 255)) << 32)
					+ (extraKey + ((texture & '\uffff') << 16) + (index & '\uffff'));
			this.visible |= translucent;
		}

		// faceOrder is permuted together with sortKeys. It then maps each sorted position to an
		// original face index.
		CachedModel.sortPairs(sortKeys, faceOrder, (byte) -26);
		if (model.bones != null) {
			this.anchorCount = model.bones.length;
			this.anchorPoints = new VertexRef[this.anchorCount];
			this.anchorSprites = new Transform2[this.anchorCount];

			for (int index = 0; index < model.bones.length; ++index) {
				QuadInts anchor = model.bones[index];
				MapObjectDef definition = CacheNode.loadModel(anchor.left, -919855044);
				// The face colour is read unsigned as a table index, and only the low 24 bits are
				// kept as RGB.
				int rgb = ScriptHandlers.intStackA[model.faceColor[anchor.top] & '\uffff'] & 16777215;
				// Subtraction binds tighter than the shift, so this is (255 - transparency) << 24;
				// transparency 0 gives 0xFF000000 and transparency 255 gives an alpha byte of 0.
				int alpha = 255
						- (model.faceTransparency != null ? model.faceTransparency[anchor.top] & 255 : 0) << 24;
				int argb = alpha | rgb;
				// Anchors follow model.bones order, and anchor.top is an original face index, not
				// a sorted position.
				this.anchorPoints[index] = new VertexRef(anchor.top, model.faceVertexA[anchor.top],
						model.faceVertexB[anchor.top], model.faceVertexC[anchor.top], definition.clipHeight, definition.sizeY,
						definition.modelId, definition.sizeX, definition.sizeZ, definition.castsShadow, anchor.bottom);
				this.anchorSprites[index] = new Transform2(argb);
			}
		}

		// Both arrays are indexed by the original face, not the sorted position. For each of the
		// three corners, faceNormals holds the first texture coordinate and diffuseTints the
		// second.
		this.faceNormals = new float[this.faceCount][];
		this.diffuseTints = new float[this.faceCount][];
		MeshData mesh = buildMeshData(model, faceOrder, this.faceCount);
		// Each compute call below overwrites this per-thread buffer, so its two results are copied
		// out before the next call.
		float[] scratch = this.engine.findLayer(Thread.currentThread()).scratch;
		boolean hasMaterial = false;

		for (int i = 0; i < this.faceCount; ++i) {
			int origFace = faceOrder[i];
			short materialId = model.faceSecondaryTexture == null ? -1 : model.faceSecondaryTexture[origFace];
			short textureId = model.faceTextureId == null ? -1 : model.faceTextureId[origFace];
			// This must match the bit 64 test in the sort loop and in the faceTextures pass, or
			// faces get coordinates without a texture.
			if (textureId != -1 && (materialFlags & 64) != 0 && loader.lookup(textureId & 0xFFFF, 112924147).noLighting) {
				textureId = -1;
			}

			if (textureId != -1) {
				this.faceNormals[origFace] = new float[3];
				this.diffuseTints[origFace] = new float[3];
				hasMaterial = true;

				// 32766 takes per-corner coordinates from the label tables, offset by the
				// labelStart entry of each vertex.
				if (materialId == 32766) {
					int tria = model.faceLabel1[origFace] & 255;
					int trib = model.faceLabel2[origFace] & 255;
					int tric = model.faceLabel3[origFace] & 255;
					tria += model.labelStart[model.faceVertexA[origFace]];
					trib += model.labelStart[model.faceVertexB[origFace]];
					tric += model.labelStart[model.faceVertexC[origFace]];
					this.faceNormals[origFace][0] = model.labelX[tria];
					this.diffuseTints[origFace][0] = model.labelY[tria];
					this.faceNormals[origFace][1] = model.labelX[trib];
					this.diffuseTints[origFace][1] = model.labelY[trib];
					this.faceNormals[origFace][2] = model.labelX[tric];
					this.diffuseTints[origFace][2] = model.labelY[tric];
				} else if (materialId == -1) {
					// With no mapping the corners get fixed coordinates: A (0,1), B (1,1), C
					// (0,0).
					this.faceNormals[origFace][0] = 0.0F;
					this.diffuseTints[origFace][0] = 1.0F;
					this.faceNormals[origFace][1] = 1.0F;
					this.diffuseTints[origFace][1] = 1.0F;
					this.faceNormals[origFace][2] = 0.0F;
					this.diffuseTints[origFace][2] = 0.0F;
				} else {
					int textureIndex = materialId & 65535;
					byte textureType = model.faceTypes[textureIndex];
					// Planar mapping projects each corner onto the texture triangle's two edges.
					// For edge1 (1,0,0) and edge2 (0,1,0), a corner at (3,5,0) from the base gets
					// (3,5).
					if (textureType == 0) {
						short vertexA = this.faceA[origFace];
						short vertexB = this.faceB[origFace];
						short vertexC = this.faceC[origFace];
						short materialVertexA = model.textureTriangleA[textureIndex];
						short materialVertexB = model.textureTriangleB[textureIndex];
						short materialVertexC = model.textureTriangleC[textureIndex];
						float baseX = (float) this.vertexX[materialVertexA];
						float baseY = (float) this.vertexY[materialVertexA];
						float baseZ = (float) this.vertexZ[materialVertexA];
						float edge1X = (float) this.vertexX[materialVertexB] - baseX;
						float edge1Y = (float) this.vertexY[materialVertexB] - baseY;
						float edge1Z = (float) this.vertexZ[materialVertexB] - baseZ;
						float edge2X = (float) this.vertexX[materialVertexC] - baseX;
						float edge2Y = (float) this.vertexY[materialVertexC] - baseY;
						float edge2Z = (float) this.vertexZ[materialVertexC] - baseZ;
						float localAX = (float) this.vertexX[vertexA] - baseX;
						float localAY = (float) this.vertexY[vertexA] - baseY;
						float localAZ = (float) this.vertexZ[vertexA] - baseZ;
						float localBX = (float) this.vertexX[vertexB] - baseX;
						float localBY = (float) this.vertexY[vertexB] - baseY;
						float localBZ = (float) this.vertexZ[vertexB] - baseZ;
						float localCX = (float) this.vertexX[vertexC] - baseX;
						float localCY = (float) this.vertexY[vertexC] - baseY;
						float localCZ = (float) this.vertexZ[vertexC] - baseZ;
						float crossFirstX = edge1Y * edge2Z - edge1Z * edge2Y;
						float crossFirstY = edge1Z * edge2X - edge1X * edge2Z;
						float crossFirstZ = edge1X * edge2Y - edge1Y * edge2X;
						float crossSecondX = edge2Y * crossFirstZ - edge2Z * crossFirstY;
						float crossSecondY = edge2Z * crossFirstX - edge2X * crossFirstZ;
						float crossSecondZ = edge2X * crossFirstY - edge2Y * crossFirstX;
						// A degenerate texture triangle makes this float division give infinity or
						// NaN rather than throw.
						float inverseA = 1.0F / (crossSecondX * edge1X + crossSecondY * edge1Y + crossSecondZ * edge1Z);
						this.faceNormals[origFace][0] = inverseA * (crossSecondX * localAX + crossSecondY * localAY + crossSecondZ * localAZ);
						this.faceNormals[origFace][1] = inverseA * (crossSecondX * localBX + crossSecondY * localBY + crossSecondZ * localBZ);
						this.faceNormals[origFace][2] = inverseA * (crossSecondX * localCX + crossSecondY * localCY + crossSecondZ * localCZ);
						float crossThirdX = edge1Y * crossFirstZ - edge1Z * crossFirstY;
						float crossThirdY = edge1Z * crossFirstX - edge1X * crossFirstZ;
						float crossThirdZ = edge1X * crossFirstY - edge1Y * crossFirstX;
						float inverseB = 1.0F / (crossThirdX * edge2X + crossThirdY * edge2Y + crossThirdZ * edge2Z);
						this.diffuseTints[origFace][0] = inverseB * (crossThirdX * localAX + crossThirdY * localAY + crossThirdZ * localAZ);
						this.diffuseTints[origFace][1] = inverseB * (crossThirdX * localBX + crossThirdY * localBY + crossThirdZ * localBZ);
						this.diffuseTints[origFace][2] = inverseB * (crossThirdX * localCX + crossThirdY * localCY + crossThirdZ * localCZ);
					} else {
						int vertA = this.faceA[origFace];
						int vertB = this.faceB[origFace];
						int vertC = this.faceC[origFace];
						int sourceArea = mesh.sizes[textureIndex];
						int meshBase = mesh.vertexOffsets[textureIndex];
						int semAOffset = mesh.indices[textureIndex];
						float[] placement = mesh.weights[textureIndex];
						byte semUMaskAndTangentSource = model.faceTypeBrightness[textureIndex];
						// A stored value of 256 means a repeat of 1.0.
						float uvRepeat = (float) model.facePriorityType[textureIndex] / 256.0F;
						if (textureType == 1) {
							float wrap = (float) model.textureOriginZ[textureIndex] / 1024.0F;
							computeSphereUv(this.vertexX[vertA], this.vertexY[vertA], this.vertexZ[vertA], sourceArea, meshBase, semAOffset, placement, wrap, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][0] = scratch[0];
							this.diffuseTints[origFace][0] = scratch[1];
							computeSphereUv(this.vertexX[vertB], this.vertexY[vertB], this.vertexZ[vertB], sourceArea, meshBase, semAOffset, placement, wrap, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][1] = scratch[0];
							this.diffuseTints[origFace][1] = scratch[1];
							computeSphereUv(this.vertexX[vertC], this.vertexY[vertC], this.vertexZ[vertC], sourceArea, meshBase, semAOffset, placement, wrap, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][2] = scratch[0];
							this.diffuseTints[origFace][2] = scratch[1];
							// If a corner lies more than half a wrap from corner A, it is shifted
							// by one wrap so the face does not span the seam. With wrap 1, A = 0.9
							// and B = 0.1, B becomes 1.1. Bit 0 selects which coordinate wraps.
							float halfWrap = wrap / 2.0F;
							if ((semUMaskAndTangentSource & 1) == 0) {
								if (this.faceNormals[origFace][1] - this.faceNormals[origFace][0] > halfWrap) {
									this.faceNormals[origFace][1] -= wrap;
								} else if (this.faceNormals[origFace][0] - this.faceNormals[origFace][1] > halfWrap) {
									this.faceNormals[origFace][1] += wrap;
								}

								if (this.faceNormals[origFace][2] - this.faceNormals[origFace][0] > halfWrap) {
									this.faceNormals[origFace][2] -= wrap;
								} else if (this.faceNormals[origFace][0] - this.faceNormals[origFace][2] > halfWrap) {
									this.faceNormals[origFace][2] += wrap;
								}
							} else {
								if (this.diffuseTints[origFace][1] - this.diffuseTints[origFace][0] > halfWrap) {
									this.diffuseTints[origFace][1] -= wrap;
								} else if (this.diffuseTints[origFace][0] - this.diffuseTints[origFace][1] > halfWrap) {
									this.diffuseTints[origFace][1] += wrap;
								}

								if (this.diffuseTints[origFace][2] - this.diffuseTints[origFace][0] > halfWrap) {
									this.diffuseTints[origFace][2] -= wrap;
								} else if (this.diffuseTints[origFace][0] - this.diffuseTints[origFace][2] > halfWrap) {
									this.diffuseTints[origFace][2] += wrap;
								}
							}
						} else if (textureType == 2) {
							float mapA = (float) model.textureMapA[textureIndex] / 256.0F;
							float mapB = (float) model.textureMapB[textureIndex] / 256.0F;
							int abX = this.vertexX[vertB] - this.vertexX[vertA];
							int abY = this.vertexY[vertB] - this.vertexY[vertA];
							int abZ = this.vertexZ[vertB] - this.vertexZ[vertA];
							int acX = this.vertexX[vertC] - this.vertexX[vertA];
							int acY = this.vertexY[vertC] - this.vertexY[vertA];
							int acZ = this.vertexZ[vertC] - this.vertexZ[vertA];
							int normalX = abY * acZ - acY * abZ;
							int normalY = abZ * acX - acZ * abX;
							int normalZ = abX * acY - acX * abY;
							float invScaleX = 64.0F / (float) model.textureOriginX[textureIndex];
							float invScaleY = 64.0F / (float) model.textureOriginY[textureIndex];
							float invScaleZ = 64.0F / (float) model.textureOriginZ[textureIndex];
							float projX = ((float) normalX * placement[0] + (float) normalY * placement[1] + (float) normalZ * placement[2]) / invScaleX;
							float projY = ((float) normalX * placement[3] + (float) normalY * placement[4] + (float) normalZ * placement[5]) / invScaleY;
							// The first nine entries of placement act as three rows applied to the
							// face normal.
							float projZ = ((float) normalX * placement[6] + (float) normalY * placement[7] + (float) normalZ * placement[8]) / invScaleZ;
							// One axis is chosen per face, so all three corners use the same
							// projection.
							int dominantAxis = dominantFace(projX, projY, projZ);
							computeFaceUv(this.vertexX[vertA], this.vertexY[vertA], this.vertexZ[vertA], sourceArea, meshBase, semAOffset, dominantAxis, placement, semUMaskAndTangentSource, uvRepeat, mapA, mapB, scratch);
							this.faceNormals[origFace][0] = scratch[0];
							this.diffuseTints[origFace][0] = scratch[1];
							computeFaceUv(this.vertexX[vertB], this.vertexY[vertB], this.vertexZ[vertB], sourceArea, meshBase, semAOffset, dominantAxis, placement, semUMaskAndTangentSource, uvRepeat, mapA, mapB, scratch);
							this.faceNormals[origFace][1] = scratch[0];
							this.diffuseTints[origFace][1] = scratch[1];
							computeFaceUv(this.vertexX[vertC], this.vertexY[vertC], this.vertexZ[vertC], sourceArea, meshBase, semAOffset, dominantAxis, placement, semUMaskAndTangentSource, uvRepeat, mapA, mapB, scratch);
							this.faceNormals[origFace][2] = scratch[0];
							this.diffuseTints[origFace][2] = scratch[1];
						} else if (textureType == 3) {
							computeCylindricalUv(this.vertexX[vertA], this.vertexY[vertA], this.vertexZ[vertA], sourceArea, meshBase, semAOffset, placement, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][0] = scratch[0];
							this.diffuseTints[origFace][0] = scratch[1];
							computeCylindricalUv(this.vertexX[vertB], this.vertexY[vertB], this.vertexZ[vertB], sourceArea, meshBase, semAOffset, placement, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][1] = scratch[0];
							this.diffuseTints[origFace][1] = scratch[1];
							computeCylindricalUv(this.vertexX[vertC], this.vertexY[vertC], this.vertexZ[vertC], sourceArea, meshBase, semAOffset, placement, semUMaskAndTangentSource, uvRepeat, scratch);
							this.faceNormals[origFace][2] = scratch[0];
							this.diffuseTints[origFace][2] = scratch[1];
							// Same seam correction as the type 1 branch, with a fixed wrap of 1.0.
							if ((semUMaskAndTangentSource & 1) == 0) {
								if (this.faceNormals[origFace][1] - this.faceNormals[origFace][0] > 0.5F) {
									this.faceNormals[origFace][1] -= 1.0F;
								} else if (this.faceNormals[origFace][0] - this.faceNormals[origFace][1] > 0.5F) {
									this.faceNormals[origFace][1] += 1.0F;
								}

								if (this.faceNormals[origFace][2] - this.faceNormals[origFace][0] > 0.5F) {
									this.faceNormals[origFace][2] -= 1.0F;
								} else if (this.faceNormals[origFace][0] - this.faceNormals[origFace][2] > 0.5F) {
									this.faceNormals[origFace][2] += 1.0F;
								}
							} else {
								if (this.diffuseTints[origFace][1] - this.diffuseTints[origFace][0] > 0.5F) {
									this.diffuseTints[origFace][1] -= 1.0F;
								} else if (this.diffuseTints[origFace][0] - this.diffuseTints[origFace][1] > 0.5F) {
									this.diffuseTints[origFace][1] += 1.0F;
								}

								if (this.diffuseTints[origFace][2] - this.diffuseTints[origFace][0] > 0.5F) {
									this.diffuseTints[origFace][2] -= 1.0F;
								} else if (this.diffuseTints[origFace][0] - this.diffuseTints[origFace][2] > 0.5F) {
									this.diffuseTints[origFace][2] += 1.0F;
								}
							}
						}
					}
				}
			}
		}

		// With no textured face both arrays are dropped. A null faceNormals later means there are
		// no texture coordinates to keep colours for.
		if (!hasMaterial) {
			this.diffuseTints = null;
			this.faceNormals = null;
		}

		// Flag 32 builds vertex groups, either bit of 384 builds face groups, and flag 1024 builds
		// bone groups.
		if (model.vertexLabel != null && (this.flags & 32) != 0) {
			this.vertexGroups = model.groupVerticesByLabel(true);
		}

		if (model.faceGroup != null && (this.flags & 384) != 0) {
			this.faceGroups = model.groupFacesByGroup();
		}

		if (model.bones != null && (this.flags & 1024) != 0) {
			this.animFrames = model.groupBonesByIndex();
		}

		if (model.faceTextureId != null) {
			this.faceTextures = new short[this.faceCount];
			boolean anyTexture = false;

			for (int face = 0; face < this.faceCount; ++face) {
				short texture = model.faceTextureId[face];
				if (texture != -1) {
					Material material = this.engine.loader.lookup(texture, 1737067393);
					if ((materialFlags & 64) != 0 && material.noLighting) {
						this.faceTextures[face] = -1;
					} else {
						this.faceTextures[face] = texture;
						anyTexture = true;
						if (material.type == 2) {
							this.visible = true;
						}

						if (material.effectA != 0 || material.effectB != 0) {
							this.dirty2 = true;
						}
					}
				} else {
					this.faceTextures[face] = -1;
				}
			}

			// When every face is untextured the array is dropped, and computeLighting reads null
			// as -1 for every face.
			if (!anyTexture) {
				this.faceTextures = null;
			}
		} else {
			this.faceTextures = null;
		}

		// origIndices maps sorted positions back to original faces. It is built only when visible
		// or anchors are present.
		if (this.visible || this.anchorPoints != null) {
			this.origIndices = new short[this.faceCount];

			for (int index = 0; index < this.faceCount; ++index) {
				this.origIndices[index] = (short) faceOrder[index];
			}
		}

	}

	/**
	 * The monitor is refreshed on every call. The buffer arrays are re-read only when the source
	 * changes, and they are the source's own arrays.
	 */
	private final void bindSource(SceneRenderer3 source) {
		this.monitor = source.monitor;
		if (source != this.boundSource) {
			this.boundSource = source;
			this.boxX = this.boundSource.boxX;
			this.screenX = this.boundSource.screenX;
			this.screenY = this.boundSource.screenY;
			this.screenDepth = this.boundSource.screenDepth;
			this.uvScale = this.boundSource.uvScale;
			this.boxY = this.boundSource.boxY;
			this.boneIndex = this.boundSource.boneIndex;
			this.seqIndex = this.boundSource.seqIndex;
			this.extraIndex = this.boundSource.extraIndex;
			this.anchorIndex = this.boundSource.anchorIndex;
			this.faceColors = this.boundSource.faceColors;
		}
	}

	@Override
	public final void setUv(short oldColor, short newColor) {
		for (int face = 0; face < this.faceCount; ++face) {
			if (this.faceColor[face] == oldColor) {
				this.faceColor[face] = newColor;
			}
		}

		if (this.anchorPoints != null) {
			for (int anchor = 0; anchor < this.anchorCount; ++anchor) {
				VertexRef point = this.anchorPoints[anchor];
				Transform2 sprite = this.anchorSprites[anchor];
				// & binds tighter than |, so the top byte of the old key is kept and only the low
				// 24 bits are replaced.
				sprite.key = sprite.key & -16777216
						| ScriptHandlers.intStackA[MapObjectDef.packHsl(this.faceColor[point.face], 0) & '\uffff']
								& 16777215;
			}
		}

		// A colour change undoes a finished lighting pass. State 1 sends the next computeLighting
		// call through flushPending instead of skipping it.
		if (this.animState == 2) {
			this.animState = 1;
		}

	}

	@Override
	public final boolean isLoaded() {
		return this.visible;
	}

	/**
	 * State 1 flushes pending work, and state 2 only releases arrays. Any other state runs the
	 * full pass once and then moves to state 2. releaseTypes drops faceAlpha afterwards.
	 */
	private final void computeLighting(boolean releaseTypes) {
		if (this.animState == 1) {
			this.flushPending();
		} else if (this.animState != 2) {
			this.ensureLoaded();
			int lightX = this.engine.lightX;
			int lightY = this.engine.lightY;
			int lightZ = this.engine.lightZ;
			int ambient = this.engine.alpha >> 8;
			int frontScale = 0;
			int backScale = 0;
			if (this.frame != 0) {
				// These scales stay 0 when frame is 0, which avoids dividing by zero.
				frontScale = this.engine.lightR * 768 / this.frame;
				backScale = this.engine.lightG * 768 / this.frame;
			}

			if (this.colorA == null) {
				this.colorA = new int[this.faceCount];
				this.colorB = new int[this.faceCount];
				this.colorC = new int[this.faceCount];
			}

			for (int face = 0; face < this.faceCount; ++face) {
				byte type;
				if (this.faceAlpha == null) {
					type = 0;
				} else {
					type = this.faceAlpha[face];
				}

				byte alpha;
				if (this.faceAlpha2 == null) {
					alpha = 0;
				} else {
					alpha = this.faceAlpha2[face];
				}

				short texture;
				if (this.faceTextures == null) {
					texture = -1;
				} else {
					texture = this.faceTextures[face];
				}

				// An alpha of -2 forces type 3 and an alpha of -1 forces type 2, whatever
				// faceAlpha says.
				if (alpha == -2) {
					type = 3;
				}

				if (alpha == -1) {
					type = 2;
				}

				if (texture == -1) {
					if (type == 0) {
						int hsl = this.faceColor[face] & '\uffff';
						// The low 7 bits are scaled by animTime / 128 and the bits above are kept.
						// Low bits 100 with animTime 64 give 50.
						short shadedHsl = MapObjectDef.packHsl(hsl & -128 | (hsl & 127) * this.animTime >> 7, 0);
						VertexGroup normal;
						if (this.mergedVertices != null && this.mergedVertices[this.faceA[face]] != null) {
							normal = this.mergedVertices[this.faceA[face]];
						} else {
							normal = this.bones[this.faceA[face]];
						}

						// normal.height divides the dot product, so it must be nonzero. A result
						// above 256 picks frontScale, and anything else picks backScale.
						int dot = (lightX * normal.y + lightY * normal.x + lightZ * normal.width) / normal.height >> 16;
						int light = (ambient >> 1) + ((dot > 256 ? frontScale : backScale) * dot >> 17);
						// The light level is packed above bit 17, beside the shaded colour in the
						// low bits.
						this.colorA[face] = light << 17 | ColorMath.shadeColor(shadedHsl, light, -952106382);
						if (this.mergedVertices != null && this.mergedVertices[this.faceB[face]] != null) {
							normal = this.mergedVertices[this.faceB[face]];
						} else {
							normal = this.bones[this.faceB[face]];
						}

						dot = (lightX * normal.y + lightY * normal.x + lightZ * normal.width) / normal.height >> 16;
						light = (ambient >> 1) + ((dot > 256 ? frontScale : backScale) * dot >> 17);
						this.colorB[face] = light << 17 | ColorMath.shadeColor(shadedHsl, light, -952106382);
						if (this.mergedVertices != null && this.mergedVertices[this.faceC[face]] != null) {
							normal = this.mergedVertices[this.faceC[face]];
						} else {
							normal = this.bones[this.faceC[face]];
						}

						dot = (lightX * normal.y + lightY * normal.x + lightZ * normal.width) / normal.height >> 16;
						light = (ambient >> 1) + ((dot > 256 ? frontScale : backScale) * dot >> 17);
						this.colorC[face] = light << 17 | ColorMath.shadeColor(shadedHsl, light, -952106382);
					} else if (type == 1) {
						int hsl = this.faceColor[face] & '\uffff';
						short shadedHsl = MapObjectDef.packHsl(hsl & -128 | (hsl & 127) * this.animTime >> 7, 0);
						Vec3i faceNormal = this.chunks[face];
						int dot = lightX * faceNormal.x + lightY * faceNormal.y + lightZ * faceNormal.z >> 16;
						int light = (ambient >> 1) + ((dot > 256 ? frontScale : backScale) * dot >> 17);
						this.colorA[face] = light << 17 | ColorMath.shadeColor(shadedHsl, light, -952106382);
						// colorC -1 marks a flat face that uses only colorA. colorC -2 marks a
						// face that is not lit.
						this.colorC[face] = -1;
					} else if (type == 3) {
						// Type 3 faces get a fixed colorA of 128.
						this.colorA[face] = 128;
						this.colorC[face] = -1;
					} else {
						this.colorC[face] = -2;
					}
				} else {
					int hsl = this.faceColor[face] & '\uffff';
					if (type == 0) {
						VertexGroup normal;
						if (this.mergedVertices != null && this.mergedVertices[this.faceA[face]] != null) {
							normal = this.mergedVertices[this.faceA[face]];
						} else {
							normal = this.bones[this.faceA[face]];
						}

						int dot = (lightX * normal.y + lightY * normal.x + lightZ * normal.width) / normal.height >> 16;
						// Textured faces use half the ambient and half the directional term of
						// untextured ones. The clamped level goes into the top byte.
						int light = clampSize((ambient >> 2) + ((dot > 256 ? frontScale : backScale) * dot >> 18));
						this.colorA[face] = light << 24 | blendLight(hsl, texture, light);
						if (this.mergedVertices != null && this.mergedVertices[this.faceB[face]] != null) {
							normal = this.mergedVertices[this.faceB[face]];
						} else {
							normal = this.bones[this.faceB[face]];
						}

						dot = (lightX * normal.y + lightY * normal.x + lightZ * normal.width) / normal.height >> 16;
						light = clampSize((ambient >> 2) + ((dot > 256 ? frontScale : backScale) * dot >> 18));
						this.colorB[face] = light << 24 | blendLight(hsl, texture, light);
						if (this.mergedVertices != null && this.mergedVertices[this.faceC[face]] != null) {
							normal = this.mergedVertices[this.faceC[face]];
						} else {
							normal = this.bones[this.faceC[face]];
						}

						dot = (lightX * normal.y + lightY * normal.x + lightZ * normal.width) / normal.height >> 16;
						light = clampSize((ambient >> 2) + ((dot > 256 ? frontScale : backScale) * dot >> 18));
						this.colorC[face] = light << 24 | blendLight(hsl, texture, light);
					} else if (type == 1) {
						Vec3i faceNormal = this.chunks[face];
						int dot = lightX * faceNormal.x + lightY * faceNormal.y + lightZ * faceNormal.z >> 16;
						int light = clampSize((ambient >> 2) + ((dot > 256 ? frontScale : backScale) * dot >> 18));
						this.colorA[face] = light << 24 | blendLight(hsl, texture, light);
						this.colorC[face] = -1;
					} else {
						this.colorC[face] = -2;
					}
				}
			}

			// Normals are released after lighting. State 2 keeps this branch from running again
			// and reading them.
			this.bones = null;
			this.mergedVertices = null;
			this.chunks = null;
			// Face colours are only kept when the flags or texture coordinates still need them.
			if ((this.flags & 618648) == 0 && this.faceNormals == null) {
				this.faceColor = null;
			}

			if (releaseTypes) {
				this.faceAlpha = null;
			}

			this.animState = 2;
		} else {
			// Repeats the release rules for calls made after lighting has finished.
			if ((this.flags & 618648) == 0 && this.faceNormals == null) {
				this.faceColor = null;
			}

			if (releaseTypes) {
				this.faceAlpha = null;
			}

		}
	}

}
