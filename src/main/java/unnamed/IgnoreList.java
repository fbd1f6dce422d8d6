/*
 * Does a linear scan up to Client2.ignoreCount, formatting the sender and every stored name with
 * MapObjectDef.formatText first, so names that format alike match. A null name, or one that
 * formats to null, is never ignored.
 */
package unnamed;

/**
 * Tells whether a chat sender is on the local player's ignore list.
 */
public class IgnoreList {

	/**
	 * Compares the name, formatted as the friend and ignore lists compare names, with each
	 * ignored name and previous name, as the add ops check the list (ActionDispatcher, PixelBuffer).
	 * Guessed: whether the second array is the previous names or the display names.
	 */
	static final boolean isIgnored(String name, int dummy) {
		if (name == null) {
			return false;
		}

		String formatted = MapObjectDef.formatText(name, dummy);
		if (formatted == null) {
			return false;
		}

		for (int index = 0; index < Client2.ignoreCount; ++index) {
			// Null slots in either array are skipped rather than compared.
			if (Client2.ignoreNames[index] != null && formatted.equals(MapObjectDef.formatText(Client2.ignoreNames[index], dummy))) {
				return true;
			}

			if (Client2.ignorePreviousNames[index] != null && formatted.equals(MapObjectDef.formatText(Client2.ignorePreviousNames[index], dummy))) {
				return true;
			}
		}

		return false;
	}
}
