package unnamed;

public class AnimatedModel extends Renderer2 {
	Vec3i[] chunks;
	VertexGroup[] bones;
	int vertexCount;
	float[] uvScale;
	short minX;
	short minZ;
	short maxX;
	short maxZ;
	short maxY;
	boolean scaled;
	int[] colorA;
	int[] colorB;
	int[] colorC;
	short[] faceTextures;
	short[] faceB;
	short[] faceC;
	short[] faceA;
	boolean visible;
	int faceCount;
	int[] boxY;
	int vertexCount2;
	short scale;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	boolean boundsComputed;
	byte[] faceAlpha;
	short depthOffset;
	float[][] faceNormals;
	SceneRenderer3 pendingState;
	SceneRenderer3 renderer;
	int anchorCount;
	int[] anchorIndex;
	VertexRef[] anchorPoints;
	Transform2[] anchorSprites;
	int animState;
	boolean dirty;
	boolean dirty2;
	int[] faceColors;
	boolean ready = false;
	ObjectPlacement[] textures;
	float[] screenX;
	float[] screenY;
	float[] screenDepth;
	int flags;
	int animTime;
	static int MAGIC_SEED = 618520;
	static int DEFAULT_SCALE = 1;
	Monitor monitor;
	boolean enabled;
	SoftwareRaster engine;
	float[][] diffuseTints;

	private final void render(AffineAaMatrixPlaceholder transform, RenderState2 state, int flags) {
		// A model with no vertices below vertexCount2 draws nothing and does not take the ready
		// flag.
		if (vertexCount2 < 1) {
			return;
		}
		SceneRenderer3 layer = engine.findLayer(Thread.currentThread());

		// Build model-view matrix
		Matrix4 modelView = layer.target;
		modelView.setFromAffine(transform);
		Matrix4 projection = engine.projectionMatrix;
		Matrix4 modelMatrix = engine.modelMatrix;

		if (!this.boundsComputed)
			this.computeBounds();
		boolean modelViewIdentity = modelView.isIdentity();

		// Transform the top and bottom points, using layer.tint as scratch buffer
		float[] scratch = layer.tint;
		modelView.transformPoint(0, this.scale, 0, scratch);
		float minDepthWorld = scratch[0];
		float minDepthDepth = scratch[1];
		float minDepth = scratch[2];

		modelView.transformPoint(0, this.maxY, 0, scratch);
		float maxDepthWorld = scratch[0];
		float maxDepthDepth = scratch[1];
		float maxDepth = scratch[2];

		// Frustum culling — skip the model when both points lie outside one of the 6 planes
		for (int i = 0; i < 6; i++) {
			float[] nv = engine.frustumPlanes[i];
			float stateDepth = nv[0] * minDepthWorld + nv[1] * minDepthDepth + nv[2] * minDepth + nv[3]
					+ this.depthOffset;
			float endDepth = nv[0] * maxDepthWorld + nv[1] * maxDepthDepth + nv[2] * maxDepth + nv[3] + this.depthOffset;
			if (stateDepth < 0 && endDepth < 0)
				return;
		}

		// Projected depth of the farther end point
		float centerDepth, centerDepthDepth;
		if (modelViewIdentity) {
			centerDepth = projection.values[14];
			centerDepthDepth = projection.values[6];
		} else {
			centerDepth = modelView.values[12] * projection.values[2] + modelView.values[13] * projection.values[6]
					+ modelView.values[14] * projection.values[10] + projection.values[14];
			centerDepthDepth = modelView.values[4] * projection.values[2] + modelView.values[5] * projection.values[6]
					+ modelView.values[6] * projection.values[10];
		}
		float stateDepth = centerDepth + this.scale * centerDepthDepth;
		float endDepth = centerDepth + this.maxY * centerDepthDepth;
		// The farther of the two projected end depths, plus depthOffset, feeds projectedDepth.
		// That value is compared with dampingFactor when choosing the last drawFaces argument.
		float centerDepth2 = (stateDepth > endDepth ? stateDepth : endDepth) + this.depthOffset;
		float projectedDepth = modelMatrix.values[10] * centerDepth2 + modelMatrix.values[14];

		if (this.engine.layerCount > 1) {
			// When more than one layer may draw at once, only one thread renders this model at a
			// time. The ready flag is claimed here and released with notifyAll at the end of
			// render, so every path between these two points must reach that release.
			synchronized (this) {
				while (this.ready) {
					try {
						this.wait();
					} catch (InterruptedException ignored) {
						// keep waiting until the other thread is done
					}
				}
				this.ready = true;
			}
		}
		this.bindSource(layer);

		// Combine model-view with view matrix
		Matrix4 mvTransform = this.renderer.ghost;
		mvTransform.set(modelView);
		mvTransform.multiplyBy(engine.viewMatrix);
		float mvX, mvY, mvZ, mvW;
		boolean clipFrustum = false;
		if ((flags & 0x2) != 0)
			this.monitor.setBackface(true);
		else
			this.monitor.setBackface(false);
		this.renderer.threshold = this.monitor.threshold;
		this.renderer.scaleY = this.monitor.scaleY;
		this.renderer.zoom = this.monitor.zoom;
		// maxSpeed is float division, so a zoom of 0 yields Infinity rather than throwing.
		this.renderer.maxSpeed = 1.0F / this.monitor.zoom;
		this.renderer.scaleX = this.monitor.scaleX;
		this.renderer.elapsed = this.monitor.elapsed;
		this.renderer.rotation = this.monitor.rotation;
		this.renderer.count = this.monitor.count;
		int vertexX;
		int vertexY;
		int vertexZ;
		for (int i = 0; i < this.vertexCount; i++) {
			vertexX = this.vertexX[i];
			vertexY = this.vertexY[i];
			vertexZ = this.vertexZ[i];

			mvX = mvTransform.values[0] * vertexX + mvTransform.values[4] * vertexY
					+ mvTransform.values[8] * vertexZ + mvTransform.values[12];
			mvY = mvTransform.values[1] * vertexX + mvTransform.values[5] * vertexY
					+ mvTransform.values[9] * vertexZ + mvTransform.values[13];
			mvZ = mvTransform.values[2] * vertexX + mvTransform.values[6] * vertexY
					+ mvTransform.values[10] * vertexZ + mvTransform.values[14];
			mvW = mvTransform.values[3] * vertexX + mvTransform.values[7] * vertexY
					+ mvTransform.values[11] * vertexZ + mvTransform.values[15];

			this.screenDepth[i] = this.renderer.rotation + this.renderer.zoom * mvZ / mvW;
			this.uvScale[i] = mvW;

			// This is the clip-space near-plane test z >= -w. Only vertices that pass it get
			// screen X and Y; screenDepth and uvScale are written for every vertex.
			if (mvZ >= -mvW) {
				// The value is cast to int before being stored in the float array, so screen
				// positions are whole pixels.
				this.screenX[i] = (int) (this.renderer.scaleX + this.renderer.threshold * mvX / mvW);
				this.screenY[i] = (int) (this.renderer.elapsed + this.renderer.scaleY * mvY / mvW);
			} else {
				// -5000 marks a vertex that lies behind the near plane. clipFrustum then tells
				// drawFaces that some face needs clipping instead of direct rasterising.
				this.screenX[i] = -5000;
				clipFrustum = true;
			}

			// When renderer.visible is set, faceColors receives each vertex's view-space Y from
			// modelView alone, without the view or projection step.
			if (this.renderer.visible)
				this.faceColors[i] = (int) (modelView.values[13] + (modelView.values[1] * vertexX
						+ modelView.values[5] * vertexY + modelView.values[9] * vertexZ));
		}

		if (this.anchorPoints != null) {
			for (int i = 0; i < this.anchorCount; i++) {
				VertexRef anchor = this.anchorPoints[i];
				Transform2 info = this.anchorSprites[i];
				short vertexA = this.faceA[anchor.vertexIndex];
				short vertexB = this.faceB[anchor.vertexIndex];
				short vertexC = this.faceC[anchor.vertexIndex];
				// The face centre uses integer division, which truncates toward zero: 1 + 2 + 4 =
				// 7 gives 2.
				int centerX = (this.vertexX[vertexA] + this.vertexX[vertexB] + this.vertexX[vertexC]) / 3;
				int centerY = (this.vertexY[vertexA] + this.vertexY[vertexB] + this.vertexY[vertexC]) / 3;
				int centerZ = (this.vertexZ[vertexA] + this.vertexZ[vertexB] + this.vertexZ[vertexC]) / 3;

				mvX = mvTransform.values[0] * centerX + mvTransform.values[4] * centerY
						+ mvTransform.values[8] * centerZ + mvTransform.values[12];
				mvY = mvTransform.values[1] * centerX + mvTransform.values[5] * centerY
						+ mvTransform.values[9] * centerZ + mvTransform.values[13];
				mvZ = mvTransform.values[2] * centerX + mvTransform.values[6] * centerY
						+ mvTransform.values[10] * centerZ + mvTransform.values[14];
				mvW = mvTransform.values[3] * centerX + mvTransform.values[7] * centerY
						+ mvTransform.values[11] * centerZ + mvTransform.values[15];

				// Depth and W of the face centre moved by the sprite offset
				float viewSpaceZ = mvZ + (modelMatrix.values[2] * info.offsetX + modelMatrix.values[6] * info.offsetY);
				float viewSpaceW = mvW + (modelMatrix.values[3] * info.offsetX + modelMatrix.values[7] * info.offsetY);

				if (viewSpaceZ > -viewSpaceW) {
					// Screen coordinates of the offset face centre
					float screenSpaceX = mvX + (modelMatrix.values[0] * info.offsetX + modelMatrix.values[4] * info.offsetY);
					float screenSpaceY = mvY + (modelMatrix.values[1] * info.offsetX + modelMatrix.values[5] * info.offsetY);

					float screenX0 = screenSpaceX;
					float screenY0 = screenSpaceY;
					float depthW0 = viewSpaceW;

					float screenX = this.engine.centerX + this.engine.focalX * screenX0 / depthW0;
					float screenY = this.engine.centerY + this.engine.focalY * screenY0 / depthW0;

					float virtualX = info.scaleX * anchor.widthScale;
					float virtualY = info.scaleY * anchor.heightScale;

					float screenSpaceX2 = screenSpaceX + modelMatrix.values[0] * virtualX + modelMatrix.values[4] * virtualY;
					float screenSpaceY2 = screenSpaceY + modelMatrix.values[1] * virtualX + modelMatrix.values[5] * virtualY;
					float depthW2 = depthW0 + modelMatrix.values[3] * virtualX + modelMatrix.values[7] * virtualY;

					float screenX2 = this.engine.centerX + this.engine.focalX * screenSpaceX2 / depthW2;
					float screenY2 = this.engine.centerY + this.engine.focalY * screenSpaceY2 / depthW2;

					info.startTime = (int) screenX;
					info.frameCount = (int) screenY;
					info.weight = engine.offsetX + engine.scaleX * (viewSpaceZ - modelMatrix.values[10] * anchor.depth) / viewSpaceW;

					float sizeX = screenX2 < screenX ? screenX - screenX2 : screenX2 - screenX;
					float sizeY = screenY2 < screenY ? screenY - screenY2 : screenY2 - screenY;
					info.fontSize = (int) sizeX;
					info.endTime = (int) sizeY;
				} else {
					// A face centre behind the near plane gets a zero size, so its sprite covers
					// no pixels. startTime, frameCount and weight keep their previous values.
					info.endTime = 0;
					info.fontSize = 0;
				}
			}
		}

		// Project the top and bottom centre points into the render state
		if (state != null) {
			boolean nipClipped = false;
			// The arithmetic shift floors rather than truncating: minX -5 and maxX 2 give -3 >> 1
			// = -2, where -3 / 2 would give -1.
			int originX = (this.minX + this.maxX) >> 1;
			int originZ = (this.minZ + this.maxZ) >> 1;
			int offsetX = originX;
			int offsetY = this.scale;
			int offsetZ = originZ;

			float nipMinW = mvTransform.values[0] * offsetX + mvTransform.values[4] * offsetY
					+ mvTransform.values[8] * offsetZ + mvTransform.values[12];
			float nipMinH = mvTransform.values[1] * offsetX + mvTransform.values[5] * offsetY
					+ mvTransform.values[9] * offsetZ + mvTransform.values[13];
			float nipMinDepth = mvTransform.values[2] * offsetX + mvTransform.values[6] * offsetY
					+ mvTransform.values[10] * offsetZ + mvTransform.values[14];
			float nipMinLen = mvTransform.values[3] * offsetX + mvTransform.values[7] * offsetY
					+ mvTransform.values[11] * offsetZ + mvTransform.values[15];

			if (nipMinDepth >= -nipMinLen) {
				state.screenX0 = (int) (this.engine.centerX + this.engine.focalX * nipMinW / nipMinLen);
				state.screenY0 = (int) (this.engine.centerY + this.engine.focalY * nipMinH / nipMinLen);
			} else {
				nipClipped = true;
			}

			offsetX = originX;
			offsetY = this.maxY;
			offsetZ = originZ;

			float nipMaxW = mvTransform.values[0] * offsetX + mvTransform.values[4] * offsetY
					+ mvTransform.values[8] * offsetZ + mvTransform.values[12];
			float nipMaxH = mvTransform.values[1] * offsetX + mvTransform.values[5] * offsetY
					+ mvTransform.values[9] * offsetZ + mvTransform.values[13];
			// In this block nipMaxLen holds the clip-space z term and nipMaxDepth holds the w
			// term, the reverse of the naming used for the lower point.
			float nipMaxLen = mvTransform.values[2] * offsetX + mvTransform.values[6] * offsetY
					+ mvTransform.values[10] * offsetZ + mvTransform.values[14];
			float nipMaxDepth = mvTransform.values[3] * offsetX + mvTransform.values[7] * offsetY
					+ mvTransform.values[11] * offsetZ + mvTransform.values[15];

			if (nipMaxLen >= -nipMaxDepth) {
				state.screenX1 = (int) (this.engine.centerX + this.engine.focalX * nipMaxW / nipMaxDepth);
				state.screenY1 = (int) (this.engine.centerY + this.engine.focalY * nipMaxH / nipMaxDepth);
			} else {
				nipClipped = true;
			}

			boolean visible = true;
			// If both ends are behind the near plane, the state is left untouched with visible
			// false. Otherwise only the end that failed the test has its screen point replaced by
			// one interpolated along the segment.
			if (nipClipped) {
				// Clip the segment against the near plane
				if (nipMinDepth < -nipMinLen && nipMaxLen < -nipMaxDepth) {
					visible = false;
				} else if (nipMinDepth < -nipMinLen) {
					float t = (nipMinDepth + nipMinLen) / (nipMaxLen + nipMaxDepth) - 1.0F;
					float tx = nipMinW + t * (nipMaxW - nipMinW);
					float ty = nipMinH + t * (nipMaxH - nipMinH);
					float tw = nipMinLen + t * (nipMaxDepth - nipMinLen);
					state.screenX0 = (int) (this.engine.centerX + this.engine.focalX * tx / tw);
					state.screenY0 = (int) (this.engine.centerY + this.engine.focalY * ty / tw);
				} else if (nipMaxLen < -nipMaxDepth) {
					float t = (nipMaxLen + nipMaxDepth) / (nipMinDepth + nipMinLen) - 1.0F;
					float tx = nipMaxW + t * (nipMinW - nipMaxW);
					float ty = nipMaxH + t * (nipMinH - nipMaxH);
					float tw = nipMaxDepth + t * (nipMinLen - nipMaxDepth);
					state.screenX1 = (int) (this.engine.centerX + this.engine.focalX * tx / tw);
					state.screenY1 = (int) (this.engine.centerY + this.engine.focalY * ty / tw);
				}
			}

			if (visible) {
				// depthValue is measured from whichever end has the larger z/w ratio, offset by
				// depthOffset along the model matrix X column.
				if (nipMinDepth / nipMinLen > nipMaxLen / nipMaxDepth) {
					float depthX = nipMinW + modelMatrix.values[0] * this.depthOffset + modelMatrix.values[12];
					float depthY = nipMinLen + modelMatrix.values[3] * this.depthOffset + modelMatrix.values[15];
					state.depthValue = (int) (this.engine.centerX - state.screenX0 + this.engine.focalX * depthX / depthY);
				} else {
					float depthX = nipMaxW + modelMatrix.values[0] * this.depthOffset + modelMatrix.values[12];
					float depthY = nipMaxDepth + modelMatrix.values[3] * this.depthOffset + modelMatrix.values[15];
					state.depthValue = (int) (this.engine.centerX - state.screenX1 + this.engine.focalX * depthX / depthY);
				}
				state.visible = true;
			}
		}

		// The cache is flushed before drawing, after all projected positions are written.
		this.flushCache(true);

		// Flag bit 0x1 clear turns smoothing on. Bit 0x2 enables backface handling, and bit 0x4 is
		// passed through to drawFaces.
		boolean filtering = (flags & 0x1) == 0;
		if (filtering) {
			this.monitor.smoothing = true;
		} else {
			this.monitor.smoothing = false;
		}

		this.monitor.clipped = false;
		try {
			this.drawFaces(this.engine.pixels != null, this.engine.depthBuffer != null, (flags & 0x4) != 0, clipFrustum,
					this.renderer.dirty && projectedDepth > this.renderer.dampingFactor || this.renderer.visible);
		} catch (Exception exception) {
			// drawing errors are ignored
		}

		if (this.anchorPoints != null) {
			// anchorIndex may be shorter than faceCount, so only the indices it holds are reset to
			// -1.
			for (int i = 0; i < this.faceCount; i++) {
				if (i < this.anchorIndex.length)
					this.anchorIndex[i] = -1;
			}
		}
		// monitor is cleared after every render. drawFace2 dereferences it, so that method may
		// only run while a render is in progress.
		this.monitor = null;
		if (this.engine.layerCount > 1) {
			synchronized (this) {
				this.ready = false;
				this.notifyAll();
			}
		}
	}

	@Override
	public final ObjectPlacement[] getFaces() {
		return this.textures;
	}

	@Override
	public final int getEdgeCount() {
		return this.flags;
	}

	@Override
	public final void setSpeed(int newFlags) {
		if (this.engine.layerCount > 1) {
			synchronized (this) {
				// Clearing bit 65536 flushes the cache before the new flags take effect. Under
				// multiple layers this is done inside the monitor, so it cannot interleave with a
				// render.
				if ((this.flags & 65536) == 65536 && (newFlags & 65536) == 0)
					this.flushCache(true);
				this.flags = newFlags;
			}
		} else {
			if ((this.flags & 65536) == 65536 && (newFlags & 65536) == 0)
				this.flushCache(true);
			this.flags = newFlags;
		}
	}

	@Override
	public final void setPriority(int newFlags) {
		if (this.engine.layerCount > 1) {
			synchronized (this) {
				// Clearing bit 65536 flushes the cache before the new flags take effect. Under
				// multiple layers this is done inside the monitor, so it cannot interleave with a
				// render.
				if ((this.flags & 65536) == 65536 && (newFlags & 65536) == 0)
					this.flushCache(true);
				this.flags = newFlags;
			}
		} else {
			if ((this.flags & 65536) == 65536 && (newFlags & 65536) == 0)
				this.flushCache(true);
			this.flags = newFlags;
		}
	}

	@Override
	public final void setFrame(int angle) {
		// This requires both flag bits 0x2 and 0x4. The vertices are rotated about the X axis
		// using trig tables scaled by 2^14, so cos 16384 and sin 0 leave them unchanged. The angle
		// must be a valid index into those tables.
		if ((this.flags & 0x6) != 6)
			throw new IllegalStateException();
		int sin = TrigTable.sine[angle];
		int cos = TrigTable.cosine[angle];
		synchronized (this) {
			for (int i = 0; i < this.vertexCount; i++) {
				// The new Y is held in a temporary so that the Z update still reads the old Y.
				int rotatedY = (cos * this.vertexY[i] - this.vertexZ[i] * sin) >> 14;
				this.vertexZ[i] = (sin * this.vertexY[i] + cos * this.vertexZ[i]) >> 14;
				this.vertexY[i] = rotatedY;
			}
			this.recalculateNormals();
		}
	}

	AnimatedModel(SoftwareRaster engine) {
		this.vertexCount = 0;
		this.vertexCount2 = 0;
		this.faceCount = 0;
		this.animState = 0;
		this.scaled = false;
		this.visible = false;
		this.boundsComputed = false;
		this.dirty = false;
		this.dirty2 = false;
		this.engine = engine;
	}

	final void drawFace2(boolean flagA, boolean flagB, boolean flagC, int faceIndex) {
		int texId = -1;

		// A face texture of -1 means the face is untextured. Other values are masked with 0xffff
		// so that negative shorts become ids up to 65535.
		if (this.faceTextures != null && this.faceTextures[faceIndex] != -1) {
			texId = this.engine.materialLoader
					.loadMaterial(this.faceTextures[faceIndex] & 0xffff, 0).textureId;
		}

		short faceAIdx = this.faceA[faceIndex];
		short faceBIdx = this.faceB[faceIndex];
		short faceCIdx = this.faceC[faceIndex];

		// The untextured path passes faceAlpha unchanged, while the textured path inverts it into
		// the colour's top byte.
		if (texId == -1) {
			if (this.faceAlpha == null) {
				this.monitor.alpha = 0;
			} else {
				this.monitor.alpha = this.faceAlpha[faceIndex] & 0xff;
			}

			// A colorC of -1 selects flat shading. In that case only colorA is used: its low 16
			// bits index ScriptHandlers.intStackA for the untextured draw, and the same colour
			// fills all three corners for the textured draw.
			if (this.colorC[faceIndex] == -1) {
				this.monitor.drawFlat(flagA, flagB, flagC, this.screenY[faceAIdx], this.screenY[faceBIdx],
						this.screenY[faceCIdx], this.screenX[faceAIdx], this.screenX[faceBIdx],
						this.screenX[faceCIdx], this.screenDepth[faceAIdx], this.screenDepth[faceBIdx],
						this.screenDepth[faceCIdx], ScriptHandlers.intStackA[this.colorA[faceIndex] & 0xffff]);
			} else {
				this.monitor.drawGouraud(flagA, flagB, flagC, this.screenY[faceAIdx], this.screenY[faceBIdx],
						this.screenY[faceCIdx], this.screenX[faceAIdx], this.screenX[faceBIdx],
						this.screenX[faceCIdx], this.screenDepth[faceAIdx], this.screenDepth[faceBIdx],
						this.screenDepth[faceCIdx], this.colorA[faceIndex] & 0xffff,
						this.colorB[faceIndex] & 0xffff, this.colorC[faceIndex] & 0xffff);
			}
		} else {
			// The textured path stores 255 minus faceAlpha in the top byte. A face alpha of 0
			// gives 255 << 24 = -16777216, which is also the default when faceAlpha is null. A
			// face alpha of 64 gives 191 << 24.
			int alphaByte = -16777216;
			if (this.faceAlpha != null) {
				alphaByte = (255 - (this.faceAlpha[faceIndex] & 255)) << 24;
			}

			if (this.colorC[faceIndex] == -1) {
				int color = alphaByte | this.colorA[faceIndex] & 0xffffff;
				this.monitor.drawTextured(flagA, flagB, flagC, this.screenY[faceAIdx], this.screenY[faceBIdx],
						this.screenY[faceCIdx], this.screenX[faceAIdx], this.screenX[faceBIdx],
						this.screenX[faceCIdx], this.screenDepth[faceAIdx], this.screenDepth[faceBIdx],
						this.screenDepth[faceCIdx], this.uvScale[faceAIdx], this.uvScale[faceBIdx],
						this.uvScale[faceCIdx], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1],
						this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1],
						this.diffuseTints[faceIndex][2], color, color, color,
						this.renderer.activeCount, 0, 0, 0, this.faceTextures[faceIndex] & 0xffff, texId);
			} else {
				this.monitor.drawTextured(flagA, flagB, flagC, this.screenY[faceAIdx], this.screenY[faceBIdx],
						this.screenY[faceCIdx], this.screenX[faceAIdx], this.screenX[faceBIdx],
						this.screenX[faceCIdx], this.screenDepth[faceAIdx], this.screenDepth[faceBIdx],
						this.screenDepth[faceCIdx], this.uvScale[faceAIdx], this.uvScale[faceBIdx],
						this.uvScale[faceCIdx], this.faceNormals[faceIndex][0], this.faceNormals[faceIndex][1],
						this.faceNormals[faceIndex][2], this.diffuseTints[faceIndex][0], this.diffuseTints[faceIndex][1],
						this.diffuseTints[faceIndex][2], alphaByte | this.colorA[faceIndex] & 0xffffff,
						alphaByte | this.colorB[faceIndex] & 0xffffff, alphaByte | this.colorC[faceIndex] & 0xffffff,
						this.renderer.activeCount, 0, 0, 0, this.faceTextures[faceIndex] & 0xffff, texId);
			}
		}
	}

	@Override
	public final void setDepth(int angle) {
		// This requires flag bits 0x1, 0x4 and 0x8 all set. It rotates about the Y axis. When
		// bones is null, the whole call is handed to setStretch.
		if ((this.flags & 0xd) != 13)
			throw new IllegalStateException();
		if (this.bones != null) {
			// The angles 4096, 8192 and 12288 take dedicated methods instead of the table-based
			// loop.
			if (angle == 4096) {
				this.rotateQuarterClockwise();
			} else if (angle == 8192) {
				this.rotateHalfTurn();
			} else if (angle == 12288) {
				this.rotateCounterClockwise();
			} else {
				int sin = TrigTable.sine[angle];
				int cos = TrigTable.cosine[angle];
				synchronized (this) {
					// Bones and chunks are rotated with the vertices so their offsets stay
					// aligned. Only the first vertexCount2 vertices have bones; the rest are
					// rotated in the later loop.
					for (int i = 0; i < this.vertexCount2; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
						if (this.bones[i] != null) {
							int rotatedBoneX = (this.bones[i].z * sin + this.bones[i].x * cos)
									>> 14;
							this.bones[i].z = (this.bones[i].z * cos - this.bones[i].x
									* sin) >> 14;
							this.bones[i].x = rotatedBoneX;
						}
					}
					if (this.chunks != null) {
						for (int i = 0; i < this.faceCount; i++) {
							if (this.chunks[i] != null) {
								int rotatedChunkX = ((this.chunks[i].z * sin + this.chunks[i].x * cos)
										>> 14);
								this.chunks[i].z = (this.chunks[i].z * cos - this.chunks[i].x
										* sin) >> 14;
								this.chunks[i].x = rotatedChunkX;
							}
						}
					}
					for (int i = this.vertexCount2; i < this.vertexCount; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
					}
					// Rotation changes the extents, so the bounds are recomputed on the next
					// render.
					this.animState = 0;
					this.boundsComputed = false;
				}
			}
		} else {
			this.setStretch(angle);
		}
	}

	@Override
	public final void setWrap(int angle) {
		// This method is the same as setDepth: the same flag check, quarter-turn shortcuts and
		// Y-axis rotation.
		if ((this.flags & 0xd) != 13)
			throw new IllegalStateException();
		if (this.bones != null) {
			if (angle == 4096) {
				this.rotateQuarterClockwise();
			} else if (angle == 8192) {
				this.rotateHalfTurn();
			} else if (angle == 12288) {
				this.rotateCounterClockwise();
			} else {
				int sin = TrigTable.sine[angle];
				int cos = TrigTable.cosine[angle];
				synchronized (this) {
					for (int i = 0; i < this.vertexCount2; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
						if (this.bones[i] != null) {
							int rotatedBoneX = (this.bones[i].z * sin + this.bones[i].x * cos)
									>> 14;
							this.bones[i].z = (this.bones[i].z * cos - this.bones[i].x
									* sin) >> 14;
							this.bones[i].x = rotatedBoneX;
						}
					}
					if (this.chunks != null) {
						for (int i = 0; i < this.faceCount; i++) {
							if (this.chunks[i] != null) {
								int rotatedChunkX = ((this.chunks[i].z * sin + this.chunks[i].x * cos)
										>> 14);
								this.chunks[i].z = (this.chunks[i].z * cos - this.chunks[i].x
										* sin) >> 14;
								this.chunks[i].x = rotatedChunkX;
							}
						}
					}
					for (int i = this.vertexCount2; i < this.vertexCount; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
					}
					this.animState = 0;
					this.boundsComputed = false;
				}
			}
		} else {
			this.setStretch(angle);
		}
	}

	@Override
	public final void setCull(int angle) {
		// This method is the same as setDepth: the same flag check, quarter-turn shortcuts and
		// Y-axis rotation.
		if ((this.flags & 0xd) != 13)
			throw new IllegalStateException();
		if (this.bones != null) {
			if (angle == 4096) {
				this.rotateQuarterClockwise();
			} else if (angle == 8192) {
				this.rotateHalfTurn();
			} else if (angle == 12288) {
				this.rotateCounterClockwise();
			} else {
				int sin = TrigTable.sine[angle];
				int cos = TrigTable.cosine[angle];
				synchronized (this) {
					for (int i = 0; i < this.vertexCount2; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
						if (this.bones[i] != null) {
							int rotatedBoneX = (this.bones[i].z * sin + this.bones[i].x * cos)
									>> 14;
							this.bones[i].z = (this.bones[i].z * cos - this.bones[i].x
									* sin) >> 14;
							this.bones[i].x = rotatedBoneX;
						}
					}
					if (this.chunks != null) {
						for (int i = 0; i < this.faceCount; i++) {
							if (this.chunks[i] != null) {
								int rotatedChunkX = ((this.chunks[i].z * sin + this.chunks[i].x * cos)
										>> 14);
								this.chunks[i].z = (this.chunks[i].z * cos - this.chunks[i].x
										* sin) >> 14;
								this.chunks[i].x = rotatedChunkX;
							}
						}
					}
					for (int i = this.vertexCount2; i < this.vertexCount; i++) {
						int rotatedX = (this.vertexZ[i] * sin + this.vertexX[i] * cos) >> 14;
						this.vertexZ[i] = (this.vertexZ[i] * cos - this.vertexX[i] * sin) >> 14;
						this.vertexX[i] = rotatedX;
					}
					this.animState = 0;
					this.boundsComputed = false;
				}
			}
		} else {
			this.setStretch(angle);
		}
	}

	@Override
	public final boolean isComplete() {
		return this.dirty2;
	}

	@Override
	public final void setSize(short oldTexture, short newTexture) {
		if (this.faceTextures != null) {
			// dirty2 is only ever set here, never cleared. Once any replacement material is
			// transparent or has alpha, isComplete stays true. A negative newTexture skips the
			// material check but is still written into faceTextures.
			if (!this.dirty2 && newTexture >= 0) {
				Material material = this.engine.materialLoader
						.loadMaterial(newTexture & 0xffff, 1755234581);
				if (material.transparent != 0 || material.hasAlpha != 0)
					this.dirty2 = true;
			}
			// Every face that currently uses oldTexture is switched to the new one.
			for (int faceIndex = 0; faceIndex < this.faceCount; faceIndex++) {
				if (this.faceTextures[faceIndex] == oldTexture)
					this.faceTextures[faceIndex] = newTexture;
			}
		}
	}

}
