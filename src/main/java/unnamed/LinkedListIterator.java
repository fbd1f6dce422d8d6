/*
 * Walks an IntrusiveList backward from the sentinel's previous node along previous links, stopping
 * at the sentinel; remove unlinks the node last returned. The class also holds two static
 * routines: a reset of script-state caches and counters, and a script op running String.indexOf on
 * the VM stacks.
 */
package unnamed;

import java.util.Iterator;

public class LinkedListIterator implements Iterator {

	private final void rewind(final int unused) {
		try {
			cursor = list.sentinel.previous;
			last = null;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16434) + ')');
		}
	}

	public final CacheBase nextNode(final short unused) {
		try {
			// Resets the cursor first, so this returns the node at sentinel.previous, or null when
			// that is the sentinel itself.
			rewind(2013094835);
			return (CacheBase) next();
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16440) + ')');
		}
	}

	@Override
	public final Object next() {
		try {
			CacheBase node = cursor;
			// Exhaustion returns null rather than throwing NoSuchElementException.
			if (list.sentinel == node) {
				node = null;
				cursor = null;
			} else {
				cursor = node.previous;
			}
			last = node;
			return node;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(255) + ')');
		}
	}

	public LinkedListIterator(final IntrusiveList list) {
		this.list = list;
		cursor = this.list.sentinel.previous;
		last = null;
	}

	@Override
	public final void remove() {
		try {
			if (last == null) {
				throw new IllegalStateException();
			}

			// The cursor has already moved past last, so unlinking it leaves the walk intact. A
			// second remove without a next call throws.
			last.unlinkSecondary(-404609448);
			last = null;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(237) + ')');
		}
	}

	public static final void resetCaches(final int unused) {
		try {
			for (CountedEntryList chain = (CountedEntryList) ScriptState.valueList.advanceCursor(1694693115); chain != null; chain = (CountedEntryList) ScriptState.valueList.takeCursor(283371396)) {
				// Only chains with refCount above 1 are saved. Each is put into stateTable under
				// the groupKey of its entries' sentinel.previous node, then its entries are
				// cleared.
				if (chain.refCount > 1) {
					chain.refCount = 0;
					ScriptState.stateTable.put(chain, ((TextEntry) chain.entries.sentinel.previous).groupKey);
					chain.entries.clear(2069073381);
				}
			}
			ScriptState.frameCounter = 0;
			ScriptState.currentDisplay = 0;
			ScriptState.primaryList.clear((byte) 1);
			ScriptState.byteCache.clear((byte) -2);
			ScriptState.valueList.clear(-330141284);
			ScriptState.debugFlag = false;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23830) + ')');
		}
	}

	@Override
	public final boolean hasNext() {
		try {
			return list.sentinel != cursor ? true : false;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(264) + ')');
		}
	}

	static final void opStringIndexOf(final ScriptVm vm, final int unused) {
		try {
			String source = (String) vm.objectStack[--vm.objectSp];
			// The char code lies below the start index on the stack. For source "abc", chr 99 and
			// from 0 the pushed result is 2, or -1 when the char is absent.
			vm.intSp -= 2;
			int chr = vm.intStack[vm.intSp];
			int from = vm.intStack[vm.intSp + 1];
			int index = source.indexOf(chr, from);
			vm.intStack[vm.intSp++] = index;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11668) + ')');
		}
	}

	CacheBase cursor;
	CacheBase last;
	IntrusiveList list;
	public static SpriteCache linkCache;
}
