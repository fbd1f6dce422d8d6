/*
 * Four constructors upload int, byte or float pixels, or allocate empty storage, each binding the
 * texture through the renderer first because GL calls act on the bound texture. Uploads and
 * sub-image updates set the row length of the source before the call and clear it to 0 after, and
 * byte transfers also set pixel-store value 3317 to 1 and put it back to 4, because pixel-store
 * settings are shared GL state that later transfers would inherit. readPixels fetches the whole
 * level into a temporary array and copies out only the requested region.
 */
package unnamed;

import prinevio.OpenGL;

/**
 * A GL_TEXTURE_RECTANGLE (34037) texture, which the OpenGL renderer uses for sizes that are not
 * powers of two: one level, addressed in texels, clamped at the edges.
 */
public class RectangleTexture extends BaseTexture implements Texture2DSurface {
	int width;
	int height;

	RectangleTexture(OpenGlRenderer renderer, int width, int height, int[] pixels, int offset, int rowLength) {
		// Int data is always stored as LOAD_OP with byte channels; the base class receives the
		// texel count width * height.
		super(renderer, 34037, ScriptOpcode.LOAD_OP, Flags.BYTE, width * height, false);
		this.width = width;
		this.height = height;
		this.renderer.bindTexture(this);
		// Lets source rows lie rowLength ints apart, so a sub-rectangle of a wider image can be
		// uploaded.
		OpenGL.glPixelStorei(3314, rowLength);
		// RGBA (6408) storage from GL_BGRA (32993) ints; the offset is counted in ints and passed
		// in bytes.
		OpenGL.glTexImage2Di(this.target, 0, 6408, width, height, 0, 32993, this.renderer.readPixelType, pixels, offset * 4);
		OpenGL.glPixelStorei(3314, 0);
	}

	RectangleTexture(OpenGlRenderer renderer, ScriptOpcode format, int width, int height, byte[] data, int offset, int rowLength) {
		super(renderer, 34037, format, Flags.BYTE, width * height, false);
		this.width = width;
		this.height = height;
		this.renderer.bindTexture(this);
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glPixelStorei(3314, rowLength);
		// The storage argument comes from toGlFormat of format and dataType; the client layout
		// comes from toGlInternalFormat of format alone.
		OpenGL.glTexImage2Dub(this.target, 0, OpenGlRenderer.toGlFormat(this.format, this.dataType), width, height, 0, OpenGlRenderer.toGlInternalFormat(this.format), 5121, data, offset);
		OpenGL.glPixelStorei(3314, 0);
		// Restored after the upload so the shared state is as later transfers expect it.
		OpenGL.glPixelStorei(3317, 4);
	}

	RectangleTexture(OpenGlRenderer renderer, ScriptOpcode format, Flags dataType, int width, int height) {
		super(renderer, 34037, format, dataType, width * height, false);
		this.width = width;
		this.height = height;
		this.renderer.bindTexture(this);
		// Null data allocates the storage without contents.
		OpenGL.glTexImage2Dub(this.target, 0, OpenGlRenderer.toGlFormat(this.format, this.dataType), width, height, 0, OpenGlRenderer.toGlInternalFormat(this.format), OpenGlRenderer.toGlIndexType(this.dataType), null, 0);
	}

	RectangleTexture(OpenGlRenderer renderer, ScriptOpcode format, int width, int height, float[] data, int offset, int rowLength) {
		super(renderer, 34037, format, Flags.FLOAT_MAT, width * height, false);
		this.width = width;
		this.height = height;
		this.renderer.bindTexture(this);
		OpenGL.glPixelStorei(3314, rowLength);
		// The offset is counted in floats and passed in bytes. 5126 is GL_FLOAT.
		OpenGL.glTexImage2Df(this.target, 0, OpenGlRenderer.toGlFormat(this.format, this.dataType), width, height, 0, OpenGlRenderer.toGlInternalFormat(this.format), 5126, data, offset * 4);
		OpenGL.glPixelStorei(3314, 0);
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	/**
	 * Rectangle textures are addressed in texels, so coordinates pass through unchanged.
	 */
	@Override
	public final float scaleU(float u) {
		return u;
	}

	@Override
	public final float scaleV(float v) {
		return v;
	}

	@Override
	public final boolean isMutable() {
		return false;
	}

	/**
	 * Rectangle textures cannot repeat, so both axes clamp to the edge (33071) whatever is asked.
	 */
	@Override
	public final void setWrap(boolean repeatS, boolean repeatT) {
		this.renderer.bindTexture(this);
		OpenGL.glTexParameteri(this.target, 10242, 33071);
		OpenGL.glTexParameteri(this.target, 10243, 33071);
	}

	@Override
	public final void updateSubImageBytes(int x, int y, int regionWidth, int regionHeight, byte[] data, ScriptOpcode format, int offset, int rowLength) {
		this.renderer.bindTexture(this);
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glPixelStorei(3314, rowLength);
		// Storage was fixed at creation, so only the client layout of the given format is needed
		// here.
		OpenGL.glTexSubImage2Dub(this.target, 0, x, y, regionWidth, regionHeight, OpenGlRenderer.toGlInternalFormat(format), 5121, data, offset);
		OpenGL.glPixelStorei(3314, 0);
		OpenGL.glPixelStorei(3317, 4);
	}

	@Override
	public final void updateSubImageInts(int x, int y, int regionWidth, int regionHeight, int[] data, int offset, int rowLength) {
		this.renderer.bindTexture(this);
		OpenGL.glPixelStorei(3314, rowLength);
		// Int updates use the renderer's readPixelType, the same type the int constructor uploads
		// with.
		OpenGL.glTexSubImage2Di(this.target, 0, x, y, regionWidth, regionHeight, 32993, this.renderer.readPixelType, data, offset);
		OpenGL.glPixelStorei(3314, 0);
	}

	/**
	 * Reads the whole image and copies the region out with its rows flipped, as GL stores them
	 * bottom-up.
	 */
	@Override
	public final void readPixels(int x, int y, int regionWidth, int regionHeight, int[] dest, int offset) {
		// A full width * height buffer is allocated on each call; e.g. a 256x128 texture allocates
		// 32768 ints even for a 1x1 region.
		int[] pixels = new int[this.width * this.height];
		this.renderer.bindTexture(this);
		// Fetches level 0 only, which is all this buffer is sized for.
		OpenGL.glGetTexImagei(this.target, 0, 32993, 5121, pixels, 0);
		for (int row = 0; row < regionHeight; ++row) {
			// Row 0 of dest takes texture row y + regionHeight - 1; e.g. y = 10 and regionHeight =
			// 4 copy texture rows 13, 12, 11 and 10 into dest rows 0 to 3.
			System.arraycopy(pixels, (y + (regionHeight - 1) - row) * this.width + x, dest, offset + row * regionWidth, regionWidth);
		}
	}

	@Override
	public final SoundControl createView(int level) {
		// Each call wraps this texture and the requested level in a new attachment object.
		return new FramebufferAttachment2(this, level);
	}
}
