/*
 * Records rotateLocalX's new x for local tile (1, 2) at rotations 0 to 5, with the fourth argument
 * 0, so rotations 4 and 5 must repeat 0 and 1.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** A dynamic region copies each 8 by 8 chunk turned a quarter per rotation step, (x, y) to (y, 7 - x); only the low two bits of the rotation count. */
public class TileRotationXTest {

	@Test
	public void tileOneTwoTurnsToTheNewX() {
		int[] x = new int[6];
		for (int rotation = 0; rotation < 6; rotation++) {
			x[rotation] = TileRotationX.rotateLocalX(1, 2, rotation, 0);
		}
		// (1, 2) -> (2, 6) -> (6, 5) -> (5, 1) -> (1, 2)
		assertArrayEquals(new int[] {1, 2, 6, 5, 1, 2}, x);
	}
}
