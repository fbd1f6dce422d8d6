/*
 * A single static int, zero until written.
 */
package unnamed;

/** Y static of the world-map view: its bottom edge. */
public class ViewportY {
	static int minY;
}
