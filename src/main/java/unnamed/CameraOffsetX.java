package unnamed;

/** World-map view statics: the centre X the map is drawn around and the X a click on the overview picks. */
public class CameraOffsetX {
	static int centerX;
	static int targetX;
}
