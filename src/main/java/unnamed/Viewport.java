package unnamed;

/**
 * The plane that the local player stands on, which the view and path finding read.
 */
public class Viewport {
	static int plane;
}
