package unnamed;

/**
 * The camera mode that decides how the view follows the player, the path target or a fixed point.
 */
public class WidgetNode {
	static int state;
}
