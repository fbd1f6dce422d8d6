/*
 * Each public draw sets mode and the per-corner attributes into fields, then calls fill. fill
 * walks the clipped bounding box, computes barycentric weights for each pixel and depth-tests
 * against the raster's depth buffer. It then passes the weights to shade, whose colour plot writes
 * with the current alpha. Textured draws fall back to a Gouraud triangle when a texture is not
 * cached. Draw state lives in fields, so each draw must finish before the next one sets new
 * attributes.
 */
package unnamed;

/**
 * The triangle rasterizer of one software render layer: fills flat, shaded and textured triangles into the raster's pixel and depth buffers.
 * Guessed: the fill and sampling rules; the depth mapping and overlay alpha that the callers set are not read.
 */
public class Monitor {

	/**
	 * FLAT uses color0, GOURAUD blends three RGB colours, PALETTE blends shades through the HSL
	 * table, TEXTURED samples slot 0 and BLENDED mixes slots 0 to 2.
	 */
	private static final int FLAT = 0;
	private static final int GOURAUD = 1;
	private static final int PALETTE = 2;
	private static final int TEXTURED = 3;
	private static final int BLENDED = 4;

	SoftwareRaster raster;
	RasterLayer layer;
	/**
	 * rowOffsets[py] is the index of the first pixel of row py in the pixel and depth arrays, so
	 * it needs at least clipHeight entries.
	 */
	int[] rowOffsets;
	int clipWidth;
	int clipHeight;
	float halfWidth;
	float halfHeight;
	float centerX;
	float centerY;
	float depthScale = 1.0F;
	float depthOffset;
	/**
	 * Weights the old pixel against the new colour in plot: without additive, 0 writes the colour
	 * outright and 128 gives an even mix; with additive, it scales down what is added.
	 */
	int alpha;
	boolean additive;
	boolean clipEdges;
	boolean active = true;
	boolean batchOpen = true;
	boolean clampEdges = true;
	/** Set by AnimatedModel from its flags (bit 0x1 clear) before each draw; nothing reads it. */
	boolean smoothing;
	int overlayAlpha;

	private int mode;
	private int color0;
	private int color1;
	private int color2;
	private float shade0;
	private float shade1;
	private float shade2;
	private float w0;
	private float w1;
	private float w2;
	private float u0;
	private float u1;
	private float u2;
	private float v0;
	private float v1;
	private float v2;
	private int fogColor;
	private float fog0;
	private float fog1;
	private float fog2;
	/**
	 * Three texture slots, of which only BLENDED uses slots 1 and 2; textureSize holds the edge
	 * length of each square texture.
	 */
	private int[][] texels = new int[3][];
	private int[] textureSize = new int[3];
	private float[] textureScale = new float[3];

	Monitor(SoftwareRaster raster, RasterLayer layer) {
		this.raster = raster;
		this.layer = layer;
	}

	final int getOffsetX() {
		return this.raster.clipLeft;
	}

	final int getOffsetY() {
		return this.raster.clipTop;
	}

	/** One colour for the whole triangle. */
	final void drawTriangle(boolean drawPixels, boolean drawDepth, boolean keepDepth, float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2, int color) {
		this.mode = FLAT;
		this.color0 = color;
		this.fill(drawPixels, drawDepth, keepDepth, y0, y1, y2, x0, x1, x2, z0, z1, z2);
	}

	/** The three RGB corner colours are blended across the triangle. */
	final void drawTriangle(boolean drawPixels, boolean drawDepth, boolean keepDepth, float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2, int color0, int color1, int color2) {
		this.mode = GOURAUD;
		this.color0 = color0;
		this.color1 = color1;
		this.color2 = color2;
		this.fill(drawPixels, drawDepth, keepDepth, y0, y1, y2, x0, x1, x2, z0, z1, z2);
	}

	/** The three corners carry 16-bit HSL colours, blended and looked up in the HSL-to-RGB table. */
	final void drawPaletteTriangle(boolean drawPixels, boolean drawDepth, boolean keepDepth, float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2, float shade0, float shade1, float shade2) {
		this.mode = PALETTE;
		this.shade0 = shade0;
		this.shade1 = shade1;
		this.shade2 = shade2;
		this.fill(drawPixels, drawDepth, keepDepth, y0, y1, y2, x0, x1, x2, z0, z1, z2);
	}

	/**
	 * Perspective-correct texture: u and v are divided by w before they are blended. Each texel is
	 * multiplied by the corner colour and then faded toward fogColor by fog / 256 (255 giving fogColor).
	 */
	final void drawTriangle(boolean drawPixels, boolean drawDepth, boolean keepDepth, float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2, float w0, float w1, float w2, float u0, float u1, float u2, float v0, float v1, float v2, int color0, int color1, int color2, int fogColor, float fog0, float fog1, float fog2, int material, int texture) {
		int[] pixels = this.raster.getCachedPixels(material, texture);
		if (pixels == null) {
			// Without cached texels the corner colours are fogged in advance and drawn as a
			// Gouraud triangle, so the fog still shows.
			this.drawTriangle(drawPixels, drawDepth, keepDepth, y0, y1, y2, x0, x1, x2, z0, z1, z2, ColorShade.blend(color0, fogColor, (int) fog0, 0), ColorShade.blend(color1, fogColor, (int) fog1, 0), ColorShade.blend(color2, fogColor, (int) fog2, 0));
			return;
		}
		this.mode = TEXTURED;
		this.texels[0] = pixels;
		this.textureSize[0] = this.raster.getTexture(material);
		// A scale of 1 maps u from 0 to 1 onto one copy of the texture.
		this.textureScale[0] = 1.0F;
		this.setTextured(w0, w1, w2, u0, u1, u2, v0, v1, v2, color0, color1, color2, fogColor, fog0, fog1, fog2);
		this.fill(drawPixels, drawDepth, keepDepth, y0, y1, y2, x0, x1, x2, z0, z1, z2);
	}

	/**
	 * As the textured triangle, but each corner has its own texture and scale; the three samples
	 * are weighted by the corner weights of the pixel.
	 */
	final void drawTriangle(boolean drawPixels, boolean drawDepth, boolean keepDepth, float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2, float w0, float w1, float w2, float u0, float u1, float u2, float v0, float v1, float v2, int color0, int color1, int color2, int fogColor, float fog0, float fog1, float fog2, int material0, int texture0, float scale0, int material1, int texture1, float scale1, int material2, int texture2, float scale2) {
		int[] pixels0 = this.raster.getCachedPixels(material0, texture0);
		int[] pixels1 = this.raster.getCachedPixels(material1, texture1);
		int[] pixels2 = this.raster.getCachedPixels(material2, texture2);
		// If any one of the three textures is missing, the whole triangle uses the untextured
		// fallback.
		if (pixels0 == null || pixels1 == null || pixels2 == null) {
			this.drawTriangle(drawPixels, drawDepth, keepDepth, y0, y1, y2, x0, x1, x2, z0, z1, z2, ColorShade.blend(color0, fogColor, (int) fog0, 0), ColorShade.blend(color1, fogColor, (int) fog1, 0), ColorShade.blend(color2, fogColor, (int) fog2, 0));
			return;
		}
		this.mode = BLENDED;
		this.texels[0] = pixels0;
		this.texels[1] = pixels1;
		this.texels[2] = pixels2;
		this.textureSize[0] = this.raster.getTexture(material0);
		this.textureSize[1] = this.raster.getTexture(material1);
		this.textureSize[2] = this.raster.getTexture(material2);
		this.textureScale[0] = scale0;
		this.textureScale[1] = scale1;
		this.textureScale[2] = scale2;
		this.setTextured(w0, w1, w2, u0, u1, u2, v0, v1, v2, color0, color1, color2, fogColor, fog0, fog1, fog2);
		this.fill(drawPixels, drawDepth, keepDepth, y0, y1, y2, x0, x1, x2, z0, z1, z2);
	}

	private final void setTextured(float w0, float w1, float w2, float u0, float u1, float u2, float v0, float v1, float v2, int color0, int color1, int color2, int fogColor, float fog0, float fog1, float fog2) {
		// Stores 1/w for each corner, along with u/w and v/w, which vary linearly across the
		// screen; a w of 0 is treated as 1 to avoid dividing by zero.
		this.w0 = w0 == 0.0F ? 1.0F : 1.0F / w0;
		this.w1 = w1 == 0.0F ? 1.0F : 1.0F / w1;
		this.w2 = w2 == 0.0F ? 1.0F : 1.0F / w2;
		this.u0 = u0 * this.w0;
		this.u1 = u1 * this.w1;
		this.u2 = u2 * this.w2;
		this.v0 = v0 * this.w0;
		this.v1 = v1 * this.w1;
		this.v2 = v2 * this.w2;
		this.color0 = color0;
		this.color1 = color1;
		this.color2 = color2;
		this.fogColor = fogColor;
		this.fog0 = fog0;
		this.fog1 = fog1;
		this.fog2 = fog2;
	}

	/**
	 * Visits every pixel centre inside the triangle and the clip rectangle [0, clipWidth) by
	 * [0, clipHeight). With drawDepth a pixel is drawn only when nearer than the depth buffer, and
	 * its depth is stored unless keepDepth is set.
	 */
	private final void fill(boolean drawPixels, boolean drawDepth, boolean keepDepth, float y0, float y1, float y2, float x0, float x1, float x2, float z0, float z1, float z2) {
		int[] pixels = drawPixels ? this.raster.pixels : null;
		float[] depths = drawDepth ? this.raster.depthBuffer : null;
		// There is nothing to write when both outputs are off; drawPixels false with drawDepth
		// true makes a depth-only pass.
		if (pixels == null && depths == null) {
			return;
		}
		// This is twice the signed area: zero means a degenerate triangle, and area != area
		// catches NaN coordinates.
		float area = (x1 - x0) * (y2 - y0) - (x2 - x0) * (y1 - y0);
		if (area == 0.0F || area != area) {
			return;
		}
		float minX = Math.min(x0, Math.min(x1, x2));
		float maxX = Math.max(x0, Math.max(x1, x2));
		float minY = Math.min(y0, Math.min(y1, y2));
		float maxY = Math.max(y0, Math.max(y1, y2));
		// ceil and floor keep only the whole pixel positions inside the box, so x from 2.3 to 5.8
		// visits 3, 4 and 5, clipped to the buffer.
		int left = Math.max(0, (int) Math.ceil(minX));
		int right = Math.min(this.clipWidth - 1, (int) Math.floor(maxX));
		int top = Math.max(0, (int) Math.ceil(minY));
		int bottom = Math.min(this.clipHeight - 1, (int) Math.floor(maxY));
		float inverseArea = 1.0F / area;
		for (int py = top; py <= bottom; py++) {
			int row = this.rowOffsets[py];
			for (int px = left; px <= right; px++) {
				// a, b and c are the weights of corners 0, 1 and 2 and sum to 1; dividing by the
				// signed area keeps them positive inside the triangle for either winding, so no
				// face is culled.
				float a = ((x1 - px) * (y2 - py) - (x2 - px) * (y1 - py)) * inverseArea;
				float b = ((x2 - px) * (y0 - py) - (x0 - px) * (y2 - py)) * inverseArea;
				float c = 1.0F - a - b;
				// A weight of exactly 0 passes, so pixels on a shared edge are drawn by both
				// triangles.
				if (a < 0.0F || b < 0.0F || c < 0.0F) {
					continue;
				}
				int index = row + px;
				if (depths != null) {
					float depth = a * z0 + b * z1 + c * z2;
					// A smaller depth is nearer; an equal depth fails, so of two coplanar
					// triangles the first one drawn keeps the pixel.
					if (depth >= depths[index]) {
						continue;
					}
					if (!keepDepth) {
						depths[index] = depth;
					}
				}
				if (pixels != null) {
					this.plot(pixels, index, this.shade(a, b, c));
				}
			}
		}
	}

	private final int shade(float a, float b, float c) {
		if (this.mode == FLAT) {
			return this.color0;
		}
		if (this.mode == GOURAUD) {
			return mix(this.color0, this.color1, this.color2, a, b, c);
		}
		if (this.mode == PALETTE) {
			// Rounded by adding 0.5, then masked to 16 bits before the table lookup.
			int hsl = (int) (a * this.shade0 + b * this.shade1 + c * this.shade2 + 0.5F);
			return ScriptHandlers.hslToRgb[hsl & 0xffff];
		}
		// The interpolated 1/w divides the interpolated u/w and v/w, which gives
		// perspective-correct coordinates.
		float w = a * this.w0 + b * this.w1 + c * this.w2;
		float u = (a * this.u0 + b * this.u1 + c * this.u2) / w;
		float v = (a * this.v0 + b * this.v1 + c * this.v2) / w;
		int texel;
		if (this.mode == TEXTURED) {
			texel = this.sample(0, u, v);
		} else {
			texel = mix(this.sample(0, u, v), this.sample(1, u, v), this.sample(2, u, v), a, b, c);
		}
		// The texel is tinted by the blended corner colour, then fogged by the blended fog amount.
		int color = modulate(texel, mix(this.color0, this.color1, this.color2, a, b, c));
		return ColorShade.blend(color, this.fogColor, (int) (a * this.fog0 + b * this.fog1 + c * this.fog2), 0);
	}

	private final int sample(int slot, float u, float v) {
		int size = this.textureSize[slot];
		int[] pixels = this.texels[slot];
		// Coordinates wrap: with a size of 128, u = -0.25 gives floor(-32) % 128 = -32, which is
		// raised to 96 below.
		int tx = (int) Math.floor(u * this.textureScale[slot] * size) % size;
		int ty = (int) Math.floor(v * this.textureScale[slot] * size) % size;
		if (tx < 0) {
			tx += size;
		}
		if (ty < 0) {
			ty += size;
		}
		// tx and ty now lie between 0 and size - 1, so the index stays inside a size by size
		// texture.
		return pixels[tx + ty * size];
	}

	/** Writes with the current transparency: alpha 0 stores, otherwise blends, or adds when additive. */
	private final void plot(int[] pixels, int index, int color) {
		if (this.additive) {
			int opacity = 256 - this.alpha;
			// Red and blue are scaled together in one multiply and green on its own, each masked
			// back to its own byte.
			int source = ((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + ((color & 0xff00) * opacity >> 8 & 0xff00);
			int pixel = pixels[index];
			int sum = source + pixel;
			// low holds the red and blue sums, with bits 8 and 24 flagging their overflow; sum -
			// low isolates green, whose overflow lands in bit 16.
			int low = (pixel & 0xff00ff) + (source & 0xff00ff);
			int carry = (low & 0x1000100) + (sum - low & 0x10000);
			// Removes the carry bits and fills each overflowed channel with 0xff, so 200 + 100
			// saturates to 255 instead of wrapping to 44.
			pixels[index] = sum - carry | carry - (carry >>> 8);
		} else if (this.alpha == 0) {
			pixels[index] = color;
		} else {
			int opacity = 256 - this.alpha;
			int inverse = this.alpha;
			int pixel = pixels[index];
			// The colour gets weight 256 - alpha and the pixel gets alpha; at alpha 64, a channel
			// of 200 drawn over 40 becomes (200 * 192 + 40 * 64) >> 8 = 160.
			pixels[index] = ((color & 0xff00ff) * opacity + (pixel & 0xff00ff) * inverse >> 8 & 0xff00ff) + ((color & 0xff00) * opacity + (pixel & 0xff00) * inverse >> 8 & 0xff00);
		}
	}

	private static final int mix(int color0, int color1, int color2, float a, float b, float c) {
		// Each channel is weighted, rounded by adding 0.5 and clamped to 0..255, since weights
		// that only nearly sum to 1 can push it slightly past the range.
		int red = (int) (a * (color0 >> 16 & 0xff) + b * (color1 >> 16 & 0xff) + c * (color2 >> 16 & 0xff) + 0.5F);
		int green = (int) (a * (color0 >> 8 & 0xff) + b * (color1 >> 8 & 0xff) + c * (color2 >> 8 & 0xff) + 0.5F);
		int blue = (int) (a * (color0 & 0xff) + b * (color1 & 0xff) + c * (color2 & 0xff) + 0.5F);
		return clamp(red) << 16 | clamp(green) << 8 | clamp(blue);
	}

	private static final int modulate(int texel, int color) {
		// Multiplies channels as fractions of 255: a white corner keeps the texel unchanged, and
		// 128 times 128 gives 64.
		int red = (texel >> 16 & 0xff) * (color >> 16 & 0xff) / 255;
		int green = (texel >> 8 & 0xff) * (color >> 8 & 0xff) / 255;
		int blue = (texel & 0xff) * (color & 0xff) / 255;
		return red << 16 | green << 8 | blue;
	}

	private static final int clamp(int value) {
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}
}
