/*
 * A single static int, zero until written.
 */
package unnamed;

/** X static of the world-map view: its left edge. */
public class ViewportX {
	static int minX;
}
