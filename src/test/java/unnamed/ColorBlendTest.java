/*
 * Checks two ColorBlend helpers: encodedLength, which sizes one string field of a variable-size
 * packet, and blend, which reads the amount from the top byte of its second argument and the
 * target colour from its low 24 bits.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Variable-size packets count each string as one byte a character plus its closing zero (packet 91: three strings and a flags byte). */
public class ColorBlendTest {

	@Test
	public void aStringFieldIsItsLengthPlusTheTerminator() {
		int size = ColorBlend.encodedLength("player", 0) + ColorBlend.encodedLength("", 0) + ColorBlend.encodedLength("hi", 0) + 1;
		assertEquals(7 + 1 + 3 + 1, size);
	}

	/**
	 * The software ground (TerrainRenderer) fogs each vertex colour by its fade, packed as
	 * (int) (fade * 255) << 24 | fogColor; the top byte is the amount, unsigned, so that a fade past
	 * one half still moves the colour toward the fog.
	 */
	@Test
	public void theTopByteIsTheAmountAndTheRestTheTarget() {
		int color = 0xFF204060;
		int fog = 0xA0C0E0;
		// 255 << 24 is a negative int, yet its amount must act as 255 and land exactly on the fog
		// colour; neither result keeps the source's 0xFF top byte.
		assertArrayEquals(new int[] {0x406080, 0xA0C0E0},
				new int[] {ColorBlend.blend(color, 64 << 24 | fog, 0), ColorBlend.blend(color, 255 << 24 | fog, 0)});
	}
}
