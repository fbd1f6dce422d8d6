/*
 * Renders 8 by 8 slices of one seeded PerlinNoise volume and checks that slices a depth apart
 * match exactly while neighbouring slices differ.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/**
 * The GL terrain heightmap is a 16-slice noise volume whose normals are taken from wrapped
 * neighbours, so the noise must repeat after depth slices.
 */
public class PerlinNoiseTest {

	private static float[] slice(PerlinNoise noise, int z) {
		float[] out = new float[64];
		// 8 x 8 texels, 2 cells across x and y, 4 cells over a depth of 8 slices.
		noise.render(z, 8, 8, 8, 0.25F, 0.25F, 0.5F, 1.0F, out, 0);
		return out;
	}

	@Test
	public void sliceZAndSliceZPlusDepthAreEqual() {
		PerlinNoise noise = new PerlinNoise(419684);
		// Slices 1 and 9, and 2 and 10, lie 8 apart, the volume's depth, and must match with zero
		// tolerance.
		assertArrayEquals(slice(noise, 1), slice(noise, 9), 0.0F);
		assertArrayEquals(slice(noise, 2), slice(noise, 10), 0.0F);
		// Adjacent slices must differ, so the equalities above cannot come from a constant output.
		assertFalse(Arrays.equals(slice(noise, 1), slice(noise, 2)));
	}
}
