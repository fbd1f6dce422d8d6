package unnamed;

/**
 * The 8x8 zone that the following zone updates apply to: its scene-local base tile's y and its
 * plane (its x is DataTable.scratch).
 */
public class ZoneBase {
	static int zoneY;
	static int plane;
}
