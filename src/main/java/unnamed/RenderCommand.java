/*
 * Wraps one GL texture name, generated in the constructor, with the target, format and type it was
 * made for. setFiltering binds through the context and picks the minification filter from both the
 * mipmapped flag and its argument, so setMipmaps must run before setFiltering for its value to
 * count. The three upload methods build a full mip chain on the CPU from level 0, halving each
 * side down to 1x1 and issuing one upload per level on the given target.
 */
package unnamed;

import prinevio.OpenGL;

/** A texture object of the fixed-function GL context: its target, name, format and sampling state. */
public class RenderCommand {
	GLContext context;
	int target;
	int textureName;
	ScriptOpcode internalFormat;
	Flags pixelType;
	int texelCount;
	boolean mipmapped;
	boolean filtering;

	RenderCommand(GLContext context, int target, ScriptOpcode internalFormat, Flags pixelType, int texelCount, boolean mipmapped) {
		this.context = context;
		this.target = target;
		this.internalFormat = internalFormat;
		this.pixelType = pixelType;
		this.texelCount = texelCount;
		this.mipmapped = mipmapped;
		// glGenTextures writes the new name into a one-element array.
		final int[] names = new int[1];
		OpenGL.glGenTextures(1, names, 0);
		this.textureName = names[0];
	}

	void setFiltering(boolean enabled) {
		this.filtering = enabled;
		// Texture parameters apply to the bound texture, so binding must come first.
		this.context.bindTexture(this);
		// GL_TEXTURE_MIN_FILTER (10241) and GL_TEXTURE_MAG_FILTER (10240): LINEAR (9729) or
		// NEAREST (9728), with the mipmap variants LINEAR_MIPMAP_NEAREST (9985) and
		// NEAREST_MIPMAP_NEAREST (9984) when levels were uploaded.
		OpenGL.glTexParameteri(this.target, 10241, this.mipmapped ? (enabled ? 9985 : 9984) : (enabled ? 9729 : 9728));
		OpenGL.glTexParameteri(this.target, 10240, enabled ? 9729 : 9728);
	}

	final void setMipmaps(boolean mipmapped) {
		// Only records the flag; GL sees it the next time setFiltering runs.
		this.mipmapped = mipmapped;
	}

	/**
	 * Uploads level 0 and every smaller level down to 1x1, each level averaging 2x2 blocks of the
	 * one above per component.
	 */
	final void uploadBytes(int target, int internalFormat, int width, int height, ScriptOpcode format, byte[] data) {
		// Bytes per texel, taken from format.argumentCount.
		final int components = format.argumentCount;
		final int glFormat = OpenGlRenderer.toGlInternalFormat(format);
		int level = 0;
		while (true) {
			OpenGL.glTexImage2Dub(target, level, internalFormat, width, height, 0, glFormat, 5121, data, 0);
			// Checked after the upload so the 1x1 level is sent too; e.g. 8x2 uploads 8x2, 4x1,
			// 2x1 and 1x1, four levels.
			if (width <= 1 && height <= 1) {
				return;
			}
			// Math.max keeps a side at 1 once it reaches 1, so non-square sizes still end at 1x1.
			final int nextWidth = Math.max(1, width >> 1);
			final int nextHeight = Math.max(1, height >> 1);
			final byte[] next = new byte[nextWidth * nextHeight * components];
			for (int y = 0; y < nextHeight; y++) {
				// Clamping to the last row repeats it when the side is 1; for height 1, y0 and y1
				// are both 0.
				final int y0 = Math.min(y * 2, height - 1);
				final int y1 = Math.min(y * 2 + 1, height - 1);
				for (int x = 0; x < nextWidth; x++) {
					final int x0 = Math.min(x * 2, width - 1);
					final int x1 = Math.min(x * 2 + 1, width - 1);
					for (int c = 0; c < components; c++) {
						// The masks read bytes as 0..255, so values above 127 are not summed as
						// negatives.
						final int sum = (data[(y0 * width + x0) * components + c] & 0xff) + (data[(y0 * width + x1) * components + c] & 0xff) + (data[(y1 * width + x0) * components + c] & 0xff) + (data[(y1 * width + x1) * components + c] & 0xff);
						// The shift truncates the average: 1 + 1 + 1 + 2 = 5 gives 1.
						next[(y * nextWidth + x) * components + c] = (byte) (sum >> 2);
					}
				}
			}
			// The new level becomes the source of the next, so each level is averaged from the one
			// above it, not from level 0.
			data = next;
			width = nextWidth;
			height = nextHeight;
			level++;
		}
	}

	/**
	 * Int pixels hold four 8-bit channels; each level averages 2x2 blocks of the one above per
	 * channel.
	 */
	final void uploadInts(int target, int internalFormat, int width, int height, int format, int type, int[] data) {
		int level = 0;
		while (true) {
			// format and type go to GL unchanged, unlike the byte and float versions, which derive
			// the client format from a ScriptOpcode.
			OpenGL.glTexImage2Di(target, level, internalFormat, width, height, 0, format, type, data, 0);
			if (width <= 1 && height <= 1) {
				return;
			}
			final int nextWidth = Math.max(1, width >> 1);
			final int nextHeight = Math.max(1, height >> 1);
			final int[] next = new int[nextWidth * nextHeight];
			for (int y = 0; y < nextHeight; y++) {
				final int y0 = Math.min(y * 2, height - 1);
				final int y1 = Math.min(y * 2 + 1, height - 1);
				for (int x = 0; x < nextWidth; x++) {
					final int x0 = Math.min(x * 2, width - 1);
					final int x1 = Math.min(x * 2 + 1, width - 1);
					final int p0 = data[y0 * width + x0];
					final int p1 = data[y0 * width + x1];
					final int p2 = data[y1 * width + x0];
					final int p3 = data[y1 * width + x1];
					int pixel = 0;
					// Each 8-bit channel is averaged on its own, with >>> so the top channel is
					// not sign-extended; e.g. top bytes 0xff, 0xff, 0x00, 0x00 sum to 510 and
					// average to 0x7f.
					for (int shift = 0; shift < 32; shift += 8) {
						final int sum = ((p0 >>> shift) & 0xff) + ((p1 >>> shift) & 0xff) + ((p2 >>> shift) & 0xff) + ((p3 >>> shift) & 0xff);
						// An average is at most 255, so no channel spills into its neighbour.
						pixel |= (sum >> 2) << shift;
					}
					next[y * nextWidth + x] = pixel;
				}
			}
			data = next;
			width = nextWidth;
			height = nextHeight;
			level++;
		}
	}

	/**
	 * Float data of format.argumentCount components a texel; each level averages 2x2 blocks of
	 * the one above.
	 */
	final void uploadFloats(int target, int internalFormat, int width, int height, ScriptOpcode format, float[] data) {
		final int components = format.argumentCount;
		final int glFormat = OpenGlRenderer.toGlInternalFormat(format);
		int level = 0;
		while (true) {
			// 5126 is GL_FLOAT.
			OpenGL.glTexImage2Df(target, level, internalFormat, width, height, 0, glFormat, 5126, data, 0);
			if (width <= 1 && height <= 1) {
				return;
			}
			final int nextWidth = Math.max(1, width >> 1);
			final int nextHeight = Math.max(1, height >> 1);
			final float[] next = new float[nextWidth * nextHeight * components];
			for (int y = 0; y < nextHeight; y++) {
				final int y0 = Math.min(y * 2, height - 1);
				final int y1 = Math.min(y * 2 + 1, height - 1);
				for (int x = 0; x < nextWidth; x++) {
					final int x0 = Math.min(x * 2, width - 1);
					final int x1 = Math.min(x * 2 + 1, width - 1);
					for (int c = 0; c < components; c++) {
						// Multiplying by 0.25 averages without the truncation of the integer
						// versions.
						next[(y * nextWidth + x) * components + c] = (data[(y0 * width + x0) * components + c] + data[(y0 * width + x1) * components + c] + data[(y1 * width + x0) * components + c] + data[(y1 * width + x1) * components + c]) * 0.25F;
					}
				}
			}
			data = next;
			width = nextWidth;
			height = nextHeight;
			level++;
		}
	}
}
