package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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

	/**
	 * The right-click menu (MenuHelper) finds the tile under the cursor as the program does:
	 * setFromAffine(camera), multiplyBy(projection), invert, then the cursor's device point at
	 * depth -1 and +1, divided by w. Screen 640x480 with its centre of view at pixel (400, 300),
	 * focal length 500, near 50, far 5000. Pixel (480, 120) lies on the view ray x = 0.16 z,
	 * y = -0.36 z, which gives (8, -18, 50) on the near plane and (800, -1800, 5000) on the far
	 * plane. The camera turns a quarter about y, (x, y, z) -> (z, y, -x), then adds
	 * (100, 200, 300); back in the world these are (250, -218, -92) and (-4700, -2000, 700).
	 */
	@Test
	public void cursorUnprojectsToTheWorldPointsOnItsRay() {
		AffineMatrix camera = new AffineMatrix();
		camera.rotate(0.0F, 1.0F, 0.0F, (float) (Math.PI / 2));
		camera.translate(100.0F, 200.0F, 300.0F);
		Matrix4 projection = new Matrix4();
		projection.setFrustum(400.0F, 300.0F, 500.0F, 500.0F, 50.0F, 5000.0F, 640.0F, 480.0F);
		Matrix4 matrix = new Matrix4();
		matrix.setFromAffine(camera);
		matrix.multiplyBy(projection);
		matrix.invert();
		float ndcX = 2.0F * 480 / 640 - 1.0F;
		float ndcY = 2.0F * 120 / 480 - 1.0F;
		float[] out = new float[4];
		matrix.transformPoint(ndcX, ndcY, -1.0F, out);
		assertArrayEquals(new float[] {250.0F, -218.0F, -92.0F}, divideByW(out), 0.01F);
		matrix.transformPoint(ndcX, ndcY, 1.0F, out);
		assertArrayEquals(new float[] {-4700.0F, -2000.0F, 700.0F}, divideByW(out), 1.0F);
	}

	/**
	 * The renderers cull against the six planes of their view-projection. With the frustum above,
	 * the screen edges are pixel 0 and 640 across (x = -0.8 z and x = 0.48 z) and pixel 0 and 480
	 * down (y = -0.6 z and y = 0.36 z); depth runs from z = 50 to z = 5000. Each plane is a unit
	 * normal plus offset, positive inside.
	 */
	@Test
	public void frustumPlanesAreTheScreenEdgesAndTheDepthRange() {
		Matrix4 projection = new Matrix4();
		projection.setFrustum(400.0F, 300.0F, 500.0F, 500.0F, 50.0F, 5000.0F, 640.0F, 480.0F);
		float[] plane = new float[4];
		assertArrayEquals(new float[] {0.0F, 0.0F, 1.0F, -50.0F}, projection.getNearPlane(plane), 1e-3F);
		assertArrayEquals(new float[] {0.0F, 0.0F, -1.0F, 5000.0F}, projection.getFarPlane(plane), 0.5F);
		assertArrayEquals(unit(1.0F, 0.0F, 0.8F), projection.getLeftPlane(plane), 1e-5F);
		assertArrayEquals(unit(-1.0F, 0.0F, 0.48F), projection.getBottomPlane(plane), 1e-5F);
		assertArrayEquals(unit(0.0F, 1.0F, 0.6F), projection.getTopPlane(plane), 1e-5F);
		assertArrayEquals(unit(0.0F, -1.0F, 0.36F), projection.getRightPlane(plane), 1e-5F);
		assertEquals(5000.0F, projection.getFar(), 0.5F);
	}

	private static float[] divideByW(float[] p) {
		return new float[] {p[0] / p[3], p[1] / p[3], p[2] / p[3]};
	}

	/** The plane a x + b y + c z >= 0 through the eye, scaled to a unit normal. */
	private static float[] unit(float a, float b, float c) {
		float length = (float) Math.sqrt(a * a + b * b + c * c);
		return new float[] {a / length, b / length, c / length, 0.0F};
	}
}
