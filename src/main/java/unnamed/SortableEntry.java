/*
 * Pairs a key and a value with a long sortKey and timestamp; ordering reads only sortKey while
 * equality reads only value, so two entries can compare as 0 yet be unequal, or the reverse.
 * Static helpers pop a string into a definition's models, push a component field, and test for
 * word types.
 */
package unnamed;

public final class SortableEntry implements Comparable {
	
	long sortKey;
	Object key;
	long timestamp;
	Object value;
	static int instanceCount;
	
	private final int compareSortKey(SortableEntry that, int i) {
		try {
			if (sortKey < that.sortKey) {
				return -1;
			}
			// Reached only when sortKey is not less, so <= here means equal: 5 against 5 returns
			// 0, while 7 against 5 falls through to 1.
			if (sortKey <= that.sortKey) {
				return 0;
			}
			return 1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(2322) + ')');
		}
	}

	@Override
	public final int compareTo(Object object) {
		try {
			// Comparing against any other type fails in the cast, and that ClassCastException is
			// wrapped below.
			return this.compareSortKey((SortableEntry) object, -1964859807);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(2308) + ')');
		}
	}

	SortableEntry(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public final boolean equals(Object object) {
		try {
			// Any argument that is not a SortableEntry, including null, returns false.
			if (!(object instanceof SortableEntry)) {
				return false;
			}
			// A null value on this entry throws NullPointerException, which is wrapped.
			return value.equals(((SortableEntry) object).value);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(2328) + ')');
		}
	}
	
	static final void popStringInto(ObjectDefinition5 def, EntityGroup group, ScriptVm vm, byte b) {
		try {
			String value = (String) vm.objectStack[--vm.objectSp];
						
			// When readIntArray gives a non-null result, the last character is dropped before
			// formatting, so "abc" becomes "ab".
			if (BoundingBox.readIntArray(value, vm, -209664788) != null) {
				value = value.substring(0, value.length() - 1);
			}
			
			def.models = TextFormatter.format(value, vm, -2046058202);
			def.dirty = true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(17337) + ')');
		}
	}
	
	static final void pushFieldValue(ScriptVm vm, int i) {
		try {
			final int componentHash = vm.intStack[--vm.intSp];
			ContextCache.pushField(ScriptOps6.lookupComponent(componentHash, (byte) 52), ModelCache6.sharedSlots[componentHash >> 16], vm, -1603621953);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(22141) + ')');
		}
	}
	
	public static final boolean isWordType(int val, int i) {
		try {
			if (val != 1 && val != 3
					&& val != 5) {
				return false;
			}
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(2302) + ')');
		}
	}
	
}
