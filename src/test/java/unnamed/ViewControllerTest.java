/*
 * Checks ViewController.power on 4^4 = 256, 3^4 = 81 and 5^3 = 125, with the short third argument
 * always 0.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The codebook (VectorCodebook.computeCeilRoot) steps its lattice root down while power(root, dimensions) exceeds the entry count: 81 entries in 4 dimensions start at 4 (256) and stop at 3 (81). */
public class ViewControllerTest {

	@Test
	public void integerPowerForTheLatticeRootSearch() {
		assertArrayEquals(new int[] {256, 81, 125},
				new int[] {ViewController.power(4, 4, (short) 0), ViewController.power(3, 4, (short) 0), ViewController.power(5, 3, (short) 0)});
	}
}
