/*
 * Holds one palette-indexed image trimmed of its transparent border, with four margin offsets that
 * place the stored width-by-height block inside a larger canvas, plus an optional per-pixel alpha
 * plane. The static loaders fetch bytes from a ResourceCache3 and pass them to decode, which
 * builds every sprite of a set. The instance methods then convert the image to ARGB, or flip,
 * rotate, pad or recolour it in place. Pixels and alpha are row-major arrays of width*height, and
 * palette index 0 is treated as transparent by the ARGB conversion and the outline passes. Each
 * geometric change also moves the margins so they stay consistent with the stored block.
 */
package unnamed;

public class Sprite extends RenderBase {

	public int offsetTop;
	public int width;
	public int offsetBottom;
	public int offsetRight;
	public int offsetLeft;
	public int height;
	/**
	 * 24-bit RGB colours indexed by the unsigned value of each pixel byte. decode gives one array
	 * to every sprite of a set, so in-place edits such as shiftPalette reach all of them.
	 * fillEdges and addColorToPalette may swap in a longer copy for this sprite only.
	 */
	public int[] palette;
	public byte[] pixels;
	/**
	 * Optional per-pixel opacity with the same layout as pixels. When it is null, index-0 pixels
	 * count as transparent and all others as opaque.
	 */
	public byte[] alpha;

	public Sprite() {
	}

	/**
	 * Used by decode's direct-colour path. Margins stay zero and palette stays unset, so the
	 * caller must assign the palette before the sprite is drawn or recoloured.
	 */
	Sprite(int width, int height, byte[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	/**
	 * With originalDimensions the result spans the full canvas: the stored block is copied in at
	 * (offsetLeft, offsetTop) and the margins stay 0. Otherwise the result is just width*height.
	 * For example, width 3, offsetLeft 1, offsetTop 2 and a full width of 6 put the first stored
	 * pixel at 1 + 6*2 = 13.
	 */
	public final int[] toArgbPixels(boolean originalDimensions) {
		int[] argbPixels;
		if (originalDimensions) {
			final int argbWidth = this.getFullWidth();
			final int argbHeight = this.getFullHeight();
			argbPixels = new int[argbWidth * argbHeight];
			if (this.alpha != null) {
				int hy = 0;
				for (int y = 0; y < this.height; y++) {
					int hx = y * this.width;
					int xy = this.offsetLeft + argbWidth * (y + this.offsetTop);
					for (int x = 0; x < this.width; x++) {
						// Shifting the signed alpha byte left by 24 puts its low 8 bits in the top
						// byte and discards the sign bits, so -1 becomes 0xFF000000.
						argbPixels[xy++] = this.alpha[hx++] << 24 | this.palette[this.pixels[hy++] & 255];
					}
				}
			} else {
				int hy = 0;
				for (int y = 0; y < this.height; y++) {
					int xy = this.offsetLeft + argbWidth * (y + this.offsetTop);
					for (int x = 0; x < this.width; x++) {
						final int color = this.palette[this.pixels[hy++] & 255];
						// Without an alpha plane, a palette value of 0 is emitted fully
						// transparent and every other value gets alpha 0xFF. decode rewrites
						// stored black to 1 so that black stays visible.
						if (color != 0) {
							argbPixels[xy++] = 0xff000000 | color;
						} else {
							argbPixels[xy++] = 0;
						}
					}
				}
			}
		} else {
			int hy = 0;
			int hx = 0;
			argbPixels = new int[this.width * this.height];
			if (this.alpha != null) {
				for (int y = 0; y < this.height; y++) {
					for (int x = 0; x < this.width; x++) {
						// hy indexes both alpha and pixels here. Java evaluates the left operand
						// first, so alpha[hy] is read before pixels[hy++] advances the index.
						argbPixels[hx++] = this.alpha[hy] << 24 | this.palette[this.pixels[hy++] & 255];
					}
				}
			} else {
				for (int y = 0; y < this.height; y++) {
					for (int x = 0; x < this.width; x++) {
						int color = this.palette[this.pixels[hy++] & 255];
						if (color != 0) {
							argbPixels[hx++] = 0xff000000 | color;
						} else {
							argbPixels[hx++] = 0;
						}
					}
				}
			}
		}
		return argbPixels;
	}

	/**
	 * Swaps row hy with row height-1-hy for the top half only. With height 5 the pairs are 1↔3 and
	 * 0↔4, and the middle row stays put. The alpha plane gets the same swaps so the two planes
	 * stay aligned.
	 */
	public final void flipVertical() {
		final byte[] colorScratch = this.pixels;
		if (this.alpha == null) {
			for (int hy = (this.height >> 1) - 1; hy >= 0; --hy) {
				int hx = hy * this.width;
				int hyMirror = (this.height - hy - 1) * this.width;
				for (int remaining = -this.width; remaining < 0; ++remaining) {
					final byte backup = colorScratch[hx];
					colorScratch[hx] = colorScratch[hyMirror];
					colorScratch[hyMirror] = backup;
					++hx;
					++hyMirror;
				}
			}
		} else {
			final byte[] alphaScratch = this.alpha;
			for (int hy = (this.height >> 1) - 1; hy >= 0; --hy) {
				int hx = hy * this.width;
				int hyMirror = (this.height - hy - 1) * this.width;
				for (int remaining = -this.width; remaining < 0; ++remaining) {
					byte colorBackup = colorScratch[hx];
					colorScratch[hx] = colorScratch[hyMirror];
					colorScratch[hyMirror] = colorBackup;
					colorBackup = alphaScratch[hx];
					alphaScratch[hx] = alphaScratch[hyMirror];
					alphaScratch[hyMirror] = colorBackup;
					++hx;
					++hyMirror;
				}
			}
		}
		// Swapping the top and bottom margins mirrors the block's position in the full canvas as
		// well as its content.
		int tmp = this.offsetTop;
		this.offsetTop = this.offsetBottom;
		this.offsetBottom = tmp;
	}

	/**
	 * Reverses each row in place with two cursors that meet in the middle. The right cursor is
	 * decremented before use because it starts one past the row's end. An odd width leaves the
	 * centre pixel where it is.
	 */
	public final void flipHorizontal() {
		final byte[] colorScratch = this.pixels;
		if (this.alpha == null) {
			for (int drawingHeightIndex = this.height - 1; drawingHeightIndex >= 0; --drawingHeightIndex) {
				int hxLeft = drawingHeightIndex * this.width;
				int hxRight = (drawingHeightIndex + 1) * this.width;
				while (hxLeft < hxRight) {
					--hxRight;
					final byte colorBackup = colorScratch[hxLeft];
					colorScratch[hxLeft] = colorScratch[hxRight];
					colorScratch[hxRight] = colorBackup;
					++hxLeft;
				}
			}
		} else {
			final byte[] alphaScratch = this.alpha;
			for (int hy = this.height - 1; hy >= 0; --hy) {
				int leftXCursor = hy * this.width;
				int rightXCursor = (hy + 1) * this.width;
				while (leftXCursor < rightXCursor) {
					--rightXCursor;
					byte colorBackup = colorScratch[leftXCursor];
					colorScratch[leftXCursor] = colorScratch[rightXCursor];
					colorScratch[rightXCursor] = colorBackup;
					colorBackup = alphaScratch[leftXCursor];
					alphaScratch[leftXCursor] = alphaScratch[rightXCursor];
					alphaScratch[rightXCursor] = colorBackup;
					++leftXCursor;
				}
			}
		}
		// Swapping the left and right margins keeps the flipped block mirrored within the full
		// canvas.
		final int tmp = this.offsetLeft;
		this.offsetLeft = this.offsetRight;
		this.offsetRight = tmp;
	}

	/**
	 * Grows the stored block by up to size pixels on each side, taking the space from the margins
	 * so the full canvas keeps its size. Nothing happens when there are no margins. Each side is
	 * capped at its margin: with offsetLeft 3 and size 5, only 3 columns are added on the left.
	 */
	public final void resizeCanvas(int size) {
		final int fullWidth = this.getFullWidth();
		final int fullHeight = this.getFullHeight();
		if (this.width != fullWidth || this.height != fullHeight) {
			int offsetLeftTemp = size;
			if (offsetLeftTemp > this.offsetLeft) {
				offsetLeftTemp = this.offsetLeft;
			}
			int offsetRightTemp = size;
			// This test reduces to size > offsetRight, so the right padding is capped at the
			// current right margin. It must run before the offsets are changed below.
			if (offsetRightTemp + this.offsetLeft + this.width > fullWidth) {
				offsetRightTemp = fullWidth - this.offsetLeft - this.width;
			}
			int offsetTopTemp = size;
			if (offsetTopTemp > this.offsetTop) {
				offsetTopTemp = this.offsetTop;
			}
			int offsetBottomTemp = size;
			if (offsetBottomTemp + this.offsetTop + this.height > fullHeight) {
				offsetBottomTemp = fullHeight - this.offsetTop - this.height;
			}

			final int newWidth = this.width + offsetLeftTemp + offsetRightTemp;
			final int newHeight = this.height + offsetTopTemp + offsetBottomTemp;
			// New arrays start zeroed, so the added border is palette index 0 (transparent) with
			// alpha 0.
			final byte[] newPixels = new byte[newWidth * newHeight];

			if (this.alpha == null) {
				for (int y = 0; y < this.height; y++) {
					int hx = y * this.width;
					int result_xy = offsetLeftTemp + newWidth * (y + offsetTopTemp);
					for (int x = 0; x < this.width; x++) {
						newPixels[result_xy++] = this.pixels[hx++];
					}
				}
			} else {
				final byte[] newAlpha = new byte[newWidth * newHeight];
				for (int y = 0; y < this.height; y++) {
					int hx = y * this.width;
					int result_xy = offsetLeftTemp + newWidth * (y + offsetTopTemp);
					for (int x = 0; x < this.width; x++) {
						newAlpha[result_xy] = this.alpha[hx];
						newPixels[result_xy++] = this.pixels[hx++];
					}
				}
				this.alpha = newAlpha;
			}

			// Offsets and size are updated only after the copy, because the copy still needs the
			// old width to index the source.
			this.offsetLeft -= offsetLeftTemp;
			this.offsetTop -= offsetTopTemp;
			this.offsetRight -= offsetRightTemp;
			this.offsetBottom -= offsetBottomTemp;
			this.width = newWidth;
			this.height = newHeight;
			this.pixels = newPixels;
		}
	}

	/**
	 * Picks a palette index for color. An exact match is reused, or the colour is appended while
	 * the palette has fewer than 255 entries; otherwise the nearest entry by summed RGB channel
	 * difference is taken. Each transparent pixel whose up-left diagonal neighbour is opaque is
	 * then set to that index.
	 */
	public final void fillEdges(int color) {
		int paletteIndex = -1;
		if (this.palette.length < 255) {
			for (int i = 0; i < this.palette.length; i++) {
				if (this.palette[i] == color) {
					paletteIndex = i;
					break;
				}
			}
			if (paletteIndex == -1) {
				paletteIndex = this.palette.length;
				final int[] newPalette = new int[this.palette.length + 1];
				System.arraycopy(this.palette, 0, newPalette, 0, this.palette.length);
				this.palette = newPalette;
				newPalette[paletteIndex] = color;
			}
		} else {
			// Ties keep the lower index, because only a strictly smaller difference replaces the
			// best so far.
			int bestSimilarity = Integer.MAX_VALUE;
			final int rChannel = color >> 16 & 255;
			final int gChannel = color >> 8 & 255;
			final int bChannel = color & 255;
			for (int i = 0; i < this.palette.length; i++) {
				final int paletteColor = this.palette[i];
				final int r = paletteColor >> 16 & 255;
				final int g = paletteColor >> 8 & 255;
				final int b = paletteColor & 255;
				int rDiff = rChannel - r;
				if (rDiff < 0) {
					rDiff = -rDiff;
				}
				int gDiff = gChannel - g;
				if (gDiff < 0) {
					gDiff = -gDiff;
				}
				int bDiff = bChannel - b;
				if (bDiff < 0) {
					bDiff = -bDiff;
				}
				final int colorDiff = rDiff + gDiff + bDiff;
				if (colorDiff < bestSimilarity) {
					bestSimilarity = colorDiff;
					paletteIndex = i;
				}
			}
		}
		// The scan runs bottom-up and right-to-left, so the up-left neighbour read for each pixel
		// has not been rewritten yet. The outline is therefore one pixel thick and does not
		// cascade. Row 0 and column 0 are skipped because they have no up-left neighbour.
		for (int y = this.height - 1; y > 0; --y) {
			final int hx = y * this.width;
			for (int x = this.width - 1; x > 0; --x) {
				if (this.palette[this.pixels[x + hx] & 255] == 0 && this.palette[this.pixels[x + hx - 1 - this.width] & 255] != 0) {
					this.pixels[x + hx] = (byte) paletteIndex;
				}
			}
		}
	}

	/**
	 * Each new row is an old column read from bottom to top, a clockwise quarter turn. For a block
	 * 2 wide and 3 tall, the first new row is old pixels (0,2), (0,1), (0,0). Width and height
	 * swap, and each margin moves one side clockwise.
	 */
	public final void rotate90() {
		final byte[] rotatedPixels = new byte[this.width * this.height];
		int hx = 0;
		if (this.alpha == null) {
			for (int x = 0; x < this.width; x++) {
				for (int y = this.height - 1; y >= 0; --y) {
					rotatedPixels[hx++] = this.pixels[x + y * this.width];
				}
			}
			this.pixels = rotatedPixels;
		} else {
			final byte[] alphaScratch = new byte[this.width * this.height];

			for (int x = 0; x < this.width; x++) {
				for (int y = this.height - 1; y >= 0; --y) {
					rotatedPixels[hx] = this.pixels[x + y * this.width];
					alphaScratch[hx++] = this.alpha[x + y * this.width];
				}
			}
			this.pixels = rotatedPixels;
			this.alpha = alphaScratch;
		}
		final int tmp = this.offsetTop;
		this.offsetTop = this.offsetLeft;
		this.offsetLeft = this.offsetBottom;
		this.offsetBottom = this.offsetRight;
		this.offsetRight = tmp;
		final int tmp2 = this.height;
		this.height = this.width;
		this.width = tmp2;
	}

	public final int getFullWidth() {
		return this.width + this.offsetLeft + this.offsetRight;
	}

	public final int getFullHeight() {
		return this.height + this.offsetTop + this.offsetBottom;
	}

	/**
	 * Chooses an index for color the same way fillEdges does, then outlines. Every transparent
	 * pixel with an opaque neighbour to the left, above, right or below takes that index. Results
	 * go into a new array while neighbours are read from the old one, so new outline pixels do not
	 * spread further in this pass. Edge pixels test only the neighbours that exist.
	 */
	public final void addColorToPalette(int color) {
		int newColorIndex = -1;
		if (this.palette.length < 255) {
			for (int i = 0; i < this.palette.length; i++) {
				if (this.palette[i] == color) {
					newColorIndex = i;
					break;
				}
			}
			if (newColorIndex == -1) {
				newColorIndex = this.palette.length;
				final int[] paletteExt = new int[this.palette.length + 1];
				System.arraycopy(this.palette, 0, paletteExt, 0, this.palette.length);
				this.palette = paletteExt;
				paletteExt[newColorIndex] = color;
			}
		} else {
			int bestColorDiff = Integer.MAX_VALUE;
			final int rChannel = color >> 16 & 255;
			final int gChannel = color >> 8 & 255;
			final int bChannel = color & 255;
			for (int i = 0; i < this.palette.length; i++) {
				final int colorFromPalette = this.palette[i];
				final int r = colorFromPalette >> 16 & 255;
				final int g = colorFromPalette >> 8 & 255;
				final int b = colorFromPalette & 255;
				int rDiff = rChannel - r;
				if (rDiff < 0) {
					rDiff = -rDiff;
				}
				int gDiff = gChannel - g;
				if (gDiff < 0) {
					gDiff = -gDiff;
				}
				int bDiff = bChannel - b;
				if (bDiff < 0) {
					bDiff = -bDiff;
				}
				final int difference = rDiff + gDiff + bDiff;
				if (difference < bestColorDiff) {
					bestColorDiff = difference;
					newColorIndex = i;
				}
			}
		}
		int x = 0;
		final byte[] transformedPixels = new byte[this.width * this.height];

		for (int i = 0; i < this.height; i++) {
			for (int j = 0; j < this.width; j++) {
				int colorIndex = this.pixels[x] & 255;
				if (this.palette[colorIndex] == 0) {
					if (j > 0 && this.palette[this.pixels[x - 1] & 255] != 0) {
						colorIndex = newColorIndex;
					} else if (i > 0 && this.palette[this.pixels[x - this.width] & 255] != 0) {
						colorIndex = newColorIndex;
					} else if (j < this.width - 1 && this.palette[this.pixels[x + 1] & 255] != 0) {
						colorIndex = newColorIndex;
					} else if (i < this.height - 1 && this.palette[this.pixels[x + this.width] & 255] != 0) {
						colorIndex = newColorIndex;
					}
				}
				transformedPixels[x++] = (byte) colorIndex;
			}
		}
		this.pixels = transformedPixels;
	}

	/**
	 * Adds r, g and b to each entry's channels in place and clamps each channel to 0..255, so 250
	 * plus 10 gives 255. Index 0 and entries equal to 1 or 16711935 (0xFF00FF) are left alone;
	 * decode uses 1 for stored black and 0xFF00FF as its transparent key. The rebuilt entry has no
	 * top byte.
	 */
	public final void shiftPalette(int r, int g, int b) {
		for (int i = 1; i < this.palette.length; i++) {
			if (this.palette[i] != 1 && this.palette[i] != 16711935) {
				int red = this.palette[i] >> 16 & 255;
				red += r;
				if (red < 0) {
					red = 0;
				} else if (red > 255) {
					red = 255;
				}
				int green = this.palette[i] >> 8 & 255;
				green += g;
				if (green < 0) {
					green = 0;
				} else if (green > 255) {
					green = 255;
				}
				int blue = this.palette[i] >> 0 & 255;
				blue += b;
				if (blue < 0) {
					blue = 0;
				} else if (blue > 255) {
					blue = 255;
				}
				this.palette[i] = red << 16 | green << 8 | blue;
			}
		}

	}

	/**
	 * Returns only the first sprite of the decoded set, or null when the cache yields no bytes for
	 * that id.
	 */
	public static final Sprite loadFirst(ResourceCache3 archiveBytesContainer, int archiveFileId) {
		final byte[] bytes = archiveBytesContainer.readEntry(archiveFileId, (byte) 17);
		if (bytes == null) {
			return null;
		}
		final Sprite[] spriteArray = decode(bytes);
		return spriteArray[0];
	}

	/**
	 * Returns the whole decoded set, or null when the cache yields no bytes.
	 */
	public static final Sprite[] loadAll(ResourceCache3 archiveBytesContainer, int archiveFileId) {
		final byte[] bytes = archiveBytesContainer.readEntry(archiveFileId, (byte) 80);
		if (bytes == null) {
			return null;
		}
		return decode(bytes);
	}

	/**
	 * Reads a file inside a group rather than a whole entry and decodes every sprite in it. A null
	 * read gives null.
	 */
	public static final Sprite[] loadAllFromGroup(ResourceCache3 cache, int groupId, int fileId) {
		byte[] data = cache.readChildFile(groupId, fileId);
		if (data == null) {
			return null;
		}
		return decode(data);
	}

	/**
	 * Like loadAllFromGroup, but keeps only the first decoded sprite.
	 */
	public static final Sprite loadFirstFromGroup(ResourceCache3 cache, int groupId, int fileId) {
		byte[] data = cache.readChildFile(groupId, fileId);
		if (data == null) {
			return null;
		}
		Sprite[] sprites = decode(data);
		return sprites[0];
	}

	/**
	 * The top bit of the trailing short picks the layout. A 0 selects the indexed format, whose
	 * trailer holds a shared canvas size, palette and per-sprite rectangles. A 1 selects a
	 * direct-colour format read from the start. The count is the low 15 bits, so a set holds at
	 * most 32767 sprites.
	 */
	public static final Sprite[] decode(byte[] bytes) {
		final PacketBuffer data = new PacketBuffer(bytes);
		// The last two bytes hold the format bit and the sprite count
		data.position = bytes.length - 2;
		final int lastValue = data.readUnsignedShort();
		final int count = lastValue & 32767;
		final int format = lastValue >> 15;
		if (format == 0) {
			final Sprite[] sprites = new Sprite[count];
			for (int i = 0; i < count; i++) {
				sprites[i] = new Sprite();
			}
			// The trailer starts 7 + 8*count bytes from the end. It holds canvas width and height
			// (2 bytes each), the palette size (1 byte), four shorts per sprite and the final
			// count short. With count 2 it starts 23 bytes from the end.
			data.position = bytes.length - 7 - count * 8;
			final int canvasWidth = data.readUnsignedShort();
			final int canvasHeight = data.readUnsignedShort();
			// The stored byte counts the non-transparent entries, which gives 1..256 entries in
			// total.
			final int paletteSize = (data.readUnsignedByte() & 0xFF) + 1;
			for (int i = 0; i < count; i++) {
				sprites[i].offsetLeft = data.readUnsignedShort();
			}
			for (int i = 0; i < count; i++) {
				sprites[i].offsetTop = data.readUnsignedShort();
			}
			for (int i = 0; i < count; i++) {
				sprites[i].width = data.readUnsignedShort();
			}
			for (int i = 0; i < count; i++) {
				sprites[i].height = data.readUnsignedShort();
			}
			for (int i = 0; i < count; i++) {
				final Sprite sprite = sprites[i];
				// Right and bottom margins are whatever the canvas leaves around the rectangle, so
				// getFullWidth and getFullHeight equal the canvas size.
				sprite.offsetRight = canvasWidth - sprite.width - sprite.offsetLeft;
				sprite.offsetBottom = canvasHeight - sprite.height - sprite.offsetTop;
			}
			// The 3-byte colours sit just before the trailer. Entry 0 is not stored and stays 0,
			// so it means transparent.
			data.position = bytes.length - 7 - count * 8 - (paletteSize - 1) * 3;
			final int[] palette = new int[paletteSize];
			for (int i = 1; i < paletteSize; i++) {
				palette[i] = data.readMedium((byte) -47);
				// A stored 0 would read as transparent in toArgbPixels, so true black becomes 1.
				if (palette[i] == 0) {
					palette[i] = 1;
				}
			}
			for (int i = 0; i < count; i++) {
				sprites[i].palette = palette;
			}
			data.position = 0;
			for (int i = 0; i < count; i++) {
				final Sprite sprite = sprites[i];
				final int area = sprite.width * sprite.height;
				sprite.pixels = new byte[area];
				// Pixel data starts at offset 0 with one block per sprite: a flags byte, then the
				// indices, then alpha when (flags & 2) is set. When (flags & 1) is set, the bytes
				// come column by column and are transposed into row-major order.
				final int flags = data.readUnsignedByte();
				if ((flags & 2) == 0) {
					if ((flags & 1) == 0) {
						for (int p = 0; p < area; p++) {
							sprite.pixels[p] = data.readByte();
						}
					} else {
						for (int x = 0; x < sprite.width; x++) {
							for (int y = 0; y < sprite.height; y++) {
								sprite.pixels[x + y * sprite.width] = data.readByte();
							}
						}
					}
				} else {
					boolean hasOpaquePixel = false;
					sprite.alpha = new byte[area];
					if ((flags & 1) == 0) {
						for (int p = 0; p < area; p++) {
							sprite.pixels[p] = data.readByte();
						}
						for (int p = 0; p < area; p++) {
							byte value = sprite.alpha[p] = data.readByte();
							hasOpaquePixel |= value != -1;
						}
					} else {
						for (int x = 0; x < sprite.width; x++) {
							for (int y = 0; y < sprite.height; y++) {
								sprite.pixels[x + y * sprite.width] = data.readByte();
							}
						}
						for (int x = 0; x < sprite.width; x++) {
							for (int y = 0; y < sprite.height; y++) {
								byte value = sprite.alpha[x + y * sprite.width] = data.readByte();
								hasOpaquePixel |= value != -1;
							}
						}
					}
					// The alpha plane is kept only if some byte differs from -1 (0xFF, fully
					// opaque). An all-opaque plane is dropped, so later code takes the null-alpha
					// paths.
					if (!hasOpaquePixel) {
						sprite.alpha = null;
					}
				}
			}
			return sprites;
		}

		final Sprite[] sprites = new Sprite[count];
		data.position = 0;
		// In this layout the first byte picks the bitmap type. Only type 0 is decoded: type 1
		// throws UnsupportedOperationException and any other type throws RuntimeException.
		final int bitmapType = data.readUnsignedByte();
		if (bitmapType == 0) {
			// All sprites of type 0 share one width and height and keep zero margins. For each
			// sprite, width*height 3-byte colours follow, then width*height alpha bytes if the
			// preceding flag byte was 1.
			final boolean hasAlpha = data.readUnsignedByte() == 1;
			final int width = data.readUnsignedShort();
			final int height = data.readUnsignedShort();
			for (int i = 0; i < count; i++) {
				byte[] pixels = new byte[width * height];
				// Direct colours are turned into palette indices; index 0 stays 0 (transparent).
				final int[] palette = new int[256];
				int paletteSize = 1;

				for (int p = 0; p < width * height; p++) {
					int color = data.readMedium((byte) 0);
					if (color == 0xFF00FF) {
						color = 0;
					} else if (color == 0) {
						color = 1;
					}
					int index = 0;
					// The search starts at index 0, whose value is 0, so a pixel mapped to
					// transparent lands there. Every pixel costs a linear scan of the palette so
					// far.
					while (index < paletteSize && palette[index] != color) {
						index++;
					}
					if (index == paletteSize) {
						if (paletteSize < 256) {
							palette[paletteSize++] = color;
						} else {
							// A full palette takes the nearest opaque entry by summed channel difference, as
							// fillEdges does, so a picture of more colours still decodes.
							int best = Integer.MAX_VALUE;
							for (int j = 1; j < 256; j++) {
								final int diff = Math.abs((palette[j] >> 16 & 255) - (color >> 16 & 255)) + Math.abs((palette[j] >> 8 & 255) - (color >> 8 & 255)) + Math.abs((palette[j] & 255) - (color & 255));
								if (diff < best) {
									best = diff;
									index = j;
								}
							}
						}
					}
					pixels[p] = (byte) index;
				}

				final Sprite sprite = new Sprite(width, height, pixels);
				if (hasAlpha) {
					sprite.alpha = new byte[width * height];
					for (int p = 0; p < width * height; p++) {
						sprite.alpha[p] = data.readByte();
					}
				}
				// The palette is trimmed to the entries actually used, so its length is between 1
				// and 256.
				sprite.palette = new int[paletteSize];
				System.arraycopy(palette, 0, sprite.palette, 0, paletteSize);

				sprites[i] = sprite;
			}
		} else if (bitmapType == 1) {
			throw new UnsupportedOperationException();
		} else {
			throw new RuntimeException();
		}
		return sprites;
	}
}
