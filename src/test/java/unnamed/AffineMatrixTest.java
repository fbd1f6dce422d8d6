package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Interface models and the camera are placed by rotate and translate, and the renderer inverts the
 * camera transform; points are row vectors (p * M + t).
 */
public class AffineMatrixTest {

	@Test
	public void rotationsChainAndTheInverseUndoesThem() {
		AffineMatrix m = new AffineMatrix();
		m.rotate(0.0F, 1.0F, 0.0F, (float) (Math.PI / 2));
		m.translate(10.0F, 20.0F, 30.0F);
		float[] out = new float[3];
		// Right-handed quarter turn about y: (x, y, z) -> (z, y, -x), so (1, 2, 3) -> (3, 2, -1),
		// then + (10, 20, 30).
		m.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {13.0F, 22.0F, 29.0F}, out, 1e-4F);
		// A quarter turn about x applied after: (x, y, z) -> (x, -z, y).
		m.rotate(1.0F, 0.0F, 0.0F, (float) (Math.PI / 2));
		m.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {13.0F, -29.0F, 22.0F}, out, 1e-4F);
		m.invert();
		m.transformPoint(13.0F, -29.0F, 22.0F, out);
		assertArrayEquals(new float[] {1.0F, 2.0F, 3.0F}, out, 1e-4F);
	}
}
