/*
 * Two shared statics, an int mode and a long key counter, both starting at 0.
 */
package unnamed;

/**
 * The camera mode that decides how the view follows the player, the path target or a fixed point.
 */
public class WidgetNode {
	static int state;
	/**
	 * The key given to the next object data that MapLoader2 builds; advanced after each use.
	 */
	static long nextKey;
}
