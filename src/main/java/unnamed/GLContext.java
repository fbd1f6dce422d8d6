package unnamed;

import jaclib.memory.Stream;
import prinevio.OpenGL;

/** The fixed-function OpenGL context: texture units, texture environment combiners, capabilities, surfaces and deferred deletes. */
public class GLContext {
	OpenGL gl;
	int textureUnits;
	int activeUnit;
	RenderCommand[] boundTextures;
	boolean littleEndian;
	// Pixel type read with GL_BGRA (32993) for int pixels: 8_8_8_8_REV (33639) on big-endian
	// machines, unsigned bytes (5121) on little-endian ones.
	int bgraType;
	boolean hasNpot;
	boolean rectangleTextures;
	boolean hasCombiners;
	boolean floatTextures;
	AbstractNetworkTask currentSurface;
	private int[] programDeletes = new int[64];
	private int programDeleteCount;
	private int[] listDeletes = new int[64];
	private int listDeleteCount;

	GLContext(OpenGL gl) {
		this.gl = gl;
		final int[] units = new int[1];
		// GL_MAX_TEXTURE_UNITS
		OpenGL.glGetIntegerv(34018, units, 0);
		this.textureUnits = units[0];
		this.boundTextures = new RenderCommand[this.textureUnits];
		this.littleEndian = !Stream.r();
		this.bgraType = this.littleEndian ? 5121 : 33639;
	}

	final boolean isFloatSupported() {
		return this.floatTextures;
	}

	final AbstractNetworkTask getCurrentSurface(int unused) {
		return this.currentSurface;
	}

	final void setCurrentSurface(AbstractNetworkTask surface) {
		this.currentSurface = surface;
		surface.makeCurrent();
	}

	/**
	 * A surface made current starts with unit 0 active and nothing bound, so the cached binding
	 * state is reset to match.
	 */
	final void onSurfaceBound() {
		for (int unit = 0; unit < this.textureUnits; unit++) {
			this.boundTextures[unit] = null;
		}
		this.activeUnit = 0;
		OpenGL.glActiveTexture(33984);
		this.onCurrentSurfaceResized();
		this.deletePending();
	}

	final void onCurrentSurfaceResized() {
		if (this.currentSurface != null) {
			OpenGL.glViewport(0, 0, this.currentSurface.getWidth(), this.currentSurface.getHeight());
		}
	}

	final void selectUnit(int unit) {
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
		if (texture == bound) {
			return;
		}
		if (texture == null) {
			OpenGL.glDisable(bound.target);
		} else {
			if (bound == null) {
				OpenGL.glEnable(texture.target);
			} else if (bound.target != texture.target) {
				OpenGL.glDisable(bound.target);
				OpenGL.glEnable(texture.target);
			}
			OpenGL.glBindTexture(texture.target, texture.textureName);
		}
		this.boundTextures[this.activeUnit] = texture;
	}

	/**
	 * Switches the active unit's texture environment to GL_COMBINE (34160) with the given RGB and
	 * alpha functions.
	 */
	final void setTextureCombine(int rgbFunction, int alphaFunction) {
		OpenGL.glTexEnvi(8960, 8704, 34160);
		OpenGL.glTexEnvi(8960, 34161, rgbFunction);
		OpenGL.glTexEnvi(8960, 34162, alphaFunction);
	}

	/**
	 * RGB argument of the combiner: GL_SOURCEn_RGB (34176 + n) and GL_OPERANDn_RGB (34192 + n).
	 */
	final void setCombineSources(int argument, int source, int operand) {
		OpenGL.glTexEnvi(8960, 34176 + argument, source);
		OpenGL.glTexEnvi(8960, 34192 + argument, operand);
	}

	/**
	 * Alpha argument of the combiner: GL_SOURCEn_ALPHA (34184 + n) and GL_OPERANDn_ALPHA
	 * (34200 + n).
	 */
	final void setCombineFactors(int argument, int source, int operand) {
		OpenGL.glTexEnvi(8960, 34184 + argument, source);
		OpenGL.glTexEnvi(8960, 34200 + argument, operand);
	}

	/**
	 * Sets GL_TEXTURE_ENV_COLOR (8705) of the active unit from an ARGB colour.
	 */
	final void setBlendColor(int argb) {
		final float[] color = new float[4];
		color[0] = (float) (argb >> 16 & 0xff) / 255.0F;
		color[1] = (float) (argb >> 8 & 0xff) / 255.0F;
		color[2] = (float) (argb & 0xff) / 255.0F;
		color[3] = (float) (argb >>> 24) / 255.0F;
		OpenGL.glTexEnvfv(8960, 8705, color, 0);
	}

	/**
	 * Called from finalizers, so the id is queued and deleted on the thread that holds the
	 * context, the next time a surface is bound.
	 */
	final synchronized void deleteProgram(int programId) {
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
		if (this.listDeleteCount + 2 > this.listDeletes.length) {
			final int[] grown = new int[this.listDeletes.length * 2];
			System.arraycopy(this.listDeletes, 0, grown, 0, this.listDeleteCount);
			this.listDeletes = grown;
		}
		this.listDeletes[this.listDeleteCount++] = firstList;
		this.listDeletes[this.listDeleteCount++] = count;
	}

	private final synchronized void deletePending() {
		for (int i = 0; i < this.programDeleteCount; i++) {
			OpenGL.glDeleteProgramARB(this.programDeletes[i]);
		}
		this.programDeleteCount = 0;
		for (int i = 0; i < this.listDeleteCount; i += 2) {
			OpenGL.glDeleteLists(this.listDeletes[i], this.listDeletes[i + 1]);
		}
		this.listDeleteCount = 0;
	}
}
