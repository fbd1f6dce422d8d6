package unnamed;

/** X statics of the view: the scripted camera X relative to the scene base and the world-map view's left edge. */
public class ViewportX {
	static int cameraX;
	static int minX;
}
