package unnamed;

/** World-map view static: the X a click on the overview picks. */
public class CameraOffsetX {
	static int targetX;
}
