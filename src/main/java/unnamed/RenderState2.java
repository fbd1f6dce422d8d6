package unnamed;

/**
 * Where one model of a scene object was last drawn: the screen ends of its vertical axis, the screen radius around them, and whether it was projected.
 */
public class RenderState2 {
	int startX;
	int startY;
	int endX;
	int endY;
	int padding;
	boolean visible;
}
