/*
 * Rasterizes each character of a string-table character set with AWT into an alpha sprite, then
 * measures and draws text from those sprites. The constructor renders one glyph per set position
 * through buildGlyph, which stores the sprite and advance at that position. charToIndex maps a
 * char code below 256 to its position. measureWidth sums advances, and drawCentered uses it to
 * centre text and to skip drawing when the text box misses the bounds rectangle.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

public class GlyphFont {

	final int getAscent() {
		return ascent;
	}

	private final void drawText(final RasterContext raster, final String string, final int[] bounds, int posX, final int y, int color, boolean shadow) {
		// A zero colour turns the shadow off. The OR below forces full alpha, so 0x00ff00 draws as
		// 0xff00ff00.
		if (color == 0)
			shadow = false;

		color |= 0xff000000;
		for (int i = 0; i < string.length(); i++) {
			int index = charToIndex[string.charAt(i)];
			// The shadow goes one pixel right and down in opaque black before the glyph, so the
			// glyph paints over it.
			if (shadow)
				glyphs[index].drawClipped(posX + 1, y + 1, 0, -16777216, 1);
			glyphs[index].drawClipped(posX, y, 0, color, 1);
			posX += advances[index];
		}
	}

	final int measureWidth(final String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			// Chars must be below 256 because charToIndex has 256 entries; an empty string
			// measures 0.
			int index = charToIndex[text.charAt(i)];
			width += advances[index];
		}
		return width;
	}

	final void drawCentered(final RasterContext raster, final String text, final int posX, final int y, final int color, final boolean shadow) {
		// Half the width, rounded down: a 41-pixel string at posX 100 starts at 80.
		int width = measureWidth(text) / 2;
		raster.loadPalette(bounds);
		// Draws only if the text box overlaps bounds, read as left, top, right and bottom in slots
		// 0–3. The box reaches ascent above y and lineHeight below it.
		if (posX - width <= bounds[2] && posX + width >= bounds[0] && y - ascent <= bounds[3] && y + lineHeight >= bounds[1]) {
			drawText(raster, text, bounds, posX - width, y, color, shadow);
		}
	}

	private final void buildGlyph(final RasterContext raster, final Font font, final FontMetrics metrics, final char character, final int slot, boolean shadow) {
		int width = metrics.charWidth(character);
		// advance keeps the unwidened width, so the extra column added for some shadowed letters
		// leaves spacing unchanged.
		int advance = width;

		try {
			if (shadow) {
				if (character == '/') {
					shadow = false;
				}
				if (character == 'f' || character == 't' || character == 'w' //
						|| character == 'v' || character == 'k' || character == 'x' || character == 'y' //
						|| character == 'A' || character == 'V' || character == 'W') {
					width++;
				}
			}
		} catch (Exception ex) {

		}

		int maxAscent = metrics.getMaxAscent();
		int span = metrics.getMaxAscent() + metrics.getMaxDescent();
		int lineHeight = metrics.getHeight();

		Image image = RenderSurfaceBase.sharedCanvas.createImage(width, span);
		Graphics g = image.getGraphics();
		g.setColor(Color.black);
		g.fillRect(0, 0, width, span);
		g.setColor(Color.white);
		g.setFont(font);
		g.drawString(character + "", 0, maxAscent);
		if (shadow) {
			g.drawString(character + "", 1, maxAscent);
		}

		int[] pixels = new int[width * span];
		PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, width, span, pixels, 0, width);
		try {
			pixelGrabber.grabPixels();

		} catch (Exception ex) {

		}

		image.flush();

		// Finds the first row holding any non-black pixel. With maxAscent 12 and ink first at row
		// 3, the stored ascent is 9; a blank glyph leaves row 0 and gives maxAscent.
		boolean found = false;
		int ascent = 0;
		for (int row = 0; row < span; row++) {
			for (int col = 0; col < width; col++) {
				if ((pixels[col + row * width] & 16777215) != 0) {
					ascent = row;
					found = true;
					break;
				}
			}
			if (found) {
				break;
			}
		}
		// Black pixels become fully transparent zeros; others keep their grabbed value.
		for (int col = 0; col < pixels.length; col++) {
			if ((pixels[col] & 16777215) == 0) {
				pixels[col] = 0;
			}
		}

		this.ascent = maxAscent - ascent;
		this.lineHeight = lineHeight;
		this.advances[slot] = advance;

		this.glyphs[slot] = raster.createAlphaImage(pixels, 0, width, width, span, -939201391);
	}

	final int getLineSpan() {
		return lineHeight - 1;
	}

	GlyphFont(final RasterContext raster, final int size, boolean bold, final Component component) {
		useFallback = false;
		this.glyphs = new SpriteRenderer[256];
		this.advances = new int[256];
		Font font = new Font(StringTable.instance.getString(20427), bold ? 1 : 0, size);

		FontMetrics metrics = component.getFontMetrics(font);

		// build standard
		for (int index = 0; index < charCount; index++) {
			buildGlyph(raster, font, metrics, StringTable.instance.getString(-15564).charAt(index), index, false);
		}

		// build shadowed
		if (bold && useFallback) {
			useFallback = false;
			font = new Font(StringTable.instance.getString(20427), 0, size);
			metrics = component.getFontMetrics(font);
			for (int index = 0; index < charCount; index++) {
				buildGlyph(raster, font, metrics, StringTable.instance.getString(-15564).charAt(index), index, false);
			}

			if (!useFallback) {
				useFallback = false;
				for (int index = 0; index < charCount; index++) {
					buildGlyph(raster, font, metrics, StringTable.instance.getString(-15564).charAt(index), index, true);
				}
			}
		}
	}

	int[] bounds = new int[4];
	int[] advances;
	boolean useFallback = false;
	int ascent;
	SpriteRenderer[] glyphs;
	int lineHeight;
	static int charCount = StringTable.instance.getString(-15564).length();
	static int[] charToIndex = new int[256];
	static {
		for (int i = 0; i < 256; i++) {
			int index = StringTable.instance.getString(-15564).indexOf(i);
			if (index == -1) {
				// Codes absent from the set fall back to position 74.
				index = 74;
			}
			charToIndex[i] = index;
		}
	}
	static String charSet = StringTable.instance.getString(-15564);
}
