package unnamed;

/** Y statics of the view: the scripted camera height and the world-map view's bottom edge. */
public class ViewportY {
	static int cameraY;
	static int minY;
}
