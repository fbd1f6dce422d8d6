package unnamed;

public class CountedEntryList extends CacheBase {

	int refCount;
	IntrusiveList entries;
	String groupName;

	/**
	 * Returns true when the entry becomes the head (the list was empty, or it goes in front of the
	 * first entry visited), as removeEntry reports a changed head. refCount grows either way.
	 */
	final boolean addEntry(TextEntry entry, int index) {
		try {
			boolean success = true;
			entry.unlinkSecondary(1827791950);
			TextEntry cursor = (TextEntry)this.entries.advanceCursor(-1933327286);

			while (cursor != null) {
				if(TextAttributes.compareRanks(entry.action, cursor.action, -537262415)) {
					ScriptOps11.linkAfter(entry, cursor, (byte)-70);
					++this.refCount;
					return success;
				}

				cursor = (TextEntry)this.entries.takeCursor(729407080);
				success = false;
			}

			this.entries.addLast(entry, (byte)-34);
			++this.refCount;
			return success;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10950) + ')');
		}
	}

	CountedEntryList(String groupName) {
		this.groupName = groupName;
		this.entries = new IntrusiveList();
	}

	final int getHeadKey(int dummy) {
		try {
			// Returns -1 for an empty list, otherwise the y of the sentinel's previous node.
			return this.entries.sentinel == this.entries.sentinel.previous?-1:((TextEntry)this.entries.sentinel.previous).action;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10943) + ')');
		}
	}

	/**
	 * Returns true when removing the entry changed the head key. When the count reaches zero, the
	 * group is unlinked and kept in stateTable under the entry's duration, where BlendMode2 looks
	 * for it again.
	 */
	final boolean removeEntry(TextEntry entry, int dummy) {
		try {
			int previousHeadKey = this.getHeadKey(-738020906);
			entry.unlinkSecondary(-1148037047);
			--this.refCount;
			if(this.refCount == 0) {
				this.unlink(-1460969981);
				this.unlinkSecondary(-1345021644);
				ScriptState.frameCounter--;
				ScriptState.stateTable.put(this, entry.groupKey);
				return false;
			} else {
				return previousHeadKey == this.getHeadKey(-912976938)?false:true;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12129) + ')');
		}
	}

	static final void pushSourceValue(ScriptVm vm, int dummy) {
		try {
			ModelLookup scope = vm.useAlternate?vm.alternateScope:vm.defaultScope;
			ObjectDefinition5 entry = scope.entry;
			// An itemId of -1 pushes 0 instead of itemCount.
			if(-1 != entry.itemId) {
				vm.intStack[vm.intSp++] = entry.itemCount;
			} else {
				vm.intStack[vm.intSp++] = 0;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8090) + ')');
		}
	}

}
