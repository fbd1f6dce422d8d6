/*
 * Checks Matrix4 against hand-worked numbers: matrices built from an AffineMatrix with
 * setFromAffine, products from multiply and multiplyBy, the setFrustum and setPerspective
 * projections, invert, the six frustum planes, setRotationTranslate, isIdentity, transformPoint
 * and transformVector. turnedAndMoved builds the three-turn camera that two cases share, and
 * toWorld and edge carry view-space planes into the world-space planes expected from it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The GL path builds its view-projection as multiply(view, projection), with the view taken from
 * an AffineMatrix.
 */
public class Matrix4Test {

	/**
	 * The right-click menu (MenuHelper) finds the tile under the cursor as the program does:
	 * setFromAffine(camera), multiplyBy(projection), invert, then the cursor's device point at
	 * depth -1 and +1, divided by w. Screen 640x480 with its centre of view at pixel (400, 360),
	 * focal length 500, near 50, far 5000: pixel (480, 120) lies on the view ray x = 0.16 z,
	 * y = -0.48 z, through (8, -24, 50) and (800, -2400, 5000). The camera turns about y by the
	 * angle with cos 0.6, sin 0.8, (x, y, z) -> (0.6x + 0.8z, y, -0.8x + 0.6z), then about x by
	 * the angle with cos 0.8, sin 0.6, (x, y, z) -> (x, 0.8y - 0.6z, 0.6y + 0.8z), then adds
	 * (100, 200, 300); the world point is R^T (v - t), with R the product of the two turns.
	 */
	@Test
	public void cursorUnprojectsToTheWorldPointsOnItsRay() {
		AffineMatrix camera = new AffineMatrix();
		// atan2(sine, cosine) gives the angle whose cosine and sine are the listed fractions, so
		// the expected values can be worked out with exact numbers.
		camera.rotate(0.0F, 1.0F, 0.0F, (float) Math.atan2(0.8, 0.6));
		camera.rotate(1.0F, 0.0F, 0.0F, (float) Math.atan2(0.6, 0.8));
		camera.translate(100.0F, 200.0F, 300.0F);
		Matrix4 projection = new Matrix4();
		// Arguments: centre of view (400, 360), focal lengths 500 and 500, near 50, far 5000,
		// screen 640 by 480; pixel (480, 120) lies at (480 - 400) / 500 = 0.16 and (120 - 360) /
		// 500 = -0.48.
		projection.setFrustum(400.0F, 360.0F, 500.0F, 500.0F, 50.0F, 5000.0F, 640.0F, 480.0F);
		Matrix4 matrix = new Matrix4();
		matrix.setFromAffine(camera);
		matrix.multiplyBy(projection);
		matrix.invert();
		// 2 × 480 / 640 - 1 = 0.5 and 2 × 120 / 480 - 1 = -0.5: device y grows with the row, with
		// no flip.
		float ndcX = 2.0F * 480 / 640 - 1.0F;
		float ndcY = 2.0F * 120 / 480 - 1.0F;
		float[] out = new float[4];
		matrix.transformPoint(ndcX, ndcY, -1.0F, out);
		// The inverse yields homogeneous points whose w is not 1, so divideByW comes before
		// comparing; the far point's coordinates run to thousands, hence a tolerance of 1.0
		// against 0.01 near.
		assertArrayEquals(new float[] {-2.72F, -329.2F, -112.96F}, divideByW(out), 0.01F);
		matrix.transformPoint(ndcX, ndcY, 1.0F, out);
		assertArrayEquals(new float[] {-3836.0F, 740.0F, 3752.0F}, divideByW(out), 1.0F);
	}

	/**
	 * The renderers cull against the six planes of their view-projection (GLContext takes them
	 * from multiply(view, projection)). With the frustum above, the planes in view space are the
	 * screen edges, pixel 0 and 640 across (x = -0.8 z, x = 0.48 z) and pixel 0 and 480 down
	 * (y = -0.72 z, y = 0.24 z), and the depth range z = 50 to 5000, each a unit normal n and
	 * offset d, positive inside. The camera is the one above, turned first about z by the angle
	 * with cos 0.8, sin 0.6, (x, y, z) -> (0.8x - 0.6y, 0.6x + 0.8y, z), so that no entry of its
	 * turn is zero. It maps a world point w to R w + t, so in the world each plane is
	 * (R^T n, n.t + d); R's rows, worked out from the three turns, are (0.48, -0.36, 0.8),
	 * (0.864, 0.352, -0.36) and (-0.152, 0.864, 0.48).
	 */
	@Test
	public void frustumPlanesOfTheViewProjectionBoundWhatTheCameraSees() {
		Matrix4 view = turnedAndMoved();
		Matrix4 projection = new Matrix4();
		projection.setFrustum(400.0F, 360.0F, 500.0F, 500.0F, 50.0F, 5000.0F, 640.0F, 480.0F);
		Matrix4 viewProjection = new Matrix4();
		// multiply(view, projection) gives the same order as multiplyBy above: the view first,
		// then the projection.
		viewProjection.multiply(view, projection);
		float[] plane = new float[4];
		// Near: z - 50 >= 0 inside, so the normal is (0, 0, 1) and the offset -50, both carried to
		// the world by toWorld.
		assertArrayEquals(toWorld(0.0F, 0.0F, 1.0F, -50.0F), viewProjection.getNearPlane(plane), 1e-3F);
		// The far plane's offset, 5000 out, is held to 0.5; its unit normal to 1e-3.
		viewProjection.getFarPlane(plane);
		assertArrayEquals(toWorld(0.0F, 0.0F, -1.0F, 5000.0F), plane, 0.5F);
		assertArrayEquals(Arrays.copyOf(toWorld(0.0F, 0.0F, -1.0F, 5000.0F), 3), Arrays.copyOf(plane, 3), 1e-3F);
		// x = -0.8 z bounds the left, so inside is x + 0.8 z >= 0; right is -x + 0.48 z >= 0, top
		// (row 0) y + 0.72 z >= 0, bottom -y + 0.24 z >= 0, each normalised by edge.
		assertArrayEquals(edge(1.0F, 0.0F, 0.8F), viewProjection.getLeftPlane(plane), 1e-4F);
		assertArrayEquals(edge(-1.0F, 0.0F, 0.48F), viewProjection.getRightPlane(plane), 1e-4F);
		assertArrayEquals(edge(0.0F, 1.0F, 0.72F), viewProjection.getTopPlane(plane), 1e-4F);
		assertArrayEquals(edge(0.0F, -1.0F, 0.24F), viewProjection.getBottomPlane(plane), 1e-4F);
		// The GL model draw loads multiply(model, view) (GLContext.loadModelMatrix) and then
		// turns the model's matrix into the same product in place for its billboards
		// (MeshModel 990: multiplyBy(view)). A model turned about z as the camera is, then about
		// x by the angle with cos 0.6, sin 0.8, (x, y, z) -> (x, 0.6y - 0.8z, 0.8y + 0.6z), then
		// moved by (10, 20, 30), carries (1, 2, 3) to (-0.4, 2.2, 3), (-0.4, -1.08, 3.56) and
		// (9.6, 18.92, 33.56); the camera's R w + t takes that to (124.6448, 202.87264, 330.99648).
		AffineMatrix placed = new AffineMatrix();
		placed.rotate(0.0F, 0.0F, 1.0F, (float) Math.atan2(0.6, 0.8));
		placed.rotate(1.0F, 0.0F, 0.0F, (float) Math.atan2(0.8, 0.6));
		placed.translate(10.0F, 20.0F, 30.0F);
		Matrix4 model = new Matrix4();
		model.setFromAffine(placed);
		Matrix4 modelView = new Matrix4();
		// multiply(model, view) applies the model's placement first, then the camera.
		modelView.multiply(model, view);
		float[] out = new float[4];
		modelView.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {124.6448F, 202.87264F, 330.99648F, 1.0F}, out, 1e-3F);
		// multiplyBy overwrites model with the product, so after this line it no longer holds the
		// placement alone.
		model.multiplyBy(view);
		model.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {124.6448F, 202.87264F, 330.99648F, 1.0F}, out, 1e-3F);
	}

	/**
	 * A rotating interface model is drawn with setPerspective (ComponentView), an orthographic
	 * view that matches the pinhole view at depth zoom: on a 765x503 canvas with the component's
	 * centre at pixel (200, 150), focal lengths 512 across and 640 down and zoom 1024, column c
	 * shows x = (c - 200) * 1024 / 512 and row r shows y = (r - 150) * 1024 / 640. So columns 0
	 * and 765 are x = -400 and 1130, rows 0 and 503 are y = -240 and 564.8, and the model's origin
	 * lands on the component's centre pixel. The software rasterizer reads the far distance back
	 * (SoftwareRaster.setMatrixState, getFar) for its depth fade.
	 */
	@Test
	public void interfaceModelViewCentresTheModelOnItsComponent() {
		Matrix4 projection = new Matrix4();
		// Arguments: component centre (200, 150), focal lengths 512 across and 640 down, near 50,
		// far 3500, canvas 765 by 503, zoom 1024.
		projection.setPerspective(200.0F, 150.0F, 512.0F, 640.0F, 50.0F, 3500.0F, 765.0F, 503.0F, 1024.0F);
		float[] out = new float[4];
		// Only the device x and y, out[0] and out[1], are compared.
		projection.transformPoint(-400.0F, -240.0F, 0.0F, out);
		assertArrayEquals(new float[] {-1.0F, -1.0F}, new float[] {out[0], out[1]}, 1e-5F);
		projection.transformPoint(1130.0F, 564.8F, 0.0F, out);
		assertArrayEquals(new float[] {1.0F, 1.0F}, new float[] {out[0], out[1]}, 1e-5F);
		projection.transformPoint(0.0F, 0.0F, 0.0F, out);
		// The origin lands at 2 × 200 / 765 - 1 ≈ -0.477 and 2 × 150 / 503 - 1 ≈ -0.404, the
		// component's centre in device units.
		assertArrayEquals(new float[] {2.0F * 200 / 765 - 1.0F, 2.0F * 150 / 503 - 1.0F}, new float[] {out[0], out[1]}, 1e-5F);
		assertEquals(3500.0F, projection.getFar(), 0.01F);
	}

	/**
	 * A model's billboard sprite (MeshModel.drawBillboards, 2433) is turned in the screen plane
	 * by its angle, 16384 steps a turn, scaled by its size across and down, and moved to its view
	 * point, on one matrix that every billboard reuses. With sizes 2 and 3, a half turn carries
	 * (1, 1, 0) to (-2, -3, 0), then to (8, 17, 30) (the cosine entries, which a quarter turn
	 * zeroes), and a quarter turn to (-3, 2, 0), then to (7, 22, 30).
	 */
	@Test
	public void billboardTurnsAndScalesInTheScreenPlane() {
		Matrix4 billboard = new Matrix4();
		float[] out = new float[4];
		// Arguments: angle 8192 of 16384, a half turn, sizes 2 and 3, then the move (10, 20, 30);
		// the point comes back with w 1.
		billboard.setRotationTranslate(8192, 2, 3, 10.0F, 20.0F, 30.0F);
		billboard.transformPoint(1.0F, 1.0F, 0.0F, out);
		assertArrayEquals(new float[] {8.0F, 17.0F, 30.0F, 1.0F}, out, 1e-4F);
		// The scale comes before the turn: (1, 1) scaled to (2, 3) and turned a quarter gives (-3,
		// 2), where turning first would give (-2, 3) and so (8, 23, 30). The matrix is reused, so
		// the half turn's -1 cosine entries must be rewritten to zero.
		billboard.setRotationTranslate(4096, 2, 3, 10.0F, 20.0F, 30.0F);
		billboard.transformPoint(1.0F, 1.0F, 0.0F, out);
		assertArrayEquals(new float[] {7.0F, 22.0F, 30.0F, 1.0F}, out, 1e-4F);
	}

	/**
	 * The software model draw (AnimatedModel.render) takes its depth from the projection alone
	 * when the model-view is the identity; a model that is only moved is not.
	 */
	@Test
	public void aMovedModelIsNotTakenForTheIdentity() {
		AffineMatrix placed = new AffineMatrix();
		Matrix4 modelView = new Matrix4();
		// A fresh AffineMatrix converts to the identity.
		modelView.setFromAffine(placed);
		assertTrue(modelView.isIdentity());
		placed.translate(0.0F, 0.0F, 500.0F);
		modelView.setFromAffine(placed);
		// A move of 500 along z alone, with no turn, is enough to fail isIdentity.
		assertFalse(modelView.isIdentity());
		// Its texture pass (AnimatedModel.setTexture) moves vertices with a three-slot array.
		float[] vertex = new float[3];
		// The three-slot array must be filled without a w entry; the move only adds 500 to z, so
		// the result is exact and the tolerance 0.
		modelView.transformPoint(1.0F, 2.0F, 3.0F, vertex);
		assertArrayEquals(new float[] {1.0F, 2.0F, 503.0F}, vertex, 0.0F);
	}

	/**
	 * A particle effector's pull direction (LightingState.updateLight, whose slots 0 and 2
	 * Particle 398 reads) turns with its model's matrix (MeshModel.setSource) but does not move
	 * with it, into a three-slot buffer. The model turns about z (cos 0.8, sin 0.6), then about y
	 * (cos 0.6, sin 0.8), then about x (cos 0.8, sin 0.6), as above, and is moved by
	 * (100, 200, 300): (10, 20, 30) goes to (-4, 22, 30), then (21.6, 22, 21.2), then
	 * (21.6, 17.6 - 12.72, 13.2 + 16.96).
	 */
	@Test
	public void effectorDirectionTurnsWithTheModelButIsNotMoved() {
		Matrix4 matrix = turnedAndMoved();
		float[] light = new float[3];
		// Turned only, (21.6, 4.88, 30.16); transformPoint would also add (100, 200, 300).
		matrix.transformVector(10.0F, 20.0F, 30.0F, light);
		assertArrayEquals(new float[] {21.6F, 4.88F, 30.16F}, light, 1e-3F);
	}

	/** Turns about z (cos 0.8, sin 0.6), then y (cos 0.6, sin 0.8), then x (cos 0.8, sin 0.6); moves by (100, 200, 300). */
	private static Matrix4 turnedAndMoved() {
		AffineMatrix turn = new AffineMatrix();
		turn.rotate(0.0F, 0.0F, 1.0F, (float) Math.atan2(0.6, 0.8));
		turn.rotate(0.0F, 1.0F, 0.0F, (float) Math.atan2(0.8, 0.6));
		turn.rotate(1.0F, 0.0F, 0.0F, (float) Math.atan2(0.6, 0.8));
		turn.translate(100.0F, 200.0F, 300.0F);
		Matrix4 matrix = new Matrix4();
		matrix.setFromAffine(turn);
		return matrix;
	}

	private static float[] divideByW(float[] p) {
		return new float[] {p[0] / p[3], p[1] / p[3], p[2] / p[3]};
	}

	/** The view-space plane a x + b y + c z >= 0 through the eye, as a unit plane in the world. */
	private static float[] edge(float a, float b, float c) {
		// Dividing by the length gives a unit normal, and R is a rotation, so toWorld keeps it
		// unit length.
		float length = (float) Math.sqrt(a * a + b * b + c * c);
		return toWorld(a / length, b / length, c / length, 0.0F);
	}

	private static float[] toWorld(float a, float b, float c, float d) {
		// Each of the first three entries is a column of R, whose rows are (0.48, -0.36, 0.8),
		// (0.864, 0.352, -0.36) and (-0.152, 0.864, 0.48), dotted with n, giving R^T n; the fourth
		// is n · (100, 200, 300) + d, because n · (R w + t) + d >= 0 is (R^T n) · w + n · t + d >=
		// 0.
		return new float[] {
			0.48F * a + 0.864F * b - 0.152F * c,
			-0.36F * a + 0.352F * b + 0.864F * c,
			0.8F * a - 0.36F * b + 0.48F * c,
			100.0F * a + 200.0F * b + 300.0F * c + d,
		};
	}
}
