/*
 * One static counter; as an int it starts at 0.
 */
package unnamed;

/** World-map countdown: remaining drops by one every 20 frames while the map is drawn. */
public class GameTimer {
	static int remaining;
}
