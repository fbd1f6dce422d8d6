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
		// Half-transparent amber: alpha 0x80 = 128 (the int is negative), red 255, green 192, blue 0.
		color.setArgb(0x80FFC000);
		assertArrayEquals(new float[] {1.0F, 192 / 255.0F, 0.0F, 128 / 255.0F},
				new float[] {color.x, color.y, color.z, color.w}, 1e-6F);
		// Opaque blue 0x40 = 64.
		color.setArgb(0xFF000040);
		assertArrayEquals(new float[] {0.0F, 0.0F, 64 / 255.0F, 1.0F},
				new float[] {color.x, color.y, color.z, color.w}, 1e-6F);
	}
}
