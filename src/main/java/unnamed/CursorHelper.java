package unnamed;

/**
 * The id of the environment that was last loaded into the scene; -1 until the first load succeeds.
 */
public class CursorHelper {
	static int loadedEnvironment = -1;
}
