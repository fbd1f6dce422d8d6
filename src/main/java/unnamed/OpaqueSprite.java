/*
 * A software sprite that stores RGB pixels, with 0 as the only transparent value. paint scales the
 * sprite into the raster with optional span mask, depth test and depth write. paintQuad fills a
 * box using the fixed-point texture coordinates that TriangleRasterizer2 left in its statics. Both
 * draw each pixel through plot, which applies a colour mode and then a blend onto the destination.
 * The draw overrides only pick the arguments for paint or paintQuad, and drawRegion copies raster
 * pixels back into the sprite.
 */
package unnamed;

/**
 * Software sprite of plain RGB pixels, where the value 0 is transparent and every other pixel is
 * opaque. It draws into its SoftwareRaster's pixel and depth arrays.
 */
class OpaqueSprite extends TriangleRasterizer2 {

	/**
	 * Row-major, width * height entries: the pixel at column c of row r is at r * width + c.
	 */
	int[] pixels;

	OpaqueSprite(SoftwareRaster target, int[] pixels, int width, int height) {
		super(target, width, height);
		this.pixels = pixels;
	}

	/**
	 * Without copy, an array whose rows lie tightly packed from index 0 is kept as it is.
	 */
	OpaqueSprite(SoftwareRaster target, int[] source, int offset, int scanline, int width, int height, boolean copy) {
		super(target, width, height);
		if (!copy && offset == 0 && scanline == width) {
			// The caller's array is shared, not copied, so writes through storeTexel or drawRegion
			// change it and later changes to it show in the sprite.
			this.pixels = source;
		} else {
			this.pixels = new int[width * height];
			for (int row = 0; row < height; row++) {
				// Rows are packed to a stride of width. For example, with offset 5, scanline 10
				// and width 4, row 1 copies source[15..18] into pixels[4..7].
				System.arraycopy(source, offset + row * scanline, this.pixels, row * width, width);
			}
		}
	}

	OpaqueSprite(SoftwareRaster target, int width, int height) {
		this(target, new int[width * height], width, height);
	}

	/**
	 * The pixel at index as ARGB. An alpha of 0 means that nothing is drawn there.
	 */
	int texel(int index) {
		int pixel = this.pixels[index];
		// Only an exact 0 is transparent. Any other value, even one with zero low 24 bits, is
		// forced to alpha 255, so 0x00123456 reads as 0xff123456.
		return pixel == 0 ? 0 : pixel | 0xff000000;
	}

	void storeTexel(int index, int argb) {
		// The value is stored raw; texel later ignores its top byte except in the test for 0.
		this.pixels[index] = argb;
	}

	/**
	 * Blends one ARGB texel into dst. Mode 1 keeps the texel, mode 0 multiplies it by color (its
	 * alpha included), mode 2 mixes color in by 256 minus color's alpha, and mode 3 adds color.
	 * Blend 0 replaces the pixel, blend 1 mixes by the texel's alpha and blend 2 adds.
	 */
	static final void plot(int[] dst, int index, int texel, int mode, int color, int blend) {
		int a = texel >>> 24;
		if (a == 0) {
			return;
		}
		int r = texel >> 16 & 0xff;
		int g = texel >> 8 & 0xff;
		int b = texel & 0xff;
		if (mode == 0) {
			// Each channel is scaled by (c + 1) / 256, so a colour channel of 255 keeps the texel
			// value. For example, texel 200 with colour 127 gives 200 * 128 >> 8 = 100.
			a = a * ((color >>> 24) + 1) >> 8;
			r = r * ((color >> 16 & 0xff) + 1) >> 8;
			g = g * ((color >> 8 & 0xff) + 1) >> 8;
			b = b * ((color & 0xff) + 1) >> 8;
		} else if (mode == 2) {
			// Alpha is unchanged in modes 2 and 3. For example, weight 64 with texel red 200 and
			// colour red 100 gives (200 * 64 + 100 * 192) >> 8 = 125.
			int weight = color >>> 24;
			int rest = 256 - weight;
			r = r * weight + (color >> 16 & 0xff) * rest >> 8;
			g = g * weight + (color >> 8 & 0xff) * rest >> 8;
			b = b * weight + (color & 0xff) * rest >> 8;
		} else if (mode == 3) {
			// Each channel is clamped at 255, so adding cannot carry into the next channel.
			r = Math.min(255, r + (color >> 16 & 0xff));
			g = Math.min(255, g + (color >> 8 & 0xff));
			b = Math.min(255, b + (color & 0xff));
		}
		// Checked again because mode 0 can bring alpha down to 0. For example, a colour alpha of 0
		// gives 255 * 1 >> 8 = 0.
		if (a == 0) {
			return;
		}
		if (blend == 0) {
			// Replace writes the computed alpha as well, not the destination's.
			dst[index] = a << 24 | r << 16 | g << 8 | b;
			return;
		}
		int pixel = dst[index];
		int pr = pixel >> 16 & 0xff;
		int pg = pixel >> 8 & 0xff;
		int pb = pixel & 0xff;
		if (blend == 2) {
			// The destination's alpha is kept, and each channel adds the texel scaled by alpha,
			// clamped at 255. For example, red 200 at alpha 128 onto red 100 gives 100 + 100 =
			// 200.
			dst[index] = pixel & 0xff000000 | Math.min(255, pr + (r * a >> 8)) << 16 | Math.min(255, pg + (g * a >> 8)) << 8 | Math.min(255, pb + (b * a >> 8));
			return;
		}
		// Any blend other than 0 or 2 ends up in this alpha mix.
		int rest = 256 - a;
		int pa = pixel >>> 24;
		// Because + binds tighter than << and >>, each channel is ((s * a + d * (256 - a)) >> 8)
		// shifted into place. Alpha is a + pa * (256 - a) >> 8, so 128 over 255 gives 128 + 127 =
		// 255.
		dst[index] = a + (pa * rest >> 8) << 24 | r * a + pr * rest >> 8 << 16 | g * a + pg * rest >> 8 << 8 | b * a + pb * rest >> 8;
	}

	/**
	 * Draws the whole sprite, margins included, stretched over w by h pixels at x, y and cut to the
	 * raster's clip. With starts the pixels are also kept to the mask's spans: screen row y uses
	 * span y - maskY, which covers maskX + starts[row] for lengths[row] pixels. With drawDepth a
	 * pixel is drawn only when depth is nearer than the depth buffer, which it then replaces when
	 * writeDepth is set.
	 */
	final void paint(int x, int y, int w, int h, int mode, int color, int blend, int[] starts, int[] lengths, int maskX, int maskY,
			boolean drawPixels, boolean drawDepth, float depth, boolean writeDepth) {
		SoftwareRaster raster = this.target;
		int[] dst = drawPixels ? raster.pixels : null;
		float[] depths = drawDepth ? raster.depthBuffer : null;
		// Nothing to draw when both outputs are off or any size is not positive. This also keeps
		// the divisions below from dividing by zero.
		if (dst == null && depths == null || w <= 0 || h <= 0 || this.getSize() <= 0 || this.getHeight() <= 0) {
			return;
		}
		int fullW = this.getSize();
		int fullH = this.getHeight();
		// The margins are scaled by the same factor as the whole sprite. For example, a full width
		// of 20 with left margin 2 and pixel width 16, drawn 40 wide at x 0, gives left 4 and
		// right 36.
		int left = x + this.leftMargin * w / fullW;
		int right = x + (this.leftMargin + this.width) * w / fullW;
		int top = y + this.topMargin * h / fullH;
		int bottom = y + (this.topMargin + this.height) * h / fullH;
		// The clip is intersected with the sprite's box. An empty intersection leaves the loops
		// with nothing to run.
		int startX = Math.max(left, raster.clipLeft);
		int endX = Math.min(right, raster.clipRight);
		int startY = Math.max(top, raster.clipTop);
		int endY = Math.min(bottom, raster.clipBottom);
		for (int row = startY; row < endY; row++) {
			int spanStart = startX;
			int spanEnd = endX;
			if (starts != null) {
				int maskRow = row - maskY;
				// Rows outside the mask are skipped entirely, so the mask also clips vertically.
				if (maskRow < 0 || maskRow >= starts.length) {
					continue;
				}
				spanStart = Math.max(spanStart, maskX + starts[maskRow]);
				spanEnd = Math.min(spanEnd, maskX + starts[maskRow] + lengths[maskRow]);
			}
			// The source row is scaled to the destination rows. For example, height 16 drawn over
			// 32 rows puts row - top = 10 on source row 5, which starts at index 5 * width.
			int texRow = (row - top) * this.height / (bottom - top) * this.width;
			int index = row * raster.width + spanStart;
			for (int column = spanStart; column < spanEnd; column++, index++) {
				// The column is measured from left, not from spanStart, so clipping and masking do
				// not shift the texture.
				int texel = this.texel(texRow + (column - left) * this.width / (right - left));
				// Transparent texels skip the depth test and depth write too, so they never hide
				// what is drawn later.
				if (texel >>> 24 == 0) {
					continue;
				}
				if (depths != null) {
					// The test is strictly nearer: an equal depth, or NaN on either side, rejects
					// the pixel.
					if (!(depth < depths[index])) {
						continue;
					}
					// The depth is written before plot. A pixel that mode 0 then makes fully
					// transparent still leaves its depth.
					if (writeDepth) {
						depths[index] = depth;
					}
				}
				if (dst != null) {
					plot(dst, index, texel, mode, color, blend);
				}
			}
		}
	}

	/**
	 * Fills the box that drawQuad set up from the texels under it, those of the mask's spans only
	 * when starts is given. maskX and maskY are the mask position of the box's first pixel.
	 */
	private final void paintQuad(int mode, int color, int blend, int[] starts, int[] lengths, int maskX, int maskY) {
		int[] dst = this.target.pixels;
		// The box size is the negation of spanX and spanY.
		int boxW = -TriangleRasterizer2.spanX;
		int boxH = -TriangleRasterizer2.spanY;
		for (int row = 0; row < boxH; row++) {
			int spanStart = 0;
			int spanEnd = boxW;
			if (starts != null) {
				// From drawSpanLine, maskY is maskBottom + spanY, so the box's last row (boxH - 1)
				// reads mask row maskBottom - 1.
				int maskRow = maskY + row;
				if (maskRow < 0 || maskRow >= starts.length) {
					continue;
				}
				spanStart = Math.max(spanStart, starts[maskRow] - maskX);
				spanEnd = Math.min(spanEnd, starts[maskRow] + lengths[maskRow] - maskX);
			}
			// The coordinates are fixed point with fixedShift fraction bits. They are computed at
			// spanStart rather than column 0, so trimming a row to the mask span keeps the texture
			// aligned.
			int u = TriangleRasterizer2.uBase + TriangleRasterizer2.uStep + row * TriangleRasterizer2.uGradY + spanStart * TriangleRasterizer2.uGradX;
			int v = TriangleRasterizer2.vBase + TriangleRasterizer2.vStep + row * TriangleRasterizer2.vGradY + spanStart * TriangleRasterizer2.vGradX;
			int index = TriangleRasterizer2.pixelOffset + row * TriangleRasterizer2.stride + spanStart;
			for (int column = spanStart; column < spanEnd; column++, index++) {
				int tu = u >> TriangleRasterizer2.fixedShift;
				int tv = v >> TriangleRasterizer2.fixedShift;
				// Coordinates outside the sprite are skipped rather than wrapped or clamped.
				if (tu >= 0 && tu < this.width && tv >= 0 && tv < this.height) {
					plot(dst, index, this.texel(tv * this.width + tu), mode, color, blend);
				}
				u += TriangleRasterizer2.uGradX;
				v += TriangleRasterizer2.vGradX;
			}
		}
	}

	@Override
	final void drawRow(int mode, int blend) {
		this.paintQuad(mode, TriangleRasterizer2.fillColor, blend, null, null, 0, 0);
	}

	@Override
	final void drawSpanLine(int[] starts, int[] lengths, int maskX, int maskBottom) {
		// Mode 1 and blend 1 draw the texels as they are, mixed by their own alpha, with no colour
		// applied.
		this.paintQuad(1, 0, 1, starts, lengths, maskX, maskBottom + TriangleRasterizer2.spanY);
	}

	@Override
	public final void drawClipped(int x, int y, int mode, int color, int blend) {
		this.paint(x, y, this.getSize(), this.getHeight(), mode, color, blend, null, null, 0, 0, true, false, 0.0F, false);
	}

	@Override
	final void blit(int x, int y, int w, int h, int mode, int color, int blend, int alpha) {
		// The alpha argument is not used.
		this.paint(x, y, w, h, mode, color, blend, null, null, 0, 0, true, false, 0.0F, false);
	}

	@Override
	final void drawSprite(boolean drawPixels, boolean drawDepth, boolean keepDepth, int x, int y, float depth, int w, int h, int mode, int color,
			int blend, int alpha, boolean writeDepth) {
		// keepDepth turns off depth writes but not the depth test. The alpha argument is not used.
		this.paint(x, y, w, h, mode, color, blend, null, null, 0, 0, drawPixels, drawDepth, depth, writeDepth && !keepDepth);
	}

	@Override
	public final void drawTextured(int x, int y, BlendSource mask, int maskX, int maskY) {
		// Only InstructionHandlers masks work here. Any other BlendSource makes the cast throw
		// ClassCastException.
		InstructionHandlers spans = (InstructionHandlers) mask;
		// The mask's inputs serve as the span starts and its outputs as the span lengths.
		this.paint(x, y, this.getSize(), this.getHeight(), 1, 0, 1, spans.inputs, spans.outputs, maskX, maskY, true, false, 0.0F, false);
	}

	/**
	 * Copies the w by h pixels at srcX, srcY of the raster into the sprite at x, y.
	 */
	@Override
	public final void drawRegion(int x, int y, int w, int h, int srcX, int srcY) {
		int[] src = this.target.pixels;
		for (int row = 0; row < h; row++) {
			int sy = srcY + row;
			int dy = y + row;
			// Rows and columns outside either the raster or the sprite are skipped, so a region
			// that lies partly outside copies only the overlap.
			if (sy < 0 || sy >= this.target.height || dy < 0 || dy >= this.height) {
				continue;
			}
			for (int column = 0; column < w; column++) {
				int sx = srcX + column;
				int dx = x + column;
				if (sx >= 0 && sx < this.target.width && dx >= 0 && dx < this.width) {
					// Raster pixels are stored raw, so a copied 0 becomes transparent.
					this.storeTexel(dy * this.width + dx, src[sy * this.target.width + sx]);
				}
			}
		}
	}

	/**
	 * Copies the raster's pixels at x, y over the whole sprite.
	 */
	@Override
	public final void setPixel(int x, int y, int channels) {
		// The channels argument is not used.
		this.drawRegion(0, 0, this.width, this.height, x, y);
	}

	/**
	 * A software sprite has no texture object.
	 */
	@Override
	public final SlotTarget getTexture() {
		return null;
	}
}
