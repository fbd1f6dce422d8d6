/*
 * The constructor ignores all of its arguments. getPart indexes the shared slot array by the upper
 * 16 bits of an id.
 */
package unnamed;

public class ResourceIndexException extends Exception {
	ResourceIndexException(ResourceIndex pack, int version, int expectedVersion) {
	}

	public static final EntityGroup getPart(int id, byte dummy) {
		try {
			return ModelCache6.sharedSlots[id >> 16];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12223) + ')');
		}
	}
}
