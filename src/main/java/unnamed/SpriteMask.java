/*
 * Builds an 8-bit mask texture from per-row runs: row y sets sizes[y] bytes to -1 starting at
 * column xOffsets[y], and all other bytes stay zero.
 */
package unnamed;

public class SpriteMask extends BlendSource {
	Texture bitmap;

	static final SpriteMask createMask(GLContext renderer, int w, int h, int[] xOffsets,
			int[] sizes) {
		byte[] data = new byte[w * h];
		for (int y = 0; y < h; y++) {
			// A run longer than w - xOffsets[y] continues into the next row.
			int offset = y * w + xOffsets[y];
			for (int x = 0; x < sizes[y]; x++)
				data[offset++] = (byte) -1;
		}
		return new SpriteMask(renderer, w, h, data);
	}

	SpriteMask(GLContext renderer, int w, int h, byte[] data) {
		bitmap = Texture.createTextureWithBytes(renderer, ScriptOpcode.INVOKE_OP,
				Flags.BYTE, w, h, false, data, ScriptOpcode.INVOKE_OP);
		bitmap.setWrapModes(false, false);
	}
}
