/*
 * Three static x values, plus register and recycle, which keep ScriptState.valueList ordered by
 * group head key.
 */
package unnamed;

/**
 * Camera focus x values (currentX steps toward Client2.cameraX; worldX and target are the look-at x),
 * and the filing of the right-click menu's groups into ScriptState.valueList.
 */
public class Bookmark {
	static int currentX;
	static int worldX;
	static int target;

	/**
	 * Files a menu group into ScriptState.valueList, whose walk gives the grouped menu's rows from
	 * the top. The group goes in front of the first group whose head entry it ranks with or above
	 * (TextAttributes.compareRanks on the head keys, as CountedEntryList.addEntry files entries),
	 * otherwise last. A group that is already in the list is taken out first, so it is placed again.
	 */
	static final void register(CountedEntryList list, int dummy) {
		// Unlinking first stops the cursor walk from meeting the group itself and keeps it from
		// being linked twice.
		list.unlinkSecondary(dummy);
		int headKey = list.getHeadKey(dummy);
		CountedEntryList cursor = (CountedEntryList) ScriptState.valueList.advanceCursor(dummy);

		while (cursor != null) {
			// A true result means the new head ranks with or above the cursor's head, so among
			// equal ranks the group placed most recently comes first.
			if (TextAttributes.compareRanks(headKey, cursor.getHeadKey(dummy), dummy)) {
				ScriptOps11.linkAfter(list, cursor, (byte) dummy);
				return;
			}

			cursor = (CountedEntryList) ScriptState.valueList.takeCursor(dummy);
		}

		// Reached when the list is empty or every group in it ranks above the new one.
		ScriptState.valueList.addLast(list, (byte) dummy);
	}

	/**
	 * Places a group again after removing an entry changed its head key, so valueList stays in the
	 * order register gives it.
	 */
	static final void recycle(CountedEntryList group, int dummy) {
		register(group, dummy);
	}
}
