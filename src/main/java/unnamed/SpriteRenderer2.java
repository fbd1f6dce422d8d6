/*
 * Paints 8-bit glyph masks onto the int pixel array of a software raster: a nonzero mask byte
 * paints the text colour and a zero byte leaves the pixel alone. drawChar clips the glyph
 * rectangle to the canvas clip box, then copies opaque colours directly or alpha-blends
 * translucent ones. drawGlyph clips the same way but, given a BlendSource, also limits each row to
 * a per-row span taken from that source. Static helpers release cached actor models, find the
 * nearest slot of a type, wrap a socket in a stream and update a script option.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

/*
 * Renders font glyph sprites into a software raster canvas on the CPU.
 * Glyph metrics (width, height and offsets) are stored within this object.
 */
public class SpriteRenderer2 extends AbstractTextRenderer {

	// The width of each character.
	int[] widths;
	// The height of each character.
	int[] heights;
	// Image data for each character.
	byte[][] pixels;
	// The y offset of each character (in pixels).
	int[] yOffsets;
	// The x offset of each character (in pixels).
	int[] xOffsets;
	// The software raster that glyphs are drawn into.
	SoftwareRaster canvas;

	SpriteRenderer2(SoftwareRaster soft, TextMetrics metrics, Sprite[] glyphs, int[] widths, int[] heights) {
		super(soft, metrics);
		this.canvas = soft;
		this.widths = widths;
		this.heights = heights;
		// Only the mask bytes and offsets are taken from each Sprite; widths and heights come from
		// the caller, and all five arrays are indexed by the same character code.
		this.pixels = new byte[glyphs.length][];
		this.yOffsets = new int[glyphs.length];
		this.xOffsets = new int[glyphs.length];

		for(int i = 0; i < glyphs.length; ++i) {
			this.pixels[i] = glyphs[i].pixels;
			this.yOffsets[i] = glyphs[i].offsetTop;
			this.xOffsets[i] = glyphs[i].offsetLeft;
		}

	}

	/**
	 * Blends color over dst using its top byte as alpha: each channel becomes (c * a + d * (255 -
	 * a)) >> 8, with red and blue done together under 0xFF00FF and green alone under 0xFF00.
	 * Example: alpha 128 and pure red over black gives red (255 * 128) >> 8 = 127.
	 */
	private final void blendMaskedAlpha(byte[] src, int[] dst, int color, int srcOffset, int dstOffset, int width, int height, int dstStride, int srcStride) {
		int alpha = color >>> 24;
		int inverseAlpha = 255 - alpha;
		// Counters run from -height and -width up to 0; both offsets move one step per column and
		// then jump by their stride at the end of each row.
		for (int line = -height; line < 0; line++) {
			for (int col = -width; col < 0; col++) {
				if (src[srcOffset++] != 0) {
					// tinted depends only on color, so it has the same value for every pixel.
					int tinted = ((color & 65280) * alpha & 16711680) + (alpha * (color & 16711935) & -16711936) >> 8;
					int existing = dst[dstOffset];
					dst[dstOffset++] = ((inverseAlpha * (existing & 16711935) & -16711936) + (inverseAlpha * (existing & 65280) & 16711680) >> 8) + tinted;
				} else {
					++dstOffset;
				}
			}

			dstOffset += dstStride;
			srcOffset += srcStride;
		}

	}

	@Override
	final void drawGlyph(char character, int codePoint, int baselineY, int color, boolean flag, BlendSource blend, int blendX, int blendY) {
		// Does nothing while the canvas has no pixel array.
		if (this.canvas.pixels != null) {
			if (blend == null) {
				// Without a blend source this is exactly drawChar.
				this.drawChar(character, codePoint, baselineY, color, flag);
			} else {
				int glyphLeft = codePoint + this.xOffsets[character];
				int glyphTop = baselineY + this.yOffsets[character];
				int glyphWidth = this.widths[character];
				int glyphHeight = this.heights[character];
				int canvasWidth = this.canvas.width;
				// glyphOffset indexes the glyph's top-left pixel in the row-major canvas array,
				// and glyphStride is what is added after a row of glyphWidth pixels to reach the
				// next canvas row.
				int glyphOffset = glyphLeft + glyphTop * canvasWidth;
				int glyphStride = canvasWidth - glyphWidth;
				int srcSkip = 0;
				int glyphSrcOffset = 0;
				// Trimming delta rows from the top moves the mask start down delta mask rows and
				// the canvas start down delta canvas rows; for example top -3 with clipTop 0 drops
				// 3 rows and 3 * width mask bytes.
				if (glyphTop < this.canvas.clipTop) {
					int delta = this.canvas.clipTop - glyphTop;
					glyphHeight -= delta;
					glyphTop = this.canvas.clipTop;
					glyphSrcOffset += delta * glyphWidth;
					glyphOffset += delta * canvasWidth;
				}

				if (glyphTop + glyphHeight > this.canvas.clipBottom) {
					glyphHeight -= glyphTop + glyphHeight - this.canvas.clipBottom;
				}

				// Trimming delta columns on the left shifts both starts right by delta and adds
				// delta to both end-of-row skips, so each row still advances by a full mask row
				// and a full canvas row.
				if (glyphLeft < this.canvas.clipLeft) {
					int delta = this.canvas.clipLeft - glyphLeft;
					glyphWidth -= delta;
					glyphLeft = this.canvas.clipLeft;
					glyphSrcOffset += delta;
					glyphOffset += delta;
					srcSkip += delta;
					glyphStride += delta;
				}

				// Trimming on the right only shortens the row and lengthens both end-of-row skips
				// by the same amount.
				if (glyphLeft + glyphWidth > this.canvas.clipRight) {
					int overflow = glyphLeft + glyphWidth - this.canvas.clipRight;
					glyphWidth -= overflow;
					srcSkip += overflow;
					glyphStride += overflow;
				}

				// Width or height drops to zero or below when the glyph lies wholly outside the
				// clip box, and then nothing is drawn.
				if (glyphWidth > 0 && glyphHeight > 0) {
					// Alpha 255 takes the plain copy path; every other alpha, 0 included, goes to
					// blendClippedRows.
					if (-16777216 == (color & -16777216)) {
						// The unclipped glyph width is passed as the mask row length so rows can
						// be skipped whole.
						this.drawClippedRows(this.pixels[character], this.canvas.pixels, color, glyphSrcOffset, glyphOffset, glyphWidth, glyphHeight, glyphStride, srcSkip, glyphLeft, glyphTop, this.widths[character], blend, blendX, blendY);
					} else {
						this.blendClippedRows(this.pixels[character], this.canvas.pixels, color, glyphSrcOffset, glyphOffset, glyphWidth, glyphHeight, glyphStride, srcSkip, glyphLeft, glyphTop, this.widths[character], blend, blendX, blendY);
					}
				}
			}

		}
	}

	/**
	 * Draws only rows covered by both the clipped glyph and the mask, from max(offsetY, blendY) up
	 * to min(offsetY + height, blendY + spanStarts.length); stride is the full mask row length, so
	 * skipping rows at the top moves srcOffset by whole mask rows.
	 */
	private final void drawClippedRows(byte[] src, int[] dst, int color, int srcOffset, int dstOffset, int width, int height, int dstStride, int srcStride, int offsetX, int offsetY, int stride, BlendSource blend, int blendX, int blendY) {
		// The blend source must be an InstructionHandlers, or the cast throws ClassCastException.
		InstructionHandlers mask = (InstructionHandlers) blend;
		// Row r of the mask spans from blendX + inputs[r] for outputs[r] pixels, as read below.
		int[] spanStarts = mask.inputs;
		int[] spanLengths = mask.outputs;
		int firstRow = offsetY;
		if (blendY > firstRow) {
			firstRow = blendY;
			dstOffset += (blendY - offsetY) * this.canvas.width;
			srcOffset += (blendY - offsetY) * stride;
		}

		int endRow = spanStarts.length + blendY < offsetY + height ? blendY + spanStarts.length : offsetY + height;

		for (int row = firstRow; row < endRow; row++) {
			int spanStart = spanStarts[row - blendY] + blendX;
			int spanLength = spanLengths[row - blendY];
			int remaining = width;
			int skip;
			// The span starts left of the glyph: drop the part before offsetX, or skip the whole
			// row if nothing of the span reaches the glyph.
			if (offsetX > spanStart) {
				skip = offsetX - spanStart;
				if (skip >= spanLength) {
					srcOffset += width + srcStride;
					dstOffset += width + dstStride;
					continue;
				}

				spanLength -= skip;
			} else {
				// The span starts at or right of the glyph's left edge: skip that many columns in
				// both arrays, or the whole row if it starts at or past the glyph's right edge.
				skip = spanStart - offsetX;
				if (skip >= width) {
					srcOffset += width + srcStride;
					dstOffset += width + dstStride;
					continue;
				}

				srcOffset += skip;
				remaining -= skip;
				dstOffset += skip;
			}

			// Draws min(remaining, spanLength) pixels and holds back the rest as skip so every row
			// still advances by width; for example width 10 at x 5 with a span from x 8 of length
			// 4 gives 3 skipped, 4 drawn and 3 trailing.
			skip = 0;
			if (remaining < spanLength) {
				spanLength = remaining;
			} else {
				skip = remaining - spanLength;
			}

			for (int i = 0; i < spanLength; i++) {
				if (src[srcOffset++] != 0) {
					dst[dstOffset++] = color;
				} else {
					++dstOffset;
				}
			}

			srcOffset += skip + srcStride;
			dstOffset += dstStride + skip;
		}

	}

	/**
	 * Unrolled by four: blocks is minus the number of four-column groups and rest minus the 0 to 3
	 * leftover columns, both counting up to 0; width 10 gives two groups and 2 leftovers.
	 */
	private final void fillMaskedRows(byte[] src, int[] dst, int color, int srcOffset, int dstOffset, int width, int height, int dstStride, int srcStride) {
		int blocks = -(width >> 2);
		int rest = -(width & 3);

		for (int line = -height; line < 0; line++) {
			int col;

			for (col = blocks; col < 0; ++col) {
				if (src[srcOffset++] != 0) {
					dst[dstOffset++] = color;
				} else {
					++dstOffset;
				}

				if (src[srcOffset++] != 0) {
					dst[dstOffset++] = color;
				} else {
					++dstOffset;
				}

				if (src[srcOffset++] != 0) {
					dst[dstOffset++] = color;
				} else {
					++dstOffset;
				}

				if (src[srcOffset++] != 0) {
					dst[dstOffset++] = color;
				} else {
					++dstOffset;
				}
			}

			for (col = rest; col < 0; ++col) {
				if (src[srcOffset++] != 0) {
					dst[dstOffset++] = color;
				} else {
					++dstOffset;
				}
			}

			dstOffset += dstStride;
			srcOffset += srcStride;
		}

	}

	/**
	 * Same row and span clipping as drawClippedRows, but each covered nonzero mask pixel is
	 * blended with the same channel formula as blendMaskedAlpha.
	 */
	private final void blendClippedRows(byte[] src, int[] dst, int color, int srcOffset, int dstOffset, int width, int height, int dstStride, int srcStride, int offsetX, int offsetY, int stride, BlendSource blend, int blendX, int blendY) {
		InstructionHandlers mask = (InstructionHandlers) blend;
		int[] spanStarts = mask.inputs;
		int[] spanLengths = mask.outputs;
		// Span starts are screen x, as in drawClippedRows, so the glyph's screen x is compared.
		int localX = offsetX;

		int firstRow = offsetY;
		if (blendY > offsetY) {
			firstRow = blendY;
			dstOffset += (blendY - offsetY) * this.canvas.width;
			srcOffset += (blendY - offsetY) * stride;
		}
		// The last row is where the glyph or the mask ends, whichever comes first.
		int endRow = spanStarts.length + blendY < offsetY + height ? blendY + spanStarts.length : offsetY + height;
		int alpha = color >>> 24;
		int inverseAlpha = 255 - alpha;
		for (int row = firstRow; row < endRow; row++) {
			int spanStart = spanStarts[row - blendY] + blendX;
			int spanLength = spanLengths[row - blendY];
			int remaining = width;
			int skip;
			if (localX > spanStart) {
				skip = localX - spanStart;
				if (skip >= spanLength) {
					srcOffset += srcStride + width;
					dstOffset += width + dstStride;
					continue;
				}
				spanLength -= skip;
			} else {
				skip = spanStart - localX;
				if (skip >= width) {
					srcOffset += srcStride + width;
					dstOffset += width + dstStride;
					continue;
				}
				srcOffset += skip;
				remaining -= skip;
				dstOffset += skip;
			}
			skip = 0;
			if (remaining < spanLength) {
				spanLength = remaining;
			} else {
				skip = remaining - spanLength;
			}
			// Counts up from -spanLength, so a span of zero or less draws nothing.
			for (int i = -spanLength; i < 0; i++) {
				if (src[srcOffset++] != 0) {
					int tinted = ((color & 65280) * alpha & 16711680) + (alpha * (color & 16711935) & -16711936) >> 8;
					int existing = dst[dstOffset];
					dst[dstOffset++] = tinted + ((inverseAlpha * (existing & 16711935) & -16711936) + ((existing & 65280) * inverseAlpha & 16711680) >> 8);
				} else {
					++dstOffset;
				}
			}

			srcOffset += srcStride + skip;
			dstOffset += dstStride + skip;
		}
	}

	@Override
	final void drawChar(char character, int codePoint, int baselineY, int color, boolean flag) {
		if (this.canvas.pixels != null) {
			int glyphLeft = codePoint + this.xOffsets[character];
			int glyphTop = baselineY + this.yOffsets[character];
			int glyphWidth = this.widths[character];
			int glyphHeight = this.heights[character];
			int canvasWidth = this.canvas.width;
			int glyphOffset = glyphLeft + glyphTop * canvasWidth;
			int glyphStride = canvasWidth - glyphWidth;
			int srcSkip = 0;
			int glyphSrcOffset = 0;
			// Top bounds check
			if (glyphTop < this.canvas.clipTop) {
				int delta = this.canvas.clipTop - glyphTop;
				glyphHeight -= delta;
				glyphTop = this.canvas.clipTop;
				glyphSrcOffset += delta * glyphWidth;
				glyphOffset += delta * canvasWidth;
			}
			// Bottom bounds check
			if (glyphHeight + glyphTop > this.canvas.clipBottom) {
				glyphHeight -= glyphHeight + glyphTop - this.canvas.clipBottom;
			}
			// Left bounds check
			if (glyphLeft < this.canvas.clipLeft) {
				int delta = this.canvas.clipLeft - glyphLeft;
				glyphWidth -= delta;
				glyphLeft = this.canvas.clipLeft;
				glyphSrcOffset += delta;
				glyphOffset += delta;
				srcSkip += delta;
				glyphStride += delta;
			}
			// Right bounds check
			if (glyphWidth + glyphLeft > this.canvas.clipRight) {
				int overflow = glyphWidth + glyphLeft - this.canvas.clipRight;
				glyphWidth -= overflow;
				srcSkip += overflow;
				glyphStride += overflow;
			}

			if (glyphWidth > 0 && glyphHeight > 0) {
				// Alpha 255 is copied straight, alpha 1 to 254 is blended, and alpha 0 draws
				// nothing.
				if ((color & -16777216) == -16777216) {
					this.fillMaskedRows(this.pixels[character], this.canvas.pixels, color, glyphSrcOffset, glyphOffset, glyphWidth, glyphHeight, glyphStride, srcSkip);
				} else if ((color & -16777216) != 0) {
					this.blendMaskedAlpha(this.pixels[character], this.canvas.pixels, color, glyphSrcOffset, glyphOffset, glyphWidth, glyphHeight, glyphStride, srcSkip);
				}
			}
		}
	}

	/**
	 * Empties ActorState.lock, removing each entry's model and modelRef from the sound mixer and
	 * unlinking it; with free set it also empties lockB and cache, where only model is removed.
	 */
	public static final void releaseAllCaches(boolean free, int opaque) {
		try {
			ActorState entry = (ActorState)ActorState.lock.peekFirst(1766612795);

			while(true) {
				while (true) {
					if (entry == null) {
						if (free) {
							// Entries in lockB and cache are released only when free is true.
							for (entry = (ActorState)ActorState.lockB.peekFirst(1766612795); entry != null; entry = (ActorState)ActorState.lockB.next(49146)) {
								if (entry.model != null) {
									ColorTables.soundMixer.removeChild(entry.model);
									entry.model = null;
								}

								entry.unlink(-1460969981);
							}

							for (entry = (ActorState)ActorState.cache.first(1763526126); entry != null; entry = (ActorState)ActorState.cache.next((byte) -17)) {
								if (entry.model != null) {
									ColorTables.soundMixer.removeChild(entry.model);
									entry.model = null;
								}

								entry.unlink(-1460969981);
							}
						}

						// Reached once lock has been walked to its end, after the two extra lists
						// if free was set.
						return;
					}

					if (entry.model != null) {
						ColorTables.soundMixer.removeChild(entry.model);
						entry.model = null;
					}

					if (entry.modelRef != null) {
						ColorTables.soundMixer.removeChild(entry.modelRef);
						entry.modelRef = null;
					}

					entry.unlink(-1460969981);
					entry = (ActorState)ActorState.lock.next(49146);
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11014) + ')');
		}
	}

	// Returns the packed position (x << 14 | y) of the closest slot of the given type, or -2 if there is none.
	public static final int findNearestEntity(int type, int x, int y, short check) {
		try {
			// When selectedIndex is below 100 no search is made and -2 is returned.
			if (GameState.selectedIndex < 100) {
				return -2;
			} else {
				int nearest = -2;
				int nearestDistance = Integer.MAX_VALUE;
				// The query point is made local with baseX and baseY, because valueB and limit are
				// compared to it as local coordinates.
				int localX = x - GameState.baseX;
				int localY = y - GameState.baseY;
				for (ConfigSlot slot = (ConfigSlot)GameState.entries.peekFirst(1766612795); slot != null; slot = (ConfigSlot)GameState.entries.next(49146)) {
					if (slot.defaultValue != type) {
						// With check below 128 slots of another type are passed over; with check
						// 128 or more the first such slot throws IllegalStateException.
						if (check >= 128) {
							throw new IllegalStateException();
						}
					} else {
						int slotX = slot.valueB;
						int slotY = slot.limit;
						// Absolute x shifted left 14 bits OR absolute y; x 3200 and y 3200 give
						// 3200 << 14 | 3200 = 52432000.
						int packed = slotX + GameState.baseX << 14 | slotY + GameState.baseY;
						// Squared distance suffices for comparison; on a tie the first slot found
						// is kept.
						int distance = (localX - slotX) * (localX - slotX) + (localY - slotY) * (localY - slotY);
						if (nearest < 0 || distance < nearestDistance) {
							nearest = packed;
							nearestDistance = distance;
						}
					}
				}
				return nearest;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16355) + ')');
		}
	}

	public static final AbstractStream wrapSocket(Socket socket, int capacity, int opaque) throws IOException {
		try {
			// capacity goes straight to PacketStream; an IOException from it propagates unwrapped,
			// and only runtime exceptions are wrapped.
			return new PacketStream(socket, capacity);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11014) + ')');
		}
	}

	/**
	 * Only a value that differs from the current tracked option is stored. That also calls
	 * saveOptions and clears Client2.ready, so repeating the same value does nothing.
	 */
	static final void opCompareAndReset(ScriptVm vm, int opaque) {
		try {
			// Pops one int; intSp drops by one whether or not the value differs.
			int value = vm.intStack[--vm.intSp];
			if (value != IntState.owner2.toggleWidget.getLevel(-1741518508)) {
				IntState.owner2.process(IntState.owner2.toggleWidget, value, -814728981);
				ScriptRuntime.saveOptions(656179282);
				Client2.ready = false;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17536) + ')');
		}
	}
}
