/*
 * Checks AffineMatrix by sending the point (1, 2, 3) and a few others through chains of rotate,
 * translate and setAxisAngle calls and comparing the results with values worked by hand, then
 * checks that setInverse and invert each bring the result back. It also checks load and
 * setFromTransform against a Transform, and the rectangle that setFromAngles produces. Where a
 * matrix is reused on purpose, the test shows that earlier contents are replaced, not added to.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Interface models and the camera are placed by rotate and translate, and the renderer inverts the
 * camera transform; points are row vectors (p * M + t).
 */
public class AffineMatrixTest {

	/**
	 * Each rotate and translate acts after what the matrix already holds, so the order of the
	 * calls is the order in which the point meets them.
	 */
	@Test
	public void rotationsChainAndTheInverseUndoesThem() {
		AffineMatrix m = new AffineMatrix();
		m.rotate(0.0F, 1.0F, 0.0F, (float) (Math.PI / 2));
		m.translate(10.0F, 20.0F, 30.0F);
		// out is shared by every transformPoint call, and each call overwrites all three entries.
		float[] out = new float[3];
		// Right-handed quarter turn about y: (x, y, z) -> (z, y, -x), so (1, 2, 3) -> (3, 2, -1),
		// then + (10, 20, 30).
		m.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {13.0F, 22.0F, 29.0F}, out, 1e-4F);
		// A quarter turn about x applied after: (x, y, z) -> (x, -z, y).
		m.rotate(1.0F, 0.0F, 0.0F, (float) (Math.PI / 2));
		m.transformPoint(1.0F, 2.0F, 3.0F, out);
		// The x turn acts on the already translated (13, 22, 29), so the offset is turned too.
		assertArrayEquals(new float[] {13.0F, -29.0F, 22.0F}, out, 1e-4F);
		// The GL model's texture pass takes the inverse into the renderer's scratch matrix
		// (MeshModel.setTexture: setInverse), a matrix other than the one inverted.
		AffineMatrix inverse = new AffineMatrix();
		inverse.setInverse(m);
		inverse.transformPoint(13.0F, -29.0F, 22.0F, out);
		assertArrayEquals(new float[] {1.0F, 2.0F, 3.0F}, out, 1e-4F);
		// invert works in place, so from here on m is its own inverse and the earlier transform is
		// gone.
		m.invert();
		m.transformPoint(13.0F, -29.0F, 22.0F, out);
		assertArrayEquals(new float[] {1.0F, 2.0F, 3.0F}, out, 1e-4F);
		// An item icon (ItemDef 591-597) turns about z, then y, takes its offset and turns about x
		// last, by angles that no quarter turn stands for: about z by cos 0.8, sin 0.6,
		// (x, y, z) -> (0.8x - 0.6y, 0.6x + 0.8y, z); about y by cos 0.6, sin 0.8,
		// (x, y, z) -> (0.6x + 0.8z, y, -0.8x + 0.6z); about x by cos 0.6, sin 0.8,
		// (x, y, z) -> (x, 0.6y - 0.8z, 0.8y + 0.6z). (1, 2, 3) goes to (-0.4, 2.2, 3),
		// (2.16, 2.2, 2.12), (12.16, 22.2, 32.12) and (12.16, -12.376, 37.032).
		AffineMatrix icon = new AffineMatrix();
		// atan2(0.6, 0.8) is the angle with cosine 0.8 and sine 0.6, so every matrix entry is a
		// short decimal and the expected points can be worked by hand.
		icon.setAxisAngle(0.0F, 0.0F, 1.0F, (float) Math.atan2(0.6, 0.8));
		icon.rotate(0.0F, 1.0F, 0.0F, (float) Math.atan2(0.8, 0.6));
		icon.translate(10.0F, 20.0F, 30.0F);
		icon.rotate(1.0F, 0.0F, 0.0F, (float) Math.atan2(0.8, 0.6));
		icon.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {12.16F, -12.376F, 37.032F}, out, 1e-4F);
		// setInverse overwrites the inverse of m held from before, so one scratch matrix serves
		// both chains.
		inverse.setInverse(icon);
		inverse.transformPoint(12.16F, -12.376F, 37.032F, out);
		assertArrayEquals(new float[] {1.0F, 2.0F, 3.0F}, out, 1e-4F);
		icon.invert();
		icon.transformPoint(12.16F, -12.376F, 37.032F, out);
		assertArrayEquals(new float[] {1.0F, 2.0F, 3.0F}, out, 1e-4F);
		// A centred interface model (ComponentView 654-657) turns about x, y and z, in that order,
		// then takes its offset: with the turns above, (1, 2, 3) goes to (1, -1.2, 3.4),
		// (3.32, -1.2, 1.24), (3.376, 1.032, 1.24) and (13.376, 21.032, 31.24).
		AffineMatrix part = new AffineMatrix();
		part.setAxisAngle(1.0F, 0.0F, 0.0F, (float) Math.atan2(0.8, 0.6));
		part.rotate(0.0F, 1.0F, 0.0F, (float) Math.atan2(0.8, 0.6));
		part.rotate(0.0F, 0.0F, 1.0F, (float) Math.atan2(0.6, 0.8));
		part.translate(10.0F, 20.0F, 30.0F);
		// A turn by 0 (an interface model with no pitch or roll, ComponentView 655-656; an item
		// icon with no turn about y, ItemDef 592) changes nothing.
		part.rotate(0.0F, 1.0F, 0.0F, 0.0F);
		part.rotate(0.0F, 0.0F, 1.0F, 0.0F);
		part.transformPoint(1.0F, 2.0F, 3.0F, out);
		// 1e-4 allows for float rounding across three turns and an offset.
		assertArrayEquals(new float[] {13.376F, 21.032F, 31.24F}, out, 1e-4F);
	}

	/**
	 * Item icons and interface models start their transform on a reused matrix with setAxisAngle
	 * (ItemDef: about z; ComponentView: about z or x), which must drop what the matrix held
	 * before. A right-handed quarter turn about z maps (x, y, z) to (-y, x, z); a third of a turn
	 * about the diagonal (1, 1, 1) carries the x axis to y, y to z and z to x, so (x, y, z) goes to
	 * (z, x, y).
	 */
	@Test
	public void setAxisAngleStartsAFreshRotation() {
		AffineMatrix m = new AffineMatrix();
		// A one-radian turn and an offset fill the matrix with values that the following
		// setAxisAngle must clear; any leftover offset would shift the expected points.
		m.rotate(1.0F, 0.0F, 0.0F, 1.0F);
		m.translate(5.0F, 6.0F, 7.0F);
		float[] out = new float[3];
		m.setAxisAngle(0.0F, 0.0F, 1.0F, (float) (Math.PI / 2));
		m.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {-2.0F, 1.0F, 3.0F}, out, 1e-5F);
		// The diagonal axis is scaled to unit length before it is passed in.
		float axis = (float) (1.0 / Math.sqrt(3.0));
		m.setAxisAngle(axis, axis, axis, (float) (2.0 * Math.PI / 3.0));
		m.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {3.0F, 1.0F, 2.0F}, out, 1e-5F);
	}

	/**
	 * Actors place their models and particle emitters from their Transform (a rotation
	 * quaternion with its scalar in w, as Frame2 and Vector32.rotate hold it, and a position)
	 * through load and setFromTransform. At rest only the position applies; a half turn about z
	 * (quaternion 0, 0, 1, 0) maps (x, y, z) to (-x, -y, z) whichever way it is read.
	 */
	@Test
	public void actorTransformGivesRotationThenPosition() {
		Transform transform = new Transform();
		// The position goes in transform.transform and the quaternion in transform.offset; at rest
		// (1, 2, 3) + (5, 6, 7) gives (6, 8, 10).
		transform.transform.set(5.0F, 6.0F, 7.0F);
		AffineMatrix loaded = new AffineMatrix();
		AffineMatrix copied = new AffineMatrix();
		transform.offset.set(0.0F, 0.0F, 0.0F, 1.0F);
		assertBothPlace(transform, loaded, copied, 6.0F, 8.0F, 10.0F);
		transform.offset.set(0.0F, 0.0F, 1.0F, 0.0F);
		// The half turn gives (-1, -2, 3), and adding (5, 6, 7) gives (4, 4, 10).
		assertBothPlace(transform, loaded, copied, 4.0F, 4.0F, 10.0F);
		// A third of a turn about the diagonal (0.5, 0.5, 0.5, 0.5) turns as setAxisAngle does:
		// (x, y, z) to (z, x, y). A half turn cannot show a sign slip in the off-diagonal terms.
		transform.offset.set(0.5F, 0.5F, 0.5F, 0.5F);
		// (1, 2, 3) turns to (3, 1, 2), and adding (5, 6, 7) gives (8, 7, 9).
		assertBothPlace(transform, loaded, copied, 8.0F, 7.0F, 9.0F);
	}

	/** load and setFromTransform each carry (1, 2, 3) to (x, y, z), over what the matrices held before. */
	private static void assertBothPlace(Transform transform, AffineMatrix loaded, AffineMatrix copied, float x, float y, float z) {
		float[] out = new float[3];
		loaded.load(transform);
		loaded.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {x, y, z}, out, 1e-5F);
		copied.setFromTransform(transform);
		copied.transformPoint(1.0F, 2.0F, 3.0F, out);
		assertArrayEquals(new float[] {x, y, z}, out, 1e-5F);
	}

	/**
	 * setFromAngles maps the unit square onto a 2 * halfWidth by 2 * halfHeight rectangle whose
	 * centre (0.5, 0.5) lands on x, y at every angle. A quarter turn (4096, TrigTables) of a 20 by
	 * 10 rectangle stands it 10 wide and 20 high about the same centre.
	 */
	@Test
	public void setFromAnglesKeepsTheCentreWhenTurned() {
		AffineMatrix m = new AffineMatrix();
		float[] out = new float[3];
		// The arguments are the angle, halfWidth 10, halfHeight 5 and the centre (100, 200, 7);
		// the input z is 0, so every output z is 7.
		m.setFromAngles(0, 10, 5, 100.0F, 200.0F, 7.0F);
		m.transformPoint(0.5F, 0.5F, 0.0F, out);
		assertArrayEquals(new float[] {100.0F, 200.0F, 7.0F}, out, 1e-3F);
		m.setFromAngles(4096, 10, 5, 100.0F, 200.0F, 7.0F);
		m.transformPoint(0.5F, 0.5F, 0.0F, out);
		assertArrayEquals(new float[] {100.0F, 200.0F, 7.0F}, out, 1e-3F);
		// Turned a quarter, corner (0, 0) lands at (100 + 5, 200 - 10), and the opposite corner
		// (1, 1) mirrors it to (95, 210).
		m.transformPoint(0.0F, 0.0F, 0.0F, out);
		assertArrayEquals(new float[] {105.0F, 190.0F, 7.0F}, out, 1e-3F);
		m.transformPoint(1.0F, 1.0F, 0.0F, out);
		assertArrayEquals(new float[] {95.0F, 210.0F, 7.0F}, out, 1e-3F);
	}
}
