/*
 * Normalizes the name with MapObjectDef.formatText, then scans the first friendCount entries of
 * two parallel friend-name arrays.
 */
package unnamed;

/**
 * Tells whether a name is on the local player's friend list.
 */
public class StringMatcher {
	static int groupId;

	/**
	 * Compares the name, formatted as the friend and ignore lists compare names, with each
	 * friend's name and previous name.
	 */
	static final boolean matches(String name, int dummy) {
		if (name == null) {
			return false;
		}

		String formatted = MapObjectDef.formatText(name, dummy);
		// A name that formats to null matches nothing.
		if (formatted == null) {
			return false;
		}

		for (int index = 0; index < Client2.friendCount; ++index) {
			// Each stored name is formatted again on every call, so two spellings that format
			// alike match.
			if (Client2.friendNames[index] != null && formatted.equals(MapObjectDef.formatText(Client2.friendNames[index], dummy))) {
				return true;
			}

			if (Client2.friendPreviousNames[index] != null && formatted.equals(MapObjectDef.formatText(Client2.friendPreviousNames[index], dummy))) {
				return true;
			}
		}

		return false;
	}
}
