/*
 * Wraps the fixed-function OpenGL pipeline and caches GL state so that redundant calls are
 * skipped: the active texture unit, the texture on each unit, and the bound array and element
 * buffers. Drawing pushes the camera model-view with beginModelDraw or beginBillboardDraw, then
 * loads each object's matrix. It then points the client arrays at vertex buffers with
 * setVertexArrays, issues drawArrays or drawElements, and pops with endDraw. GL objects released
 * from finalizers are only queued; onSurfaceBound drains the queues and also resets the texture
 * cache and viewport. Material, blend and pass setup are left to subclasses.
 */
package unnamed;

import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeap;
import prinevio.OpenGL;

/** The fixed-function OpenGL context: texture units and combiners, camera and projection matrices, buffer objects, vertex arrays and draws, surfaces and deferred deletes. */
public abstract class GLContext extends RasterContext {
	OpenGL gl;
	/**
	 * Queried once from the driver in the constructor; it fixes the length of boundTextures, so
	 * unit indices run from 0 to textureUnits - 1.
	 */
	int textureUnits;
	/**
	 * The unit GL has active, as last set through selectUnit or onSurfaceBound; a glActiveTexture
	 * call that bypasses both would leave it out of step with GL.
	 */
	int activeUnit;
	/**
	 * What each unit last had bound through bindTexture, or null; bindTexture compares against it
	 * to skip rebinding and to find which target to disable.
	 */
	RenderCommand[] boundTextures;
	/**
	 * Set in the constructor to the inverse of Stream.r(), where it picks bgraType.
	 */
	boolean bigEndian;
	// Pixel type read with GL_BGRA (32993) for int pixels: 8_8_8_8_REV (33639) when Stream.r()
	// (little-endian machines), unsigned bytes (5121) otherwise, as OpenGlRenderer.readPixelType.
	int bgraType;
	boolean hasNpot;
	boolean rectangleTextures;
	boolean hasCombiners;
	boolean floatTextures;
	boolean hasTexturing;
	boolean hasFramebuffers;
	PacketBuffer indexBuffer;
	int groundScale;
	float alpha;
	NativeHeap nativeHeap;
	Matrix4 projection = new Matrix4();
	/**
	 * Unlike the other matrices it is not created here; it must be assigned before
	 * loadModelMatrix, which multiplies by it.
	 */
	Matrix4 viewMatrix;
	Matrix4 viewProjection = new Matrix4();
	Matrix4 clipMatrix = new Matrix4();
	Matrix4 tempMatrix = new Matrix4();
	Matrix4 billboardMatrix = new Matrix4();
	/**
	 * A scratch product written by every loadModelMatrix call; GL copies its values at once, so
	 * the next call may overwrite it.
	 */
	private final Matrix4 modelViewMatrix = new Matrix4();
	AffineMatrix scratchTransform = new AffineMatrix();
	float[] scratchVector = new float[3];
	float[][] frustumPlanes = new float[6][4];
	/**
	 * These four are set by onCurrentSurfaceResized from the size of the current target.
	 */
	float screenCenterX;
	float screenCenterY;
	float screenScaleX;
	float screenScaleY;
	float ambient;
	float diffuseIntensity;
	float backIntensity;
	float lightRed;
	float lightGreen;
	float lightBlue;
	float[] lightDirection = new float[3];
	int shadowShearX;
	int shadowShearZ;
	int shadowShift;
	SpawnPoint billboardPositions;
	SpawnPoint billboardTexCoords;
	int tick;
	int time;
	int unitCount;
	int offset;
	BaseModelProvider environment;
	int[] projectedX = new int[0];
	int[] projectedY = new int[0];
	FloatBuffer vertexStream = new FloatBuffer(16384);
	/**
	 * Both arrays hold seven MeshModel slots, and the constructor fills every one of them.
	 */
	MeshModel[] storageModels = new MeshModel[7];
	MeshModel[] sharedModels = new MeshModel[7];
	/**
	 * The four delete queues start at 64 entries and grow by doubling while this context's lock is
	 * held. deletePending empties them. Each count is the number of used entries, and for lists
	 * that is two per range.
	 */
	private int[] programDeletes = new int[64];
	private int programDeleteCount;
	private int[] listDeletes = new int[64];
	private int listDeleteCount;
	private int[] bufferDeletes = new int[64];
	private int bufferDeleteCount;
	private int[] textureDeletes = new int[64];
	private int textureDeleteCount;
	/**
	 * The names bound to GL_ARRAY_BUFFER and GL_ELEMENT_ARRAY_BUFFER as far as bindBuffer knows; 0
	 * means none.
	 */
	private int boundArrayBuffer;
	private int boundElementBuffer;

	GLContext(OpenGL gl, ModelLoader4 materials) {
		super(materials);
		this.gl = gl;
		// glGetIntegerv writes its result into an array, so a one-element array receives the unit
		// count.
		final int[] units = new int[1];
		// GL_MAX_TEXTURE_UNITS
		OpenGL.glGetIntegerv(34018, units, 0);
		this.textureUnits = units[0];
		// Allocated only after the query, because the unit count is not known before it.
		this.boundTextures = new RenderCommand[this.textureUnits];
		this.bigEndian = !Stream.r();
		this.bgraType = this.bigEndian ? 5121 : 33639;
		// Creates seven pairs up front, one storage and one shared MeshModel per index.
		for (int slot = 0; slot < 7; slot++) {
			this.storageModels[slot] = new MeshModel(this);
			this.sharedModels[slot] = new MeshModel(this);
		}
	}

	/**
	 * The cube map of the current environment; null while there is none or its materials are not
	 * loaded yet.
	 */
	final MatrixState getMatrixState() {
		if (this.environment == null) {
			return null;
		}
		return this.environment.buildModel();
	}

	/**
	 * Saves the camera model-view so that model and billboard matrices can be loaded over it
	 * until endDraw.
	 */
	final void beginModelDraw() {
		// GL_MODELVIEW
		OpenGL.glMatrixMode(5888);
		// Must be matched by endDraw, which pops this copy and restores the camera view for the
		// next object or billboard.
		OpenGL.glPushMatrix();
	}

	/**
	 * Loads the model transform followed by the camera view as the model-view matrix.
	 */
	final void loadModelMatrix(Matrix4 model) {
		// The product goes into the reused modelViewMatrix, and glLoadMatrixf reads its values
		// before any later call can change them.
		this.modelViewMatrix.multiply(model, this.viewMatrix);
		OpenGL.glLoadMatrixf(this.modelViewMatrix.values, 0);
	}

	/**
	 * Makes the same push as beginModelDraw; the caller then loads view-space matrices with
	 * applyMatrix and pops with endDraw.
	 */
	final void beginBillboardDraw() {
		OpenGL.glMatrixMode(5888);
		OpenGL.glPushMatrix();
	}

	/**
	 * Loads a matrix already in view space, such as a billboard's, as the model-view matrix.
	 */
	final void applyMatrix(Matrix4 matrix) {
		OpenGL.glLoadMatrixf(matrix.values, 0);
	}

	final void endDraw() {
		// Selecting the model-view stack first makes the pop act on it, even if another matrix
		// mode was selected since the push.
		OpenGL.glMatrixMode(5888);
		OpenGL.glPopMatrix();
	}

	/**
	 * Sets the current vertex colour from ARGB, for draws without a colour array.
	 */
	final void setColor(int argb) {
		// Example: 0x80FF8000 gives red 255, green 128, blue 0 and alpha 128; each byte cast keeps
		// the low eight bits of its shifted value.
		OpenGL.glColor4ub((byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >>> 24));
	}

	final void enableLighting(boolean enabled) {
		// GL_LIGHTING
		if (enabled) {
			OpenGL.glEnable(2896);
		} else {
			OpenGL.glDisable(2896);
		}
	}

	final void setDepthWrite(boolean enabled) {
		OpenGL.glDepthMask(enabled);
	}

	public final void setDepthTest(boolean enabled) {
		// GL_DEPTH_TEST
		if (enabled) {
			OpenGL.glEnable(2929);
		} else {
			OpenGL.glDisable(2929);
		}
	}

	final void drawArrays(int mode, int first, int count) {
		// Draws from the client arrays last set by setVertexArrays.
		OpenGL.glDrawArrays(mode, first, count);
	}

	/**
	 * Points the fixed-function arrays at interleaved vertex data; a null pointer, or one without
	 * a buffer yet, turns its array off. Each pointer's buffer gives the stride (getCapacity), the
	 * GL buffer name (getPosition) and the native base address (getTimestamp, 0 for a GL buffer).
	 */
	final void setVertexArrays(SpawnPoint positions, SpawnPoint normals, SpawnPoint colors, SpawnPoint texCoords) {
		// GL_VERTEX_ARRAY
		if (positions != null && positions.region != null) {
			// The buffer is bound before the pointer call because GL records the array-buffer
			// binding at that moment. With buffer 0, the pointer is taken as a native address.
			// level is the component count, xOffset the GL type, and rotation the byte offset
			// inside a vertex.
			this.bindBuffer(34962, positions.region.getPosition());
			OpenGL.glVertexPointer(positions.level, positions.xOffset, positions.region.getCapacity(), positions.region.getTimestamp() + positions.rotation);
			OpenGL.glEnableClientState(32884);
		} else {
			OpenGL.glDisableClientState(32884);
		}
		// GL_NORMAL_ARRAY; normals always have three components
		if (normals != null && normals.region != null) {
			this.bindBuffer(34962, normals.region.getPosition());
			OpenGL.glNormalPointer(normals.xOffset, normals.region.getCapacity(), normals.region.getTimestamp() + normals.rotation);
			OpenGL.glEnableClientState(32885);
		} else {
			OpenGL.glDisableClientState(32885);
		}
		// GL_COLOR_ARRAY
		if (colors != null && colors.region != null) {
			this.bindBuffer(34962, colors.region.getPosition());
			OpenGL.glColorPointer(colors.level, colors.xOffset, colors.region.getCapacity(), colors.region.getTimestamp() + colors.rotation);
			OpenGL.glEnableClientState(32886);
		} else {
			OpenGL.glDisableClientState(32886);
		}
		// GL_TEXTURE_COORD_ARRAY
		if (texCoords != null && texCoords.region != null) {
			this.bindBuffer(34962, texCoords.region.getPosition());
			OpenGL.glTexCoordPointer(texCoords.level, texCoords.xOffset, texCoords.region.getCapacity(), texCoords.region.getTimestamp() + texCoords.rotation);
			OpenGL.glEnableClientState(32888);
		} else {
			OpenGL.glDisableClientState(32888);
		}
	}

	/**
	 * Draws count indices from first on. Index buffers hold GL_UNSIGNED_SHORT (5123) indices, the
	 * type every caller creates them with.
	 */
	final void drawElements(VertexBuffer2 indices, int mode, int first, int count) {
		indices.bind();
		// Each index takes two bytes, so first 6 starts the draw 12 bytes past getHandle().
		OpenGL.glDrawElements(mode, count, 5123, indices.getHandle() + first * 2);
	}

	/**
	 * stride is the vertex size in bytes; a dynamic buffer is refilled in place later.
	 */
	final ByteSource createVertexBuffer(int stride, byte[] data, int length, boolean dynamic) {
		return new VertexBuffer3(this, stride, data, length, dynamic);
	}

	/**
	 * indexType is the GL type of one index, such as GL_UNSIGNED_SHORT (5123).
	 */
	final VertexBuffer2 createIndexBuffer(int indexType, byte[] data, int length, boolean dynamic) {
		return new IndexBuffer3(this, indexType, data, length, dynamic);
	}

	final boolean isFloatSupported() {
		return this.floatTextures;
	}

	/**
	 * A surface made current starts with unit 0 active and nothing bound, so the cached binding
	 * state is reset to match.
	 */
	final void onSurfaceBound() {
		// Clearing the records makes the next bindTexture on each unit call GL again instead of
		// trusting stale state.
		for (int unit = 0; unit < this.textureUnits; unit++) {
			this.boundTextures[unit] = null;
		}
		this.activeUnit = 0;
		// Unit 0 (GL_TEXTURE0) is made active in GL too, so that GL agrees with activeUnit.
		OpenGL.glActiveTexture(33984);
		this.onCurrentSurfaceResized();
		// Queued deletes are issued here, on the thread that binds the surface, rather than in the
		// finalizers that queued them.
		this.deletePending();
	}

	/**
	 * The viewport covers the whole surface; the screen centre and half sizes map clip coordinates
	 * to its pixels as screenCenter + screenScale * clip / w.
	 */
	final void onCurrentSurfaceResized() {
		// With no current target, nothing changes and the previous viewport and screen values
		// stay. Example: an 800 by 600 target gives scale and centre 400, 300, so clip x -1 maps
		// to pixel 0 and +1 to pixel 800.
		if (this.currentTarget != null) {
			final int width = this.currentTarget.getWidth();
			final int height = this.currentTarget.getHeight();
			OpenGL.glViewport(0, 0, width, height);
			this.screenScaleX = width / 2.0F;
			this.screenScaleY = height / 2.0F;
			this.screenCenterX = this.screenScaleX;
			this.screenCenterY = this.screenScaleY;
		}
	}

	/**
	 * Offsets 2D drawing by x, y pixels on the current target.
	 */
	abstract void translate(int x, int y);

	/**
	 * Whether the passes of types 4, 8 and 9 can run (ChannelMixer2); otherwise they fall back
	 * to type 2.
	 */
	abstract boolean isSupported();

	/**
	 * Set on the active unit by the texture-generated blend pass: 0.5 and the unit count while
	 * it is on, 1 and 0 when it is reset.
	 */
	abstract void setScale(float scale, float value);

	/**
	 * Switched on while the plain texture pass is active and off when it is reset.
	 */
	abstract void setVisible(boolean visible);

	/**
	 * The plain texture pass's step after binding a command's texture, with the pass's value. The
	 * scrolling and environment passes call submit and setPass at the same point of the same
	 * override; whether the three are one member is not shown.
	 */
	abstract void setPriority(int priority);

	/**
	 * The scrolling pass's step after binding a command's texture, with the pass's value.
	 */
	abstract void submit(int value);

	/**
	 * The environment pass's step after binding a command's texture, with the pass's value.
	 */
	abstract void setPass(int pass);

	/**
	 * Sets up the material of a texture id (-1 for none) for a run of faces, lit or not.
	 */
	abstract void setMaterial(int textureId, boolean lit);

	/**
	 * Whether billboards marked flipped are skipped.
	 */
	abstract boolean isFlipDisabled();

	/**
	 * Binds the texture of a texture id, as a billboard's.
	 */
	abstract void bindTexture(int textureId);

	abstract void setBlendMode(int mode);

	final void selectUnit(int unit) {
		// Skips glActiveTexture when the unit is already active; the cache holds only while every
		// unit change goes through here.
		if (unit != this.activeUnit) {
			// GL_TEXTURE0 + unit
			OpenGL.glActiveTexture(33984 + unit);
			this.activeUnit = unit;
		}
	}

	/**
	 * Binds the texture to the active unit and enables its target there; null disables the target
	 * of the texture bound before.
	 */
	final void bindTexture(RenderCommand texture) {
		final RenderCommand bound = this.boundTextures[this.activeUnit];
		// This also covers the case where both are null: nothing is bound and nothing is asked
		// for, so there is no target to disable.
		if (texture == bound) {
			return;
		}
		if (texture == null) {
			// bound cannot be null here, since texture is null and differs from bound.
			OpenGL.glDisable(bound.target);
		} else {
			// A target is enabled per unit, so it is switched only when nothing was enabled before
			// or the target type changes; the bind itself happens whenever the texture differs.
			if (bound == null) {
				OpenGL.glEnable(texture.target);
			} else if (bound.target != texture.target) {
				OpenGL.glDisable(bound.target);
				OpenGL.glEnable(texture.target);
			}
			OpenGL.glBindTexture(texture.target, texture.textureName);
		}
		// Recorded against activeUnit, so callers must select the unit before binding.
		this.boundTextures[this.activeUnit] = texture;
	}

	/**
	 * Switches the active unit's texture environment to GL_COMBINE (34160) with the given RGB and
	 * alpha functions.
	 */
	final void setTextureCombine(int rgbFunction, int alphaFunction) {
		// 8960 is GL_TEXTURE_ENV and 8704 is GL_TEXTURE_ENV_MODE; 34161 and 34162 are
		// GL_COMBINE_RGB and GL_COMBINE_ALPHA.
		OpenGL.glTexEnvi(8960, 8704, 34160);
		OpenGL.glTexEnvi(8960, 34161, rgbFunction);
		OpenGL.glTexEnvi(8960, 34162, alphaFunction);
	}

	/**
	 * RGB argument of the combiner: GL_SOURCEn_RGB (34176 + n) and GL_OPERANDn_RGB (34192 + n).
	 */
	final void setCombineSources(int argument, int source, int operand) {
		// Example: argument 1 sets GL_SOURCE1_RGB (34177) and GL_OPERAND1_RGB (34193).
		OpenGL.glTexEnvi(8960, 34176 + argument, source);
		OpenGL.glTexEnvi(8960, 34192 + argument, operand);
	}

	/**
	 * Alpha argument of the combiner: GL_SOURCEn_ALPHA (34184 + n) and GL_OPERANDn_ALPHA
	 * (34200 + n).
	 */
	final void setCombineFactors(int argument, int source, int operand) {
		// Example: argument 2 sets GL_SOURCE2_ALPHA (34186) and GL_OPERAND2_ALPHA (34202).
		OpenGL.glTexEnvi(8960, 34184 + argument, source);
		OpenGL.glTexEnvi(8960, 34200 + argument, operand);
	}

	/**
	 * Sets GL_TEXTURE_ENV_COLOR (8705) of the active unit from an ARGB colour.
	 */
	final void setBlendColor(int argb) {
		// A new array is made on each call; glTexEnvfv copies the four floats, so the array is not
		// kept.
		final float[] color = new float[4];
		color[0] = (float) (argb >> 16 & 0xff) / 255.0F;
		color[1] = (float) (argb >> 8 & 0xff) / 255.0F;
		color[2] = (float) (argb & 0xff) / 255.0F;
		// The unsigned shift keeps alpha in 0..255, where a signed shift would go negative for
		// alpha 128 and up. Example: 0x80FF0000 gives 1, 0, 0 and about 0.502.
		color[3] = (float) (argb >>> 24) / 255.0F;
		OpenGL.glTexEnvfv(8960, 8705, color, 0);
	}

	/**
	 * Called from finalizers, so the id is queued and deleted on the thread that holds the
	 * context, the next time a surface is bound.
	 */
	final synchronized void deleteProgram(int programId) {
		// When the queue is full the array doubles, so 64 entries become 128, and every queued id
		// is copied over.
		if (this.programDeleteCount == this.programDeletes.length) {
			final int[] grown = new int[this.programDeleteCount * 2];
			System.arraycopy(this.programDeletes, 0, grown, 0, this.programDeleteCount);
			this.programDeletes = grown;
		}
		this.programDeletes[this.programDeleteCount++] = programId;
	}

	/**
	 * Queues count lists starting at firstList, kept as pairs, for the same deferred delete.
	 */
	final synchronized void deleteLists(int firstList, int count) {
		// Each range takes two slots, so the check makes room for both; the start is stored first,
		// then the count.
		if (this.listDeleteCount + 2 > this.listDeletes.length) {
			final int[] grown = new int[this.listDeletes.length * 2];
			System.arraycopy(this.listDeletes, 0, grown, 0, this.listDeleteCount);
			this.listDeletes = grown;
		}
		// Example: firstList 10 and count 3 are stored as 10, 3, and deletePending later calls
		// glDeleteLists(10, 3).
		this.listDeletes[this.listDeleteCount++] = firstList;
		this.listDeletes[this.listDeleteCount++] = count;
	}

	/**
	 * Queued like deleteProgram, since buffers are released from finalizers.
	 */
	final synchronized void deleteBuffer(GlBuffer buffer) {
		if (this.bufferDeleteCount == this.bufferDeletes.length) {
			final int[] grown = new int[this.bufferDeleteCount * 2];
			System.arraycopy(this.bufferDeletes, 0, grown, 0, this.bufferDeleteCount);
			this.bufferDeletes = grown;
		}
		// Only the GL name is kept, so the GlBuffer itself need not stay reachable until the
		// delete runs.
		this.bufferDeletes[this.bufferDeleteCount++] = buffer.bufferId;
	}

	/**
	 * Queued like deleteBuffer.
	 */
	final synchronized void deleteTexture(int textureName) {
		if (this.textureDeleteCount == this.textureDeletes.length) {
			final int[] grown = new int[this.textureDeleteCount * 2];
			System.arraycopy(this.textureDeletes, 0, grown, 0, this.textureDeleteCount);
			this.textureDeletes = grown;
		}
		this.textureDeletes[this.textureDeleteCount++] = textureName;
	}

	/**
	 * Binds a buffer object to GL_ARRAY_BUFFER (34962) or GL_ELEMENT_ARRAY_BUFFER (34963),
	 * skipping the call when it is bound there already; 0 unbinds.
	 */
	final void bindBuffer(int target, int bufferId) {
		// Targets other than these two are not cached and are always bound.
		if (target == 34962) {
			if (bufferId == this.boundArrayBuffer) {
				return;
			}
			this.boundArrayBuffer = bufferId;
		} else if (target == 34963) {
			if (bufferId == this.boundElementBuffer) {
				return;
			}
			this.boundElementBuffer = bufferId;
		}
		OpenGL.glBindBufferARB(target, bufferId);
	}

	/**
	 * Holds the same lock as the queueing methods, so finalizer threads cannot append while a
	 * queue is being drained and reset.
	 */
	private final synchronized void deletePending() {
		for (int i = 0; i < this.programDeleteCount; i++) {
			OpenGL.glDeleteProgramARB(this.programDeletes[i]);
		}
		this.programDeleteCount = 0;
		// The list queue holds start and count pairs, hence the step of two.
		for (int i = 0; i < this.listDeleteCount; i += 2) {
			OpenGL.glDeleteLists(this.listDeletes[i], this.listDeletes[i + 1]);
		}
		this.listDeleteCount = 0;
		if (this.bufferDeleteCount > 0) {
			// All queued buffers are deleted in one call, with the count giving the number of
			// names.
			OpenGL.glDeleteBuffersARB(this.bufferDeleteCount, this.bufferDeletes, 0);
			// GL reverts a deleted buffer's binding to 0, so the cached names are reset too;
			// otherwise bindBuffer would skip binding a new buffer that reuses a deleted name.
			for (int i = 0; i < this.bufferDeleteCount; i++) {
				if (this.bufferDeletes[i] == this.boundArrayBuffer) {
					this.boundArrayBuffer = 0;
				}
				if (this.bufferDeletes[i] == this.boundElementBuffer) {
					this.boundElementBuffer = 0;
				}
			}
			this.bufferDeleteCount = 0;
		}
		// boundTextures needs no reset here, because onSurfaceBound clears it before calling this.
		if (this.textureDeleteCount > 0) {
			OpenGL.glDeleteTextures(this.textureDeleteCount, this.textureDeletes, 0);
			this.textureDeleteCount = 0;
		}
	}
}
