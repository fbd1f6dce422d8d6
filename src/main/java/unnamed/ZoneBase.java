package unnamed;

/**
 * The 8x8 zone that the following zone updates apply to: its scene-local base tile and plane.
 */
public class ZoneBase {
	static int zoneX;
	static int zoneY;
	static int plane;
}
