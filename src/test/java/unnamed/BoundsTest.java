/*
 * Probes one Bounds at eight points: two opposite corners, then one unit past each face.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * A particle is released when it is inside the bounds of a model on its tile (Particle); the
 * bounds are the model's extents moved to its position, and a point on a face is inside.
 */
public class BoundsTest {

	@Test
	public void aPointOnAFaceIsInsideAndOneUnitOutIsNot() {
		// A model whose extents stop 20 short of its base.
		Bounds bounds = new Bounds(1000, -200, 3000, 64, -50, 50, -100, -20, -30, 30);
		// From the results, x runs 950 to 1050, y -300 to -220 and z 2970 to 3030, each end
		// included.
		boolean[] inside = {
			bounds.contains(950, -300, 2970), bounds.contains(1050, -220, 3030),
			bounds.contains(949, -250, 3000), bounds.contains(1051, -250, 3000),
			bounds.contains(1000, -301, 3000), bounds.contains(1000, -219, 3000),
			bounds.contains(1000, -250, 2969), bounds.contains(1000, -250, 3031),
		};
		assertArrayEquals(new boolean[] {true, true, false, false, false, false, false, false}, inside);
	}
}
