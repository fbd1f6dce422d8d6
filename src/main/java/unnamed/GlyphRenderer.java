/*
 * Packs 256 glyph sprites into one texture atlas laid out as a 16 by 16 grid of square cells, and
 * builds a vertex batch holding one textured quad per glyph. drawChar then draws one character by
 * pointing the renderer's pipeline stage at that atlas and at the quad for the character. The
 * constructor does all building and uploading, so drawChar relies on texture and vertexBatch
 * already being set. drawChar builds a matrix that maps pixels to clip space from the current
 * target size, so glyph offsets and the pen position are both in pixels.
 */
package unnamed;

import java.nio.ByteBuffer;

public class GlyphRenderer extends AbstractTextRenderer {
	Texture2DSurface	   texture;
	AbstractRenderer2     renderer;
	/**
	 * One quad per glyph, stored in glyph order and written once by the constructor.
	 */
	VertexBatchHandle vertexBatch;

	@Override
	final void drawChar(char c, int x, int y, int colour, boolean shadow) {
		renderer.enter2DState();
		renderer.setBlendMode(1);
		ActorBase actor = renderer.pipelineStage;
		actor.spriteB = texture;
		actor.onPlace(3, colour);
		float samplerWidth = renderer.getTarget(-19985).getWidth();
		float samplerHeight = renderer.getTarget(-4306).getHeight();
		// Scales pixels to clip space: a target 640 wide gives 2/640, so its 640 pixels span the
		// range of 2 from -1 to 1.
		actor.listD.setDiagonal(2.0F / samplerWidth, 2.0F / samplerHeight, 1.0F, 1.0F);
		// Translation slots of the matrix: with width 800, no texel offset and x 400, the pen
		// lands at 400*2/800-1 = 0, the centre.
		actor.listD.values[12] = ((x + renderer.getTexelOffset()) * 2.0F / samplerWidth - 1.0F);
		actor.listD.values[13] = ((y + renderer.getTexelOffset()) * 2.0F / samplerHeight - 1.0F);
		actor.listD.values[14] = -1.0F;
		actor.listF.setIdentity();
		actor.spriteC = vertexBatch;
		// Each glyph owns 4 consecutive vertices in vertexBatch, so character c starts at vertex
		// c*4.
		actor.counter = c * 4;
		actor.attachment = renderer.layoutND;
		actor.onStep();
	}

	@Override
	final void drawGlyph(char c, int x, int y, int colour,
						 boolean shadow, BlendSource camera, int extraX, int extraY) {
	}

	GlyphRenderer(AbstractRenderer2 config, TextMetrics metrics,
				  Sprite[] glyphs, boolean monochrome) {
		super(config, metrics);
		renderer = config;
		// Each atlas cell is a square as large as the widest or tallest glyph, so every glyph fits
		// in its cell; glyphs must hold at least 256 entries.
		int maxSize = 0;
		for (int index = 0; index < 256; index++) {
			Sprite glyph = glyphs[index];
			if (glyph.height > maxSize)
				maxSize = glyph.height;
			if(glyph.width > maxSize)
				maxSize = glyph.width;
		}
		// 16 cells per side: maxSize 12 gives a 192 by 192 atlas, and glyph 65 sits at column 1,
		// row 4, which is pixel (12, 48).
		int size = maxSize * 16;
		if (monochrome) {
			byte[] sprite = new byte[size * size];
			for (int value = 0; value < 256; value++) {
				Sprite char_data = glyphs[value];
				int char_height = char_data.height;
				int char_width = char_data.width;
				int char_x = (value % 16 * maxSize);
				int char_y = (value / 16 * maxSize);
				int pos = char_x + (char_y * size);
				int offset = 0;
				// Without alpha, any non-zero palette index becomes fully opaque 255 and index 0
				// stays transparent; with alpha, the mask is copied as it is.
				if (char_data.alpha == null) {
					byte[] pixels = char_data.pixels;
					for (int y = 0; y < char_height; y++) {
						for (int x = 0; x < char_width; x++) {
							sprite[pos++] = (pixels[offset++] == 0 ? (byte) 0 : (byte)255);
						}
						// Jumps from the end of this glyph row to the start of the next row in the
						// same cell.
						pos += (size - char_width);
					}
				} else {
					byte[] pixels = char_data.alpha;
					for (int y = 0; y < char_height; y++) {
						for (int x = 0; x < char_width; x++) {
							sprite[pos++] = pixels[offset++];
						}
						pos += (size - char_width);
					}
				}
			}
			// When single-byte textures are unsupported, the coverage goes into the alpha byte of
			// a black ARGB texture; shifting by 24 drops the byte's sign bits, so 255 stays alpha
			// 0xFF.
			if (!config.isFormatSupported(ScriptOpcode.INVOKE_OP, Flags.BYTE)) {
				int[] argb = new int[sprite.length];
				for (int index = 0; index < sprite.length; index++) {
					int value = sprite[index];
					argb[index] = value << 24;
				}
				texture = config.createArgbTexture(size, size, false, argb);
			} else
				texture = config.createByteTexture(ScriptOpcode.INVOKE_OP,
						size, size, false, sprite);
		} else {
			int[] pixels = new int[size * size];
			for (int index = 0; index < 256; index++) {
				Sprite char_data = glyphs[index];
				int[] rgb = char_data.palette;
				byte[] alpha = char_data.alpha;
				byte[] sprites = char_data.pixels;
				int char_height = char_data.height;
				int char_width = char_data.width;
				int char_x = index % 16 * maxSize;
				int char_y = index / 16 * maxSize;
				int pos = char_x + (char_y * size);
				int offset = 0;
				// Per-pixel alpha fills the top byte, and the palette colour, looked up with the
				// index read unsigned, fills the low 24 bits.
				if (alpha != null) {
					for (int y = 0; y < char_height; y++) {
						for (int x = 0; x < char_width; x++) {
							pixels[pos++] = (alpha[offset] << 24 | rgb[sprites[offset] & 0xFF]);
							offset++;
						}
						pos += (size - char_width);
					}
				} else {
					for (int y = 0; y < char_height; y++) {
						for (int x = 0; x < char_width; x++) {
							int value;
							// Index 0 is skipped, which leaves the zero-filled pixel fully
							// transparent.
							if ((value = sprites[offset++]) != 0)
								pixels[pos++] = (0xFF000000 | rgb[value & 0xFF]);
							else
								pos++;
						}
						pos += (size - char_width);
					}
				}
			}
			texture = config.createArgbTexture(size, size, false, pixels);
		}
		texture.bind(Holder.defaultInstance);
		vertexBatch = config.createVertexBuffer(false);
		// 20480 bytes at a stride of 20: 256 glyphs times 4 vertices times 5 floats (x, y, z, u,
		// v) of 4 bytes each.
		vertexBatch.allocate(20480, 20);

		ByteBuffer buffer = renderer.vertexBuffer;
		// Clearing the shared scratch buffer makes position() after the loop equal to the number
		// of bytes written.
		buffer.clear();

		// Converts atlas pixel positions to texture coordinates using the surface's own scale for
		// this size.
		float scaleA = texture.scaleU(size) / size;
		float scaleB = texture.scaleV(size) / size;
		for (int index = 0; index < 256; index++) {
			Sprite glyph = glyphs[index];
			int height = glyph.height;
			int width = glyph.width;
			int y = glyph.offsetTop;
			int x = glyph.offsetLeft;
			float char_x = index % 16 * maxSize;
			float char_y = index / 16 * maxSize;
			float pos_left = char_x * scaleA;
			float pos_top = char_y * scaleB;
			float pos_right = (char_x + width) * scaleA;
			float pos_bottom = (char_y + height) * scaleB;
			// Vertices go top-left, bottom-left, bottom-right, top-right, placed at the glyph's
			// offsets from the pen position.
			buffer.putFloat(x);
			buffer.putFloat(y);
			buffer.putFloat(0);
			buffer.putFloat(pos_left);
			buffer.putFloat(pos_top);
			buffer.putFloat(x);
			buffer.putFloat(y + height);
			buffer.putFloat(0);
			buffer.putFloat(pos_left);
			buffer.putFloat(pos_bottom);
			buffer.putFloat(x + width);
			buffer.putFloat(y + height);
			buffer.putFloat(0);
			buffer.putFloat(pos_right);
			buffer.putFloat(pos_bottom);
			buffer.putFloat(x + width);
			buffer.putFloat(y);
			buffer.putFloat(0);
			buffer.putFloat(pos_right);
			buffer.putFloat(pos_top);
		}

		vertexBatch.upload(0, buffer.position(), renderer.bufferAddress);
		config.invalidate(12);
	}
}
