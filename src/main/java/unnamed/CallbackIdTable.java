package unnamed;

/**
 * The two id tables that TimedResource.invokeCallback searches, defaults first, for the appearance slot an id sets.
 */
public class CallbackIdTable {
	static int[] defaults;
	static int[] ids;
}
