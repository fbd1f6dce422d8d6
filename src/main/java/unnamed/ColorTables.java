/*
 * Static holder for two 128 by 128 tables, two 4096-entry lookup arrays and unrelated helpers: a
 * hex formatter, a greatest-common-divisor routine, and handlers that release or detach script and
 * text entries from shared caches. Every helper rethrows a RuntimeException wrapped by ErrorHelper
 * with a label from StringTable.
 */
package unnamed;

import java.awt.Font;

public final class ColorTables {

	static int[] lookupA;
	static int tableSize = 128;
	static int[][] tableA = new int[128][128];
	static int[] lookupB;
	static int cursor;
	static int tableSizeB = 128;
	static int[][] tableB = new int[128][128];
	static int lookupMask = 4095;
	static Font font;
	public static MixerNode soundMixer;

	public static final String toHexString(int value, int dummy) {
		try {
			return StringTable.instance.getString(18585) + Integer.toHexString(value) + StringTable.instance.getString(7363);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18591) + ')');
		}
	}

	static {
		// Static initializers run in source order, so lookupMask is already 4095 here and both
		// arrays get 4096 entries; moved above its declaration, the mask would still read 0.
		lookupB = new int[lookupMask + 1];
		lookupA = new int[lookupMask + 1];
	}

	ColorTables() {
		// Throws on construction, so the class is used only through its static members.
		throw new Error();
	}

	/**
	 * Looks up the entry for the hash and, if present, resets its owner, applies its priority and deactivates it.
	 */
	public static final void releaseEntry(int hash, byte dummy) {
		try {
			ScriptNode2 node = (ScriptNode2) LinkedQueue.table.find((long) hash);
			if (node != null) {
				node.owner.reset((byte) 57);
				ModelData3.apply(node.priority, node.visibleFlag, 1982223094);
				node.unlink(-1460969981);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13617) + ')');
		}
	}

	/**
	 * Passes the active scope's entry to {@link CharInfo#push}.
	 */
	static final void pushSlot(ScriptVm vm, byte dummy) {
		try {
			ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			CharInfo.push(lookup.entry, vm, 378164107);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12771) + ')');
		}
	}

	/**
	 * Uses Euclid's algorithm on remainders. For gcd(12, 18), it swaps to a=18, b=12, then 18 % 12
	 * = 6 and 12 % 6 = 0, and returns 6. A zero argument returns the other one.
	 */
	public static final int gcd(int a, int b, int dummy) {
		try {
			if (b > a) {
				int swap = a;
				a = b;
				b = swap;
			}

			while (b != 0) {
				int remainder = a % b;
				a = b;
				b = remainder;
			}

			return a;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18591) + ')');
		}
	}

	/**
	 * Expires the entry and removes it from the group with its label, recycling the group when the removal reports so.
	 */
	static final void removeNode(TextEntry entry, byte dummy) {
		try {
			// With ScriptState.debugFlag set, nothing is changed.
			if (!ScriptState.debugFlag) {
				entry.unlink(-1460969981);
				--ScriptState.currentDisplay;
				if (!entry.locked) {
					long key = entry.groupKey;
					CountedEntryList group;
					// The chain under the key is walked until a group with the entry's label turns
					// up; if none does, group ends null and nothing is removed.
					for (group = (CountedEntryList) ScriptState.byteCache.find(key); group != null; group = (CountedEntryList) ScriptState.byteCache.findCurrent(-1565779381)) {
						if (group.groupName.equals(entry.label)) {
							break;
						}
					}

					if (group != null && group.removeEntry(entry, -948596623)) {
						Bookmark.recycle(group, -2092429244);
					}
				} else {
					// Locked entries are found by scanning valueList for groups with a matching
					// name, then that group's entries for this very instance.
					for (CountedEntryList group = (CountedEntryList) ScriptState.valueList.advanceCursor(-1184499761); group != null; group = (CountedEntryList) ScriptState.valueList.takeCursor(79001809)) {
						if (group.groupName.equals(entry.label)) {
							boolean found = false;

							for (TextEntry candidate = (TextEntry) group.entries.advanceCursor(-611796752); candidate != null; candidate = (TextEntry) group.entries.takeCursor(241315594)) {
								if (candidate == entry) {
									if (group.removeEntry(entry, -948596623)) {
										Bookmark.recycle(group, -1144026748);
									}

									found = true;
									break;
								}
							}

							// found stops the outer scan; a same-named group without the entry
							// lets the search go on to later groups.
							if (found) {
								break;
							}
						}
					}
				}

			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12123) + ')');
		}
	}
}
