/*
 * Draws strings with inline angle-bracket tags onto a RasterContext, using TextMetrics for widths,
 * kerning and line splitting, and leaves the per-glyph drawing to the abstract drawChar and
 * drawGlyph. Each public draw method first resets the static style state through resetState and
 * works out a start position from its alignment. It then hands off to appendText for plain and
 * wrapped text, or to renderText for per-character x/y offsets (the wave, shake and random
 * effects). While scanning, a tag either changes the static colors through applyTag, becomes one
 * character, or draws an inline sprite. The class also holds static helpers outside text drawing:
 * ScriptVm stack operations, a dialog setter, a message append and a cache expiry, and each method
 * rethrows runtime failures wrapped with a string-table label.
 */
package unnamed;

import java.util.Random;

public abstract class AbstractTextRenderer {
	RasterContext raster;
	TextMetrics metrics;
	public static int defaultFlags = 0;
	public static int renderFlags = 0;

	/**
	 * Starts at x minus the measured width, so the text ends at x; a null string draws nothing.
	 */
	public final void drawRightAlignedText(String str, int x, int y, int color, int shadowColor, byte dummy) {
		try {
			if (str != null) {
				resetState(color, shadowColor, (byte) 14);
				appendText(str, x - metrics.textWidth(str, -1778440333), y, (SpriteRenderer[]) null, (int[]) null, (BlendSource) null, 0, 0, 1766719318);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16536) + ')');
		}
	}

	/**
	 * Per-draw style state. It is static, so every renderer shares it; each public draw rewrites
	 * it through resetState, and tags change it partway through a string. Colors keep alpha in the
	 * top 8 bits, and -1 in underlineColor or strikeColor turns that line off.
	 */
	static int underlineColor = -1;
	static int strikeColor = -1;
	static int baseColor = 0;
	static int currentColor = 0;
	static int defaultColor = 0;
	static int shadowColor = 0;
	/**
	 * waveSpacing is the extra width per space character in 1/256 pixel units, and waveOffset
	 * carries the fraction not yet added to x.
	 */
	static int waveSpacing = 0;
	static int waveOffset = 0;

	/**
	 * Passes maxRows 0, which skips both the derived row cap and the trimming of the last row.
	 */
	public final int drawWrappedText(String str, int x, int y, int width, int height, int color, int shadow, int align, int attributes, int lineHeight, SpriteRenderer[] sprites, int[] baselines, BlendSource colorSource, int colorIndex1, int colorIndex2, int dummy) {
		try {
			return drawWrappedTextAligned(str, x, y, width, height, color, shadow, align, attributes, lineHeight, 0, sprites, baselines, colorSource, colorIndex1, colorIndex2, -1416794725);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20468) + ')');
		}
	}

	/**
	 * Splits str into the shared lines buffer, places the block in a box width by maxLines pixels,
	 * and returns how many lines it drew. alignX 0, 1 and 2 put each line at the left, center or
	 * right; any other value stretches every line but the last to width. alignY 0, 1 and 2 place
	 * the block at the top, middle or bottom; any other value spreads the lines evenly.
	 */
	public final int drawWrappedTextAligned(String str, int x, int y, int width, int maxLines, int color, int shadow, int alignX, int alignY, int lineHeight, int maxRows, SpriteRenderer[] sprites, int[] baselines, BlendSource colorSource, int colorIndex1, int colorIndex2, int dummy) {
		try {
			if (str == null) return 0;
			resetState(color, shadow, (byte) 14);
			// A lineHeight of 0 falls back to the font's own line height.
			if (lineHeight == 0) lineHeight = metrics.lineHeight;

			int[] wrapRef;
			// A wrap width is passed only when the box is tall enough. With lineHeight 15,
			// baseline 10 and topPadding 3, any maxLines under 28 makes splitIntoLines get null.
			if (maxLines < lineHeight + (metrics.baseline + metrics.topPadding) && maxLines < lineHeight + lineHeight) wrapRef = null;
			else wrapRef = new int[]{ width };

			int lineCount = metrics.splitIntoLines(str, wrapRef, lines, sprites, (byte) 12);
			if (-1 == maxRows) {
				// With maxRows -1 the cap comes from the box: maxLines 100 over lineHeight 15
				// gives 6 rows, and a box shorter than one line still gets 1 row.
				maxRows = maxLines / lineHeight;
				if (maxRows <= 0) maxRows = 1;
			}

			if (maxRows > 0 && lineCount >= maxRows) {
				lines[maxRows - 1] = metrics.trimToWidth(lines[maxRows - 1], width, sprites, (byte) -89);
				lineCount = maxRows;
			}

			// A single line with spread alignment uses the middle formula instead.
			if (3 == alignY && 1 == lineCount) alignY = 1;

			int startY;
			if (alignY == 0) {
				startY = metrics.baseline + y;
			} else if (1 == alignY) {
				// Centers the span of the lines. With maxLines 100, baseline 10, topPadding 3 and
				// 3 lines of 15, (100-10-3-30)/2 = 28, so startY is y + 38.
				startY = (maxLines - metrics.baseline - metrics.topPadding - ((lineCount - 1) * lineHeight)) / 2 + (metrics.baseline + y);
			} else if (alignY == 2) {
				// The last line's baseline lands topPadding above the bottom of the box.
				startY = maxLines + y - metrics.topPadding - ((lineCount - 1) * lineHeight);
			} else {
				// Splits the leftover height into lineCount + 1 equal gaps and adds one gap to
				// each step. With the numbers above, 57/4 = 14, so the first baseline is y + 24
				// and the lines are 29 apart; a negative gap is clamped to 0.
				int padding = (maxLines - metrics.baseline - metrics.topPadding - (lineHeight * (lineCount - 1))) / (1 + lineCount);
				if (padding < 0) padding = 0;
				startY = padding + (y + metrics.baseline);
				lineHeight += padding;
			}

			for (int i = 0; i < lineCount; i++) {
				// alignX 1 and 2 measure each line with textWidth and shift it by half or all of
				// the spare width; the last line of a justified block is drawn unstretched.
				if (alignX == 0) appendText(lines[i], x, startY, sprites, baselines, colorSource, colorIndex1, colorIndex2, 1522801503);
				else if (alignX == 1) appendText(lines[i], x + (width - metrics.textWidth(lines[i], 1710279265)) / 2, startY, sprites, baselines, colorSource, colorIndex1, colorIndex2, 1985167681);
				else if (2 == alignX) appendText(lines[i], x + width - metrics.textWidth(lines[i], -760283198), startY, sprites, baselines, colorSource, colorIndex1, colorIndex2, 1845200281);
				else if (lineCount - 1 == i) appendText(lines[i], x, startY, sprites, baselines, colorSource, colorIndex1, colorIndex2, 2147018921);
				else {
					// computeWaveSpacing sets waveSpacing for this line only. It is cleared right
					// after, so the next line starts without extra spacing.
					computeWaveSpacing(lines[i], width, (byte) -88);
					appendText(lines[i], x, startY, sprites, baselines, colorSource, colorIndex1, colorIndex2, 1805619681);
					waveSpacing = 0;
				}
				startY += lineHeight;
			}

			return lineCount;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20473) + ')');
		}
	}

	/**
	 * Moves each character vertically by (int)(5 sin(i/2 + phase/5)), from -5 to 5. With phase 0,
	 * character 3 gets 5 sin(1.5), about 4.99, cut to 4. The line is centered on x, and changing
	 * phase moves the wave along the text.
	 */
	public final void drawWaveText(String str, int x, int y, int color, int shadow, int phase, int dummy) {
		try {
			if (str != null) {
				resetState(color, shadow, (byte) 14);
				int len = str.length();
				int[] offsets = new int[len];
				for (int i = 0; i < len; i++) offsets[i] = (int) (5.0 * Math.sin(i / 2.0 + phase / 5.0));
				renderText(str, x - metrics.textWidth(str, 840724490) / 2, y, null, null, null, offsets, 873938952);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-15110) + ')');
		}
	}

	/**
	 * The same centered wave, but characters move on both axes: x uses i/5 and y uses i/3, so the
	 * two motions drift apart along the string.
	 */
	public final void drawDoubleWaveText(String str, int x, int y, int color, int shadow, int phase, byte dummy) {
		try {
			if (str != null) {
				resetState(color, shadow, (byte) 14);
				int len = str.length();
				int[] xOffsets = new int[len];
				int[] yOffsets = new int[len];
				for (int i = 0; i < len; i++) {
					xOffsets[i] = (int) (5.0 * Math.sin(i / 5.0 + phase / 5.0));
					yOffsets[i] = (int) (5.0 * Math.sin(i / 3.0 + phase / 5.0));
				}
				renderText(str, x - metrics.textWidth(str, -748991968) / 2, y, null, null, xOffsets, yOffsets, 1570757467);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-15115) + ')');
		}
	}

	public final void drawShakeText(String str, int x, int y, int color, int shadow, int phase, int elapsed, byte dummy) {
		try {
			if (str != null) {
				resetState(color, shadow, (byte) 14);
				// The swing shrinks as elapsed grows: 7 pixels at 0, 2 at 40, and none from 56 on,
				// where the amplitude is clamped to 0.
				double amplitude = 7.0 - elapsed / 8.0;
				if (amplitude < 0.0) amplitude = 0.0;
				int len = str.length();
				int[] offsets = new int[len];
				for (int i = 0; i < len; i++) offsets[i] = (int) (amplitude * Math.sin(phase / 1.0 + i / 1.5));
				renderText(str, x - metrics.textWidth(str, -795569792) / 2, y, null, null, null, offsets, 1802136078);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-15120) + ')');
		}
	}

	/**
	 * Draws with a seeded jitter, so the same seed and string give the same result each time. The
	 * seed picks one alpha from 192 to 223, shared by text and shadow. Each character is pushed
	 * right by a running count that grows by one when the low two bits of nextInt are zero, about
	 * a quarter of the time, and the final count is returned as the extra width.
	 */
	public final int drawRandomText(String str, int x, int y, int color, int shadow, Random rand, int seed, SpriteRenderer[] sprites, int[] baselines, int dummy) {
		try {
			if (str == null) return 0;
			rand.setSeed(seed);
			int base = (rand.nextInt() & 0x1f) + 192;
			// A shadow of -1 becomes 0, which has no alpha, so no shadow is drawn.
			resetState(base << 24 | color & 0xffffff, shadow == -1 ? 0 : base << 24 | shadow & 0xffffff, (byte) 14);
			int len = str.length();
			int[] offsets = new int[len];
			int offset = 0;
			for (int i = 0; i < len; i++) {
				offsets[i] = offset;
				if ((rand.nextInt() & 3) == 0) offset++;
			}

			renderText(str, x, y, sprites, baselines, offsets, null, 1335811057);
			return offset;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16294) + ')');
		}
	}

	/**
	 * Starts a draw. Both text colors take the given color, underline, strike and spacing are
	 * switched off, and the shadow is stored twice so a tag can restore it later. A shadow of -1
	 * becomes 0, and because glyph shadows are drawn only when the top 8 bits are nonzero, this
	 * turns shadows off.
	 */
	private final void resetState(int color, int shadowColor, byte dummy) {
		try {
			underlineColor = -1;
			strikeColor = -1;
			baseColor = color;
			currentColor = color;
			waveSpacing = 0;
			waveOffset = 0;
			if (shadowColor == -1) shadowColor = 0;
			defaultColor = shadowColor;
			AbstractTextRenderer.shadowColor = shadowColor;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20585) + ')');
		}
	}

	/**
	 * Applies one style tag to the static state. Prefixes and names come from StringTable, and a
	 * value after a prefix is hex read from a fixed character offset. A parse failure throws
	 * before the assignment and is swallowed, so the field keeps its old value.
	 */
	private final void applyTag(String tag, short dummy) {
		try {
			try {
				// The first check swaps only the low 24 bits and keeps the current alpha:
				// currentColor 0xC0FFFFFF with hex ff0000 gives 0xC0FF0000. Its partner puts back
				// baseColor's RGB.
				if (tag.startsWith(StringTable.instance.getString(20501))) currentColor = currentColor & ~0xffffff | SouthernPartitionScheme.parseRadix(tag.substring(4), 16, (byte) -57) & 0xffffff;
				else if (tag.equals(StringTable.instance.getString(20506))) currentColor = currentColor & ~0xffffff | baseColor & 0xffffff;

				// This second chain runs whatever the first one did. It sets whole colors with
				// alpha taken from the tag, or builds underline, strike and shadow colors from the
				// current alpha plus hex or a fixed RGB (0x800000 for underline, 0 for strike and
				// shadow). Two names switch underline and strike off with -1, one sets the shadow
				// to 0, one restores defaultColor, and the last calls resetState with the draw's
				// starting colors.
				if (tag.startsWith(StringTable.instance.getString(20511))) currentColor = SouthernPartitionScheme.parseRadix(tag.substring(5), 16, (byte) 61);
				else if (tag.equals(StringTable.instance.getString(20517))) currentColor = baseColor;
				else if (tag.startsWith(StringTable.instance.getString(20523))) underlineColor = currentColor & ~0xffffff | SouthernPartitionScheme.parseRadix(tag.substring(4), 16, (byte) -24);
				else if (tag.equals(StringTable.instance.getString(20528))) underlineColor = currentColor & ~0xffffff | 8388608;
				else if (tag.equals(StringTable.instance.getString(20532))) underlineColor = -1;
				else if (tag.startsWith(StringTable.instance.getString(20537))) strikeColor = currentColor & ~0xffffff | SouthernPartitionScheme.parseRadix(tag.substring(2), 16, (byte) -57);
				else if (tag.equals(StringTable.instance.getString(20540))) strikeColor = currentColor & ~0xffffff;
				else if (tag.equals(StringTable.instance.getString(20542))) strikeColor = -1;
				else if (tag.equalsIgnoreCase(StringTable.instance.getString(20545))) shadowColor = 0;
				else if (tag.startsWith(StringTable.instance.getString(20553))) shadowColor = currentColor & ~0xffffff | SouthernPartitionScheme.parseRadix(tag.substring(5), 16, (byte) 67);
				else if (tag.equals(StringTable.instance.getString(20559))) shadowColor = currentColor & ~0xffffff;
				else if (tag.equals(StringTable.instance.getString(20564))) shadowColor = defaultColor;
				else if (tag.equals(StringTable.instance.getString(10384))) resetState(baseColor, defaultColor, (byte) 14);
			} catch (Exception exception) {
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20570) + ')');
		}
	}

	// Spreads the spare width over the spaces outside tags, in 1/256 pixel steps.
	private final void computeWaveSpacing(String str, int targetWidth, byte dummy) {
		try {
			// Counts only spaces outside tags, since tag text is never drawn.
			int spaceCount = 0;
			boolean inTag = false;
			int len = str.length();
			for (int i = 0; i < len; i++) {
				char c = str.charAt(i);
				if (c == '<') inTag = true;
				else if ('>' == c) inTag = false;
				else if (!inTag && c == ' ') spaceCount++;
			}

			// With a target of 200, a measured width of 170 and 3 spaces, (30 << 8) / 3 = 2560, so
			// each space adds 10 pixels. With no spaces waveSpacing is left unchanged, and a line
			// wider than the target gives a negative value, which the draw loops ignore.
			if (spaceCount > 0) waveSpacing = (targetWidth - metrics.textWidth(str, 1926010004) << 8) / spaceCount;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20478) + ')');
		}
	}

	/**
	 * Line buffer filled by splitIntoLines; every wrapped draw overwrites it.
	 */
	static String[] lines;

	/**
	 * Draws one line from x, with y as the baseline, taking its colors from the static state. When
	 * colorSource is non-null, glyphs go through drawGlyph with it and the two indices; otherwise
	 * they go through drawChar.
	 */
	private final void appendText(String text, int x, int y, SpriteRenderer[] sprites, int[] baselines, BlendSource colorSource, int colorIndex1, int colorIndex2, int dummy) {
		try {
			// Glyphs are drawn lineHeight above the given y. The sprite branch adds lineHeight
			// back, so a sprite's bottom sits on the original y.
			y -= metrics.lineHeight;
			int tagStart = -1;
			int lastCharCode = -1;
			int len = text.length();
			for (int i = 0; i < len; i++) {
				// Each character goes through PingThread.toCp1252Byte and is masked to 0..255
				// before any lookup.
				char c = (char) (PingThread.toCp1252Byte(text.charAt(i), 1088430238) & 0xff);
				// After a '<', characters are skipped until a '>' closes the tag. An unclosed tag
				// hides the rest of the line, and a '>' with no open tag is drawn as an ordinary
				// character.
				if ('<' == c) tagStart = i;
				else {
					if (c == '>' && -1 != tagStart) {
						String tag = text.substring(1 + tagStart, i);
						tagStart = -1;
						// An escape name is replaced by one character, which falls through and is
						// drawn like typed text because tagStart is already -1.
						if (tag.equals(StringTable.instance.getString(10332))) c = '<';
						else if (tag.equals(StringTable.instance.getString(10335))) c = '>';
						else if (tag.equals(StringTable.instance.getString(10338))) c = '\u00a0';
						else if (tag.equals(StringTable.instance.getString(10343))) c = '\u00ad';
						else if (tag.equals(StringTable.instance.getString(10347))) c = '\u00d7';
						else if (tag.equals(StringTable.instance.getString(10353))) c = '\u0080';
						else if (tag.equals(StringTable.instance.getString(10358))) c = '\u00a9';
						else if (tag.equals(StringTable.instance.getString(10363))) c = '\u00ae';
						else if (tag.startsWith(StringTable.instance.getString(10367))) {
							// Sprite tag: the text after the 4-character prefix is the sprite index.
							try {
								int idx = ScriptOp2.parseDecimal(tag.substring(4), (short) -9602);
								// A bad index, a null array or an unparsable number throws; the
								// exception is caught below and the tag is skipped.
								SpriteRenderer spr = sprites[idx];
								int sprH = baselines != null ? baselines[idx] : spr.getHeight();
								// A fully opaque current color (alpha 0xFF) draws the sprite one
								// way; any other alpha is passed to drawClipped together with
								// white RGB.
								if ((currentColor & ~0xffffff) == -16777216) spr.drawClipped(x, y + metrics.lineHeight - sprH, 1, 0, 1);
								else spr.drawClipped(x, metrics.lineHeight + y - sprH, 0, currentColor & ~0xffffff | 0xffffff, 1);
								// The sprite moves x on by its size and clears lastCharCode, so no
								// kerning is applied against the next character.
								x += sprites[idx].getSize();
								lastCharCode = -1;
								continue;
							} catch (Exception exception) {
								continue;
							}
						} else {
							applyTag(tag, (short) 2307);
							continue;
						}
					}

					if (tagStart == -1) {
						// Kerning between the previous code and this one is added to x before
						// drawing.
						if (lastCharCode != -1) x += metrics.kernAmount(lastCharCode, c, -1391207992);
						if (' ' != c) {
							if (colorSource == null) {
								// The shadow is drawn first, one pixel right and down, and only
								// when its alpha is nonzero.
								if ((shadowColor & ~0xffffff) != 0) drawChar(c, x + 1, 1 + y, shadowColor, true);
								drawChar(c, x, y, currentColor, false);
							} else {
								if ((shadowColor & ~0xffffff) != 0) drawGlyph(c, x + 1, y + 1, shadowColor, true, colorSource, colorIndex1, colorIndex2);
								drawGlyph(c, x, y, currentColor, false, colorSource, colorIndex1, colorIndex2);
							}
						} else if (waveSpacing > 0) {
							// In a justified line, each space adds waveSpacing to the running
							// fraction; whole pixels go to x and the remainder below 256 stays in
							// waveOffset. At 2645 per space, three spaces add 10 pixels each and
							// leave 85, 170 and then 255.
							waveOffset += waveSpacing;
							x += waveOffset >> 8;
							waveOffset &= 0xff;
						}

						// Underline and strike run the width of each drawn character, spaces
						// included. The underline sits 0.7 lineHeight down from the glyph y, and
						// the strike sits one pixel below the baseline.
						int charWidth = metrics.charWidth(c, 2062861193);
						if (AbstractTextRenderer.underlineColor != -1) raster.fillRect(x, y + (int) (0.7D * metrics.lineHeight), charWidth, AbstractTextRenderer.underlineColor, -1768183212);
						if (strikeColor != -1) raster.fillRect(x, y + metrics.lineHeight + 1, charWidth, strikeColor, -1909269175);
						lastCharCode = c;
						x += charWidth;
					}
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20489) + ')');
		}
	}

	/**
	 * Like drawRandomText, but places the jittered text in a width by height box and can report
	 * where it went. Widths include the jitter total: text 150 wide with an offset of 6 gives 156,
	 * which centered in 200 starts 22 pixels in. A non-null bounds receives left x, top y
	 * (baseline minus metrics.baseline), width, and topPadding + baseline as the height.
	 */
	public final int drawAlignedRandomText(String str, int x, int y, int width, int height, int color, int shadow, int alignX, int alignY, Random rand, int seed, int[] bounds, SpriteRenderer[] sprites, int[] baselines, int dummy) {
		try {
			if (str == null) return 0;
			rand.setSeed(seed);
			int base = (rand.nextInt() & 0x1f) + 192;
			// As in drawRandomText, a shadow of -1 here stays at 0, so no shadow is drawn.
			resetState(base << 24 | color & 0xffffff, shadow == -1 ? 0 : base << 24 | shadow & 0xffffff, (byte) 14);
			int len = str.length();
			int[] offsets = new int[len];
			int offset = 0;
			for (int i = 0; i < len; i++) {
				offsets[i] = offset;
				if ((rand.nextInt() & 3) == 0) offset++;
			}

			int startX = x;
			int startY = metrics.baseline + y;
			int totalWidth = -1;
			// alignY 1 centers the text height in the box, and 2 puts the baseline topPadding
			// above the bottom; any other value keeps the text at the top.
			if (1 == alignY) startY += (height - metrics.baseline - metrics.topPadding) / 2;
			else if (2 == alignY) startY = height + y - metrics.topPadding;

			if (1 == alignX) {
				totalWidth = metrics.textWidth(str, 428489518) + offset;
				startX += (width - totalWidth) / 2;
			} else if (alignX == 2) {
				totalWidth = metrics.textWidth(str, 366396585) + offset;
				startX += width - totalWidth;
			}

			renderText(str, startX, startY, sprites, baselines, offsets, null, 2007858452);
			if (bounds != null) {
				// With left alignment the width is measured only here, when bounds needs it.
				if (-1 == totalWidth) totalWidth = metrics.textWidth(str, -1885906966) + offset;
				bounds[0] = startX;
				bounds[1] = startY - metrics.baseline;
				bounds[2] = totalWidth;
				bounds[3] = metrics.topPadding + metrics.baseline;
			}

			return offset;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(10292) + ')');
		}
	}

	/**
	 * Used instead of drawChar when appendText receives a colorSource; gets it and both color
	 * indices as passed.
	 */
	abstract void drawGlyph(char c, int x, int y, int color, boolean isShadow, BlendSource colorSource, int colorIndex1, int colorIndex2);

	AbstractTextRenderer(RasterContext raster, TextMetrics metrics) {
		this.raster = raster;
		this.metrics = metrics;
	}

	/**
	 * Handles tags and style the same way as appendText, but has no colorSource path and applies
	 * per-item offsets. pos counts drawn characters and sprites, never tag text, so offset arrays
	 * of the string's length, as every caller here builds, have room for each item.
	 */
	private final void renderText(String text, int x, int y, SpriteRenderer[] sprites, int[] baselines, int[] xOffsets, int[] yOffsets, int dummy) {
		try {
			y -= metrics.lineHeight;
			int tagStart = -1;
			int lastCharCode = -1;
			int pos = 0;
			int len = text.length();
			for (int i = 0; i < len; i++) {
				char c = (char) (PingThread.toCp1252Byte(text.charAt(i), 1088430238) & 0xff);
				if (c == '<') tagStart = i;
				else {
					if (c == '>' && -1 != tagStart) {
						String tag = text.substring(1 + tagStart, i);
						tagStart = -1;
						if (tag.equals(StringTable.instance.getString(10332))) c = '<';
						else if (tag.equals(StringTable.instance.getString(10335))) c = '>';
						else if (tag.equals(StringTable.instance.getString(10338))) c = '\u00a0';
						else if (tag.equals(StringTable.instance.getString(10343))) c = '\u00ad';
						else if (tag.equals(StringTable.instance.getString(10347))) c = '\u00d7';
						else if (tag.equals(StringTable.instance.getString(10353))) c = '\u0080';
						else if (tag.equals(StringTable.instance.getString(10358))) c = '\u00a9';
						else if (tag.equals(StringTable.instance.getString(10363))) c = '\u00ae';
						else if (tag.startsWith(StringTable.instance.getString(10367))) {
							try {
								int oX = 0;
								if (xOffsets != null) oX = xOffsets[pos];
								int oY = 0;
								if (yOffsets != null) oY = yOffsets[pos];

								pos++;
								int idx = ScriptOp2.parseDecimal(tag.substring(4), (short) 7054);
								SpriteRenderer spr = sprites[idx];
								int sprH = baselines != null ? baselines[idx] : spr.getHeight();
								// Sprites here are always drawn with the opaque drawClipped form,
								// and their offsets shift only the drawing, not x.
								spr.drawClipped(x + oX, y + metrics.lineHeight - sprH + oY, 1, 0, 1);
								x += sprites[idx].getSize();
								lastCharCode = -1;
								continue;
							} catch (Exception exception) {
								continue;
							}
						} else {
							applyTag(tag, (short) 14447);
							continue;
						}
					}

					if (tagStart == -1) {
						if (-1 != lastCharCode) x += metrics.kernAmount(lastCharCode, c, -1391207992);
						int oX = 0;
						if (xOffsets != null) oX = xOffsets[pos];
						int oY = 0;
						if (yOffsets != null) oY = yOffsets[pos];

						pos++;
						if (c != ' ') {
							// Offsets move only the glyph and its shadow; x, underline and strike
							// follow the unshifted position.
							if ((shadowColor & ~0xffffff) != 0) drawChar(c, 1 + x + oX, oY + (y + 1), shadowColor, true);
							drawChar(c, oX + x, y + oY, currentColor, false);
						} else if (waveSpacing > 0) {
							waveOffset += waveSpacing;
							x += waveOffset >> 8;
							waveOffset &= 0xff;
						}

						int charWidth = metrics.charWidth(c, 901349390);
						if (-1 != AbstractTextRenderer.underlineColor) raster.fillRect(x, (int) (metrics.lineHeight * 0.7D) + y, charWidth, AbstractTextRenderer.underlineColor, -1291304845);
						// Here the strike sits on the baseline itself.
						if (strikeColor != -1) raster.fillRect(x, y + metrics.lineHeight, charWidth, strikeColor, -1265660857);
						lastCharCode = c;
						x += charWidth;
					}
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16405) + ')');
		}
	}

	/**
	 * Draws left-aligned from x, with y as the baseline, through drawChar.
	 */
	public final void drawText(String str, int x, int y, int color, int shadowColor, int dummy) {
		try {
			if (str != null) {
				resetState(color, shadowColor, (byte) 14);
				appendText(str, x, y, null, null, null, 0, 0, 2057160412);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16531) + ')');
		}
	}

	/**
	 * Implemented by subclasses to draw one 0..255 glyph code at x, y; isShadow marks the offset
	 * shadow pass.
	 */
	abstract void drawChar(char c, int x, int y, int color, boolean isShadow);

	/**
	 * Centers on x by starting half the measured width to the left.
	 */
	public final void drawCenteredText(String str, int x, int y, int color, int shadowColor, int dummy) {
		try {
			if (str != null) {
				resetState(color, shadowColor, (byte) 14);
				appendText(str, x - metrics.textWidth(str, 1243151471) / 2, y, null, null, null, 0, 0, 2121400127);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9770) + ')');
		}
	}

	/**
	 * Acts only when pathText is at most 320 characters and LocationResolver.isSpecialWorld holds.
	 * It then resets the session and the ObjectPlacement cache, stores both strings in
	 * ScriptOpcodes5, and sets game state 4. Otherwise nothing changes, and a null pathText throws
	 * and is wrapped.
	 */
	public static final void setDialogMessage(String pathText, String nameText, int dummy) {
		try {
			if (pathText.length() <= 320 && LocationResolver.isSpecialWorld((byte) 115)) {
				Client2.session.reset((byte) 4);
				ObjectPlacement.resetCache(2087182163);
				ScriptOpcodes5.pathText = pathText;
				ScriptOpcodes5.nameText = nameText;
				ActionDispatcher.setGameState(4, 1512716323);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(10292) + ')');
		}
	}

	/**
	 * Forwards type and text to CachedArchive.appendRecord, with the remaining fields fixed.
	 */
	public static final void addGameMessage(int type, String text, byte dummy) {
		try {
			CachedArchive.appendRecord(type, 0, "", "", "", text, -781451735);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9770) + ')');
		}
	}

	/**
	 * Pops two ints, taking the one pushed first as val1, and pushes 1 or 0 from the scope's bind
	 * with the script group, so the stack shrinks by one. useAlternate decides which scope is
	 * asked.
	 */
	static final void executeCompare(ScriptVm vm, int dummy) {
		try {
			vm.intSp -= 2;
			int val1 = vm.intStack[vm.intSp];
			int val2 = vm.intStack[1 + vm.intSp];
			ModelLookup scope;
			if (vm.useAlternate) scope = vm.alternateScope;
			else scope = vm.defaultScope;

			vm.intStack[vm.intSp++] = scope.bind(vm.script.group, val1, val2, 867608709) ? 1 : 0;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(21719) + ')');
		}
	}

	/**
	 * Replaces the top int, an index, with that entry's value from the current frame; a bad index
	 * throws and is wrapped.
	 */
	static final void executeArrayLoad(ScriptVm vm, int dummy) {
		try {
			int idx = vm.intStack[--vm.intSp];
			vm.intStack[vm.intSp++] = vm.frame.entries[idx].value;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(19237) + ')');
		}
	}

	/**
	 * Passes the chosen scope's entry and owner, with the VM, to EngineUtil.updateSceneNode; the
	 * int stack is not touched here.
	 */
	static final void executeInvoke(ScriptVm vm, byte dummy) {
		try {
			ModelLookup scope;
			if (vm.useAlternate) scope = vm.alternateScope;
			else scope = vm.defaultScope;

			EngineUtil.updateSceneNode(scope.entry, scope.owner, false, 2, vm, 2093890134);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13745) + ')');
		}
	}

	/**
	 * Expires id in MiscUtil.cache while holding the cache's monitor, so it cannot interleave with
	 * other code synchronized on the same cache.
	 */
	static final void flushQueue(int id, int dummy) {
		try {
			synchronized (MiscUtil.cache) {
				MiscUtil.cache.expire(id, -1573689525);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20468) + ')');
		}
	}

	/**
	 * Picks the scope the same way as executeInvoke and hands its entry and owner to
	 * MapDefinitions.clearTarget.
	 */
	static final void executeCallback(ScriptVm vm, int dummy) {
		try {
			ModelLookup scope;
			if (vm.useAlternate) scope = vm.alternateScope;
			else scope = vm.defaultScope;

			MapDefinitions.clearTarget(scope.entry, scope.owner, vm, -884844467);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20028) + ')');
		}
	}

	static {
		// The line buffer holds up to 100 split lines.
		lines = new String[100];
	}
}
