/*
 * Measures and wraps text for one font, using per-character widths, an optional 256 by 256 kerning
 * table, a line height, a baseline and a top padding, all read by the constructor. Text may
 * contain tags in angle brackets. A tag equal to one of several StringTable strings stands for a
 * single character, a tag with the icon prefix adds the width of an entry in the icons array, and
 * any other tag adds no width. wrapText is the shared line breaker behind splitIntoLines,
 * countLines, maxLineWidth, computeY, caretPosition and charIndexAt. Those callers write into the
 * static lines array, so a result is only valid until the next call. The class also holds static
 * helpers that use no font state.
 */
package unnamed;

import java.awt.Point;

public class TextMetrics {

	public int topPadding;
	/**
	 * Indexed [previous][next] by byte value. It is null for fonts without kerning, and the row
	 * and column for the space, 32, stay 0.
	 */
	byte[][] kerning;
	/**
	 * 256 widths stored as bytes; every read masks with 255 so widths reach 255.
	 */
	byte[] widths;
	public int lineHeight;
	/**
	 * Shared scratch output for the wrapping methods. Its 100 slots cap the line count, because
	 * wrapText returns 0 once they fill.
	 */
	static String[] lines = new String[100];
	public int baseline;

	/**
	 * Returns 0 when the font has no kerning. The raw char is used as an index, so next must be
	 * below 256 or the lookup throws.
	 */
	public final int kernAmount(int previous, char next, int dummy) {
		try {
			return this.kerning == null ? 0 : this.kerning[previous][next];
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9210) + ')');
		}
	}

	/**
	 * Sums character widths and kerning for a string, skipping tag text. Null text measures 0.
	 */
	public final int measureWidth(String text, Countable[] icons, int dummy) {
		try {
			if (text == null) {
				return 0;
			} else {
				int tagStart = -1;
				int previousChar = -1;
				int width = 0;
				int length = text.length();

				for (int i = 0; i < length; ++i) {
					char c = text.charAt(i);
					// '<' opens a tag; later characters are skipped until a '>' closes it.
					if (c == 60) {
						tagStart = i;
					} else {
						// A '>' with no open tag falls through and is measured as a plain
						// character.
						if (c == 62 && tagStart != -1) {
							String tag = text.substring(tagStart + 1, i);
							tagStart = -1;
							if (tag.equals(StringTable.instance.getString(10332))) {
								c = 60;
							} else if (tag.equals(StringTable.instance.getString(10335))) {
								c = 62;
							} else if (tag.equals(StringTable.instance.getString(10338))) {
								c = 160;
							} else if (tag.equals(StringTable.instance.getString(10343))) {
								c = 173;
							} else if (tag.equals(StringTable.instance.getString(10347))) {
								c = 215;
							} else if (tag.equals(StringTable.instance.getString(10353))) {
								c = 8364;
							} else if (tag.equals(StringTable.instance.getString(10358))) {
								c = 169;
							} else {
								if (!tag.equals(StringTable.instance.getString(10363))) {
									// Icon tags parse the text after the first four characters as
									// a decimal index into icons. A parse failure or bad index is
									// ignored and adds nothing, and previousChar is reset so no
									// kerning spans the icon.
									if (tag.startsWith(StringTable.instance.getString(10367)) && icons != null) {
										try {
											int iconIndex = ScriptOp2.parseDecimal(tag.substring(4), (short) -2448);
											Countable icon = icons[iconIndex];
											width += icon.getSize();
											previousChar = -1;
										} catch (Exception ex) {
											;
										}
									}
									// Unknown tags, and icon tags when icons is null, add no
									// width.
									continue;
								}

								c = 174;
							}
						}

						// Inside an unclosed tag nothing is counted, so text after a trailing '<'
						// measures 0. A closing '>' reaches here with tagStart already reset, so
						// its replacement character is counted.
						if (-1 == tagStart) {
							// Both literal characters and tag replacements go through
							// toCp1252Byte, and the result is masked to 0 to 255 for the table
							// lookups.
							c = (char) (PingThread.toCp1252Byte(c, 1088430238) & 255);
							width += this.widths[c] & 255;
							if (this.kerning != null && previousChar != -1) {
								width += this.kerning[previousChar][c];
							}

							previousChar = c;
						}
					}
				}

				return width;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10372) + ')');
		}
	}

	public final int charWidth(int c, int dummy) {
		try {
			return this.widths[c] & 255;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10393) + ')');
		}
	}

	/**
	 * Returns text unchanged when it fits. Otherwise it returns the longest prefix that fits
	 * together with the suffix string 20575.
	 */
	public final String trimToWidth(String text, int maxWidth, Countable[] icons, byte dummy) {
		try {
			if (this.measureWidth(text, icons, 1319235613) <= maxWidth) {
				return text;
			} else {
				// Reserves room for the suffix, e.g. maxWidth 50 with a suffix width of 9 leaves a
				// budget of 41.
				maxWidth -= this.measureWidth(StringTable.instance.getString(20575), null, 1319235613);
				int tagStart = -1;
				int previousChar = -1;
				int width = 0;
				int length = text.length();
				String truncated = "";

				for (int i = 0; i < length; ++i) {
					char c = text.charAt(i);
					if (c == 60) {
						tagStart = i;
					} else {
						if (62 == c && tagStart != -1) {
							String tag = text.substring(1 + tagStart, i);
							tagStart = -1;
							if (tag.equals(StringTable.instance.getString(10332))) {
								c = 60;
							} else if (tag.equals(StringTable.instance.getString(10335))) {
								c = 62;
							} else if (tag.equals(StringTable.instance.getString(10338))) {
								c = 160;
							} else if (tag.equals(StringTable.instance.getString(10343))) {
								c = 173;
							} else if (tag.equals(StringTable.instance.getString(10347))) {
								c = 215;
							} else if (tag.equals(StringTable.instance.getString(10353))) {
								c = 8364;
							} else if (tag.equals(StringTable.instance.getString(10358))) {
								c = 169;
							} else {
								if (!tag.equals(StringTable.instance.getString(10363))) {
									if (tag.startsWith(StringTable.instance.getString(10367)) && icons != null) {
										try {
											int iconIndex = ScriptOp2.parseDecimal(tag.substring(4), (short) 4410);
											Countable icon = icons[iconIndex];
											width += icon.getSize();
											previousChar = -1;
											// The icon check has no kerning term against a
											// following character.
											if (width > maxWidth) {
												return truncated + StringTable.instance.getString(20575);
											}

											// truncated always ends after a complete character or
											// tag, never in the middle of a tag.
											truncated = text.substring(0, 1 + i);
										} catch (Exception ex) {
											;
										}
									}
									continue;
								}

								c = 174;
							}
						}

						if (tagStart == -1) {
							c = (char) (PingThread.toCp1252Byte(c, 1088430238) & 255);
							width += this.widths[c] & 255;
							if (this.kerning != null && previousChar != -1) {
								width += this.kerning[previousChar][c];
							}

							previousChar = c;
							// width including the kerning against a following '.'
							int widthWithDot = width;
							if (this.kerning != null) {
								widthWithDot += this.kerning[c][46];
							}

							if (widthWithDot > maxWidth) {
								return truncated + StringTable.instance.getString(20575);
							}

							truncated = text.substring(0, 1 + i);
						}
					}
				}

				// Reached only when no character pushes past the reduced limit.
				return text;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20579) + ')');
		}
	}

	/**
	 * Wraps with dropSpace true, so a space where a line breaks is left out of that line.
	 */
	public final int splitIntoLines(String text, int[] lineWidths, String[] out, Countable[] icons, byte dummy) {
		try {
			return this.wrapText(text, lineWidths, out, icons, true, 116413311);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10378) + ')');
		}
	}

	/**
	 * Breaks text into out and returns the line count. lineWidths gives per-line limits, and its
	 * last entry is reused for every later line. If lineWidths is null, only the break tag 10384
	 * splits lines. Once out fills, 0 is returned instead of a count. With dropSpace false, the
	 * line lengths add up to the text length, which caretPosition and charIndexAt depend on.
	 */
	private final int wrapText(String text, int[] lineWidths, String[] out, Countable[] icons, boolean dropSpace, int dummy) {
		try {
			if (text == null) {
				return 0;
			} else {
				int lineWidth = 0;
				int lineStart = 0;
				int breakIndex = -1;
				int widthAtBreak = 0;
				int breakTrim = 0;
				int tagStart = -1;
				int previousChar = -1;
				int lineCount = 0;
				int length = text.length();

				for (int i = 0; i < length; ++i) {
					// Every character, including '<' and '>', is converted before classifying.
					int code = PingThread.toCp1252Byte(text.charAt(i), 1088430238) & 255;
					int advance = 0;
					if (60 == code) {
						tagStart = i;
					} else {
						int tokenStart;
						if (-1 != tagStart) {
							if (code != 62) {
								continue;
							}

							// If this tag forces a wrap with no break point, the cut falls before
							// the whole tag, not inside it.
							tokenStart = tagStart;
							String tag = text.substring(tagStart + 1, i);
							tagStart = -1;
							// The break tag ends the line just after itself, so the tag text stays
							// at the end of that line, and width and kerning restart.
							if (tag.equals(StringTable.instance.getString(10384))) {
								out[lineCount] = text.substring(lineStart, 1 + i);
								++lineCount;
								if (lineCount >= out.length) {
									return 0;
								}

								lineStart = 1 + i;
								lineWidth = 0;
								breakIndex = -1;
								previousChar = -1;
								continue;
							}

							if (tag.equals(StringTable.instance.getString(10332))) {
								advance += this.charWidth(60, 1793318064);
								if (this.kerning != null && previousChar != -1) {
									advance += this.kerning[previousChar][60];
								}

								previousChar = 60;
							} else if (tag.equals(StringTable.instance.getString(10335))) {
								advance += this.charWidth(62, 2036265548);
								if (this.kerning != null && previousChar != -1) {
									advance += this.kerning[previousChar][62];
								}

								previousChar = 62;
							} else if (tag.equals(StringTable.instance.getString(10338))) {
								advance += this.charWidth(160, 1914153156);
								if (this.kerning != null && -1 != previousChar) {
									advance += this.kerning[previousChar][160];
								}

								previousChar = 160;
							} else if (tag.equals(StringTable.instance.getString(10343))) {
								advance += this.charWidth(173, 1038686003);
								if (this.kerning != null && previousChar != -1) {
									advance += this.kerning[previousChar][173];
								}

								previousChar = 173;
							} else if (tag.equals(StringTable.instance.getString(10347))) {
								advance += this.charWidth(215, 1326596861);
								if (this.kerning != null && -1 != previousChar) {
									advance += this.kerning[previousChar][215];
								}

								previousChar = 215;
							} else if (tag.equals(StringTable.instance.getString(10353))) {
								// This replacement uses index 128 directly for width and kerning.
								advance += this.charWidth(128, 1505492652);
								if (this.kerning != null && -1 != previousChar) {
									advance += this.kerning[previousChar][128];
								}

								previousChar = 128;
							} else if (tag.equals(StringTable.instance.getString(10358))) {
								advance += this.charWidth(169, 1424701879);
								if (this.kerning != null && previousChar != -1) {
									advance += this.kerning[previousChar][169];
								}

								previousChar = 169;
							} else if (tag.equals(StringTable.instance.getString(10363))) {
								advance += this.charWidth(174, 1748502620);
								if (this.kerning != null && -1 != previousChar) {
									advance += this.kerning[previousChar][174];
								}

								previousChar = 174;
							} else if (tag.startsWith(StringTable.instance.getString(10367)) && icons != null) {
								try {
									advance += icons[ScriptOp2.parseDecimal(tag.substring(4), (short) 14575)].getSize();
									previousChar = -1;
								} catch (Exception ex) {
									;
								}
							}

							// -1 keeps a tag from being taken as a space or hyphen break point.
							code = -1;
						} else {
							tokenStart = i;
							advance += this.charWidth(code, 1755594476);
							if (this.kerning != null && previousChar != -1) {
								advance += this.kerning[previousChar][code];
							}

							previousChar = code;
						}

						// Characters and tags with zero advance never trigger a wrap or record a
						// break point.
						if (advance > 0) {
							lineWidth += advance;
							if (lineWidths != null) {
								// A space is recorded before the overflow test, so a space that
								// itself overflows can still be where the line ends.
								if (code == 32) {
									breakIndex = i;
									widthAtBreak = lineWidth;
									breakTrim = dropSpace ? 1 : 0;
								}

								if (lineWidth > lineWidths[lineCount < lineWidths.length ? lineCount : lineWidths.length - 1]) {
									if (breakIndex >= 0) {
										// Cuts at the last break point and carries the width past
										// it to the new line. For limit 50 and 10-wide characters
										// in "ab cde", the space records width 30, and 'e'
										// reaching 60 emits "ab" and leaves 30 for "cde".
										out[lineCount] = text.substring(lineStart, 1 + breakIndex - breakTrim);
										++lineCount;
										if (lineCount >= out.length) {
											return 0;
										}

										lineStart = 1 + breakIndex;
										breakIndex = -1;
										lineWidth -= widthAtBreak;
										previousChar = -1;
									} else {
										// With no break point, the overflowing token starts the
										// new line, and its advance becomes the line width.
										out[lineCount] = text.substring(lineStart, tokenStart);
										++lineCount;
										if (lineCount >= out.length) {
											return 0;
										}

										lineStart = tokenStart;
										breakIndex = -1;
										lineWidth = advance;
										previousChar = -1;
									}
								}

								// A hyphen is recorded after the overflow test with no trim, so it
								// stays at the end of the line it breaks.
								if (45 == code) {
									breakIndex = i;
									widthAtBreak = lineWidth;
									breakTrim = 0;
								}
							}
						}
					}
				}

				// Adds the remaining text as the last line. Empty text, or text that ends exactly
				// at a break, adds no empty line.
				if (text.length() > lineStart) {
					out[lineCount] = text.substring(lineStart, text.length());
					++lineCount;
				}

				return lineCount;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10387) + ')');
		}
	}

	/**
	 * Each wrapped line is measured again on its own, so kerning across a line boundary is left
	 * out. It returns 0 when more than 100 lines fill the scratch array.
	 */
	public final int maxLineWidth(String text, int maxWidth, Countable[] icons, int dummy) {
		try {
			int lineCount = this.splitIntoLines(text, new int[]{maxWidth}, lines, icons, (byte) 91);
			int widest = 0;

			for (int i = 0; i < lineCount; ++i) {
				int width = this.measureWidth(lines[i], icons, 1319235613);
				if (width > widest) {
					widest = width;
				}
			}

			return widest;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10326) + ')');
		}
	}

	/**
	 * A lineSpacing of 0 means lineHeight. For 3 lines with spacing 12, baseline 10 and padding 2,
	 * the result is 2 * 12 + 10 + 2 = 36.
	 */
	public final int computeY(String text, int maxWidth, int lineSpacing, Countable[] icons, int dummy) {
		try {
			if (lineSpacing == 0) {
				lineSpacing = this.lineHeight;
			}

			int lineCount = this.splitIntoLines(text, new int[]{maxWidth}, lines, icons, (byte) 11);
			return (lineCount - 1) * lineSpacing + this.baseline + this.topPadding;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(25376) + ')');
		}
	}

	/**
	 * Wraps with dropSpace false so that adding up line lengths tracks caret indices in text. A
	 * caret at or before 0 gives (0, baseline), and a caret past the end is clamped to the text
	 * length.
	 */
	public final Point caretPosition(String text, int maxWidth, int lineSpacing, int caret, Countable[] icons, int dummy) {
		try {
			if (caret <= 0) {
				return new Point(0, this.baseline);
			} else {
				if (caret > text.length()) {
					caret = text.length();
				}

				if (lineSpacing == 0) {
					lineSpacing = this.lineHeight;
				}

				int lineCount = this.wrapText(text, new int[]{maxWidth}, lines, icons, false, 116413311);
				int offset = 0;

				for (int line = 0; line < lineCount; ++line) {
					String lineText = lines[line];
					int lineLength = lineText.length();
					if (lineLength + offset > caret || lineCount - 1 == line && caret == text.length()) {
						String prefix = text.substring(offset, caret);
						// A prefix ending in string 14124 moves the caret to x 0 on the next line.
						if (prefix.endsWith(StringTable.instance.getString(14124))) {
							prefix = "";
							offset += lineLength;
							++line;
						}

						int x = this.measureWidth(prefix, icons, 1319235613);
						int y = line * lineSpacing + this.baseline;
						return new Point(x, y);
					}

					offset += lineLength;
				}

				// null when no line matched, e.g. when the text wraps to no lines.
				return null;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14129) + ')');
		}
	}

	/**
	 * Maps a point to a character index in text. Out-of-range rows are clamped to the first or
	 * last line, and 0 is returned when wrapping yields no lines.
	 */
	public final int charIndexAt(String text, int maxWidth, int lineSpacing, int x, int y, Countable[] icons, byte dummy) {
		try {
			if (lineSpacing == 0) {
				lineSpacing = this.lineHeight;
			}

			int lineCount = this.wrapText(text, new int[]{maxWidth}, lines, icons, false, 116413311);
			if (lineCount == 0) {
				return 0;
			} else {
				if (y < 0) {
					y = 0;
				}

				int lineIndex = y / lineSpacing;
				if (lineIndex >= lineCount) {
					lineIndex = lineCount - 1;
				}

				String lineText = lines[lineIndex];
				int index = 0;
				int previousWidth = 0;

				int currentWidth;
				// Grows the prefix until its width reaches x, keeping the width of the prefix one
				// character shorter. Each step measures the whole prefix again.
				for (currentWidth = 0; currentWidth < x && index < lineText.length(); currentWidth = this.measureWidth(lineText.substring(0, index), icons, 1319235613)) {
					previousWidth = currentWidth;
					++index;
				}

				// On a line ending in string 14124, a scan that ran to the end steps back four
				// characters.
				if (index == lineText.length() && lineText.endsWith(StringTable.instance.getString(14124))) {
					index -= 4;
				}

				// Rounds to the nearer boundary. With prefix widths 0, 6 and 13 and x 8, the scan
				// stops at index 2, and because 8 - 6 < 13 - 8 the result is index 1.
				if (x - previousWidth < currentWidth - x) {
					--index;
				}

				// Converts the in-line index into a text index by adding earlier line lengths.
				// This matches text only because dropSpace is false.
				for (int i = 0; i < lineIndex; ++i) {
					index += lines[i].length();
				}

				return index;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17310) + ')');
		}
	}

	public final int countLines(String text, int maxWidth, Countable[] icons, int dummy) {
		try {
			return this.splitIntoLines(text, new int[]{maxWidth}, lines, icons, (byte) -64);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21232) + ')');
		}
	}

	/**
	 * Measures without icons, so icon tags add no width.
	 */
	public final int textWidth(String text, int dummy) {
		try {
			return this.measureWidth(text, null, 1319235613);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20483) + ')');
		}
	}

	/**
	 * Parses the font record: a version byte that must be 0, a kerning flag, 256 widths, optional
	 * kerning profiles, then line height, two skipped bytes, baseline and top padding.
	 */
	TextMetrics(byte[] data) {
		PacketBuffer buffer = new PacketBuffer(data);
		int version = buffer.readUnsignedByte();
		if (version != 0)
			throw new RuntimeException("");

		boolean hasKerning = buffer.readUnsignedByte() == 1;
		this.widths = new byte[256];
		buffer.readBytes(this.widths, 0, 256, -953523806);
		if (hasKerning) {
			int[] profileLengths = new int[256];
			int[] profileOffsets = new int[256];

			int i;
			for (i = 0; i < 256; ++i) {
				profileLengths[i] = buffer.readUnsignedByte();
			}

			for (i = 0; i < 256; ++i) {
				profileOffsets[i] = buffer.readUnsignedByte();
			}

			byte[][] leftProfiles = new byte[256][];

			byte acc;
			for (int c = 0; c < 256; ++c) {
				leftProfiles[c] = new byte[profileLengths[c]];
				acc = 0;

				for (int j = 0; j < leftProfiles[c].length; ++j) {
					// Profile bytes are delta-encoded into a wrapping byte sum, e.g. 3, 2, -1
					// gives 3, 5, 4.
					acc += buffer.readByte();
					leftProfiles[c][j] = acc;
				}
			}

			byte[][] rightProfiles = new byte[256][];

			int first;
			for (first = 0; first < 256; ++first) {
				// Right profiles reuse the left profile lengths.
				rightProfiles[first] = new byte[profileLengths[first]];
				acc = 0;

				for (int j = 0; j < rightProfiles[first].length; ++j) {
					acc += buffer.readByte();
					rightProfiles[first][j] = acc;
				}
			}

			this.kerning = new byte[256][256];

			for (first = 0; first < 256; ++first) {
				if (first != 32) {
					for (int second = 0; second < 256; ++second) {
						if (second != 32) {
							this.kerning[first][second] = (byte) StreamBuffer.computeKerning(leftProfiles, rightProfiles, profileOffsets, this.widths, profileLengths, first, second, -2019008168);
						}
					}
				}
			}

			// With kerning, the line height comes from the space character's offset plus its
			// profile length.
			this.lineHeight = profileOffsets[32] + profileLengths[32];
		} else {
			this.lineHeight = buffer.readUnsignedByte();
		}

		buffer.readUnsignedByte();
		buffer.readUnsignedByte();
		this.baseline = buffer.readUnsignedByte();
		this.topPadding = buffer.readUnsignedByte();
	}

	/**
	 * Runs ItemDef.runBenchmark for each variant that stays eligible and picks the best score.
	 * Variant 2 is dropped when sharedBuffer.bufferSize is between 1 and 511, variant 3 is tried
	 * only when ScriptEventNode.tag starts with string 473, and the enabledG, enabledH and
	 * enabledK flags each disable one variant.
	 */
	public static final int pickFontVariant(int dummy) {
		try {
			boolean tryVariant2 = true;
			boolean tryVariant1 = true;
			boolean tryVariant3 = false;
			if (PixelBuffer.sharedBuffer.bufferSize < 512 && PixelBuffer.sharedBuffer.bufferSize != 0) {
				tryVariant2 = false;
			}

			if (ScriptEventNode.tag.startsWith(StringTable.instance.getString(473))) {
				tryVariant3 = true;
			}

			if (ScriptHandlers2.enabledG) {
				tryVariant2 = false;
			}

			if (ScriptHandlers2.enabledH) {
				tryVariant1 = false;
			}

			if (ScriptHandlers2.enabledK) {
				tryVariant3 = false;
			}

			if (!tryVariant2 && !tryVariant1 && !tryVariant3) {
				return QualitySelector.selectQuality(571472892);
			} else {
				int result1 = -1;
				int result2 = -1;
				int result3 = -1;
				if (tryVariant2) {
					try {
						// A benchmark that throws leaves its score at -1.
						result2 = ItemDef.runBenchmark(2, 1000, 280501708);
					} catch (Exception ex) {
						;
					}
				}

				// Variant 3 runs before variant 1 because its check can disable variant 1.
				if (tryVariant3) {
					try {
						result3 = ItemDef.runBenchmark(3, 1000, -2071277019);
						if (IntState.owner2.togglePrimary.getCurrentValue(-491668376) == 3) {
							RendererInfo info = LocDefinition.caches.createBuffer();
							// Keeps the low 48 bits. Only the two listed vendor ids apply a
							// threshold, and any other id leaves variant 1 eligible.
							long encoded = info.encodedValue & 281474976710655L;
							switch (info.vendorId) {
								case 4098:
									tryVariant1 &= encoded >= 60129613779L;
									break;
								case 4318:
									tryVariant1 &= encoded >= 64425238954L;
							}
						}
					} catch (Exception ex) {
						;
					}
				}

				if (tryVariant1) {
					try {
						result1 = ItemDef.runBenchmark(1, 1000, -1485617713);
					} catch (Exception ex) {
						;
					}
				}

				// If no variant is eligible or every benchmark failed, QualitySelector decides.
				if (result2 == -1 && -1 == result1 && -1 == result3) {
					return QualitySelector.selectQuality(571472892);
				} else {
					// Variants 3 and 1 get a 10% bonus, e.g. 1000 becomes 1100. Variant 2 must
					// beat both strictly, and ties between 3 and 1 go to variant 1.
					result3 = (int) ((float) result3 * 1.1F);
					result1 = (int) ((float) result1 * 1.1F);
					if (result2 > result3 && result2 > result1) {
						return ScriptValue.selectTier(result2, -2143732206);
					} else if (result3 > result1) {
						return EntityItem.formatValue(3, result3, -683313294);
					} else {
						return EntityItem.formatValue(1, result1, -1159261404);
					}
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22763) + ')');
		}
	}

	/**
	 * Pops a key and a value, with the value on top, and updates the current scope's parameters. A
	 * value equal to the size of the entry loaded for the key removes the parameter instead of
	 * storing it.
	 */
	static final void invokeFromStack(ScriptVm vm, byte dummy) {
		try {
			ObjectDefinition5 params = (vm.useAlternate ? vm.alternateScope : vm.defaultScope).entry;
			vm.intSp -= 2;
			int key = vm.intStack[vm.intSp];
			int value = vm.intStack[vm.intSp + 1];
			if (value != DateFormatter.stateStore.loadEntry(key, 381661715).size) {
				params.setIntParam(key, value, 1713038115);
			} else {
				params.removeParam(key, 1279288503);
			}

		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22557) + ')');
		}
	}

	/**
	 * Splices node in just before `before`, first unlinking it if it has a predecessor. before
	 * must already be linked, because its prev is dereferenced.
	 */
	public static final void linkBefore(CacheNode node, CacheNode before, byte dummy) {
		try {
			if (node.prev != null) {
				node.unlink(-1460969981);
			}

			node.prev = before.prev;
			node.next = before;
			node.prev.next = node;
			node.next.prev = node;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9210) + ')');
		}
	}

	/**
	 * Pops two strings, the second one on top, and one int flag where 1 means true, then sends
	 * them as a formatted message with an empty third string.
	 */
	static final void callWithStrings(ScriptVm vm, byte dummy) {
		try {
			vm.objectSp -= 2;
			String first = (String) vm.objectStack[vm.objectSp];
			String second = (String) vm.objectStack[vm.objectSp + 1];
			boolean flag = vm.intStack[--vm.intSp] == 1;
			ScriptOpcodes7.sendFormattedMessage(first, second, "", flag, false, (byte) -37);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17725) + ')');
		}
	}


}
