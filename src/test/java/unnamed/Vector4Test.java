/*
 * Checks how Vector4.setArgb unpacks one packed colour.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The GL sprite draw (SpriteRenderer3.onPlace) turns its ARGB draw colour into a shader colour
 * with setArgb: red, green, blue, alpha, each byte / 255.
 */
public class Vector4Test {

	@Test
	public void argbBecomesRedGreenBlueAlphaFractions() {
		Vector4 color = new Vector4();
		// Half-transparent amber: alpha 0x80 = 128 (the int is negative), red 255, green 192, blue 64.
		color.setArgb(0x80FFC040);
		// Alpha, the top byte, comes last in w; 0xFF gives exactly 1.0, and the other fractions
		// are compared within 1e-6.
		assertArrayEquals(new float[] {1.0F, 192 / 255.0F, 64 / 255.0F, 128 / 255.0F},
				new float[] {color.x, color.y, color.z, color.w}, 1e-6F);
	}
}
