package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The GL path builds its view-projection as multiply(view, projection), with the view taken from
 * an AffineMatrix and the 2-D overlay projection from setOrtho(0, width, 0, height, -1, 1).
 */
public class Matrix4Test {

	@Test
	public void viewThenOrthoProjectionMapsPixelsToClipSpace() {
		Matrix4 projection = new Matrix4();
		projection.setOrtho(0.0F, 640.0F, 0.0F, 480.0F, -1.0F, 1.0F);
		float[] out = new float[4];
		// x' = 2x / 640 - 1, y' = 2y / 480 - 1, w stays 1.
		projection.transformPoint(0.0F, 0.0F, 0.0F, out);
		assertArrayEquals(new float[] {-1.0F, -1.0F, 0.0F, 1.0F}, out, 1e-6F);
		projection.transformPoint(640.0F, 480.0F, 0.0F, out);
		assertArrayEquals(new float[] {1.0F, 1.0F, 0.0F, 1.0F}, out, 1e-6F);

		AffineMatrix shift = new AffineMatrix();
		shift.translate(320.0F, 0.0F, 0.0F);
		Matrix4 view = new Matrix4();
		view.setFromAffine(shift);
		Matrix4 viewProjection = new Matrix4();
		viewProjection.multiply(view, projection);
		// View first: (0, 240) -> (320, 240) -> the centre (0, 0). The other order would give
		// (-1, 0) + (320, 0) = (319, 0).
		viewProjection.transformPoint(0.0F, 240.0F, 0.0F, out);
		assertArrayEquals(new float[] {0.0F, 0.0F, 0.0F, 1.0F}, out, 1e-6F);
	}
}
