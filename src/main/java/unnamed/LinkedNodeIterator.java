/*
 * Walks a `NodeRing2`, a circular list whose `head` acts as a sentinel that is never returned as
 * data. `nextNode` points at the node the next call will return, and `lastNode` remembers the node
 * just returned so that `remove` can unlink it. A sequence typically calls the constructor or
 * `resetIterator`, then repeats `hasNext` and `next`, with an optional `remove` after each `next`.
 * The static `pushTileCoords` and `pushPaletteValue` are script-VM handlers that share nothing
 * with the iterator.
 */
package unnamed;

import java.util.Iterator;

public class LinkedNodeIterator implements Iterator {

	NodeRing2 sourceList;
	CacheNode nextNode;
	CacheNode lastNode = null;
	static int iteratorCount = 0;

	/**
	 * Lets one iterator be reused on another list without allocating a new one.
	 */
	public final void resetIterator(NodeRing2 list, int dummy) {
		try {
			this.sourceList = list;
			this.nextNode = this.sourceList.head.next;
			this.lastNode = null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17760) + ')');
		}
	}

	private final void resetToHead(int dummy) {
		try {
			this.nextNode = this.sourceList.head.next;
			this.lastNode = null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17754) + ')');
		}
	}

	/**
	 * Rewinds to the front, so this returns the list's first node, or null when the list holds
	 * only `head`.
	 */
	public final CacheNode takeNextNode(int dummy) {
		try {
			this.resetToHead(1114782715);
			return (CacheNode) this.next();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17748) + ')');
		}
	}

	@Override
	public final boolean hasNext() {
		try {
			// The walk ends when it comes back around to the sentinel.
			return this.nextNode != this.sourceList.head;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(333) + ')');
		}
	}

	@Override
	public final void remove() {
		try {
			// A node must have been returned by `next` since the last removal. Without one, the
			// call throws `IllegalStateException`.
			if (this.lastNode == null) {
				throw new IllegalStateException();
			} else {
				// `nextNode` was already moved past this node, so unlinking it does not break the
				// walk.
				this.lastNode.unlink(-1460969981);
				this.lastNode = null;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(313) + ')');
		}
	}

	public LinkedNodeIterator(NodeRing2 list) {
		this.sourceList = list;
		this.nextNode = this.sourceList.head.next;
		this.lastNode = null;
	}

	@Override
	public final Object next() {
		try {
			CacheNode node = this.nextNode;
			// Reaching the sentinel returns null instead of throwing, and it also sets `lastNode`
			// to null so that a following `remove` fails.
			if (this.sourceList.head == node) {
				node = null;
				this.nextNode = null;
			} else {
				this.nextNode = node.next;
			}

			this.lastNode = node;
			return node;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(324) + ')');
		}
	}

	static final void pushTileCoords(ScriptVm vm, int dummy) {
		try {
			vm.intSp -= 1;
			// Pops one index and pushes two values, so the stack grows by one.
			int index = vm.intStack[vm.intSp];
			if (DebugFlags.enabled) {
				Offset[] modes = ScriptHelpers4.getFilteredDisplayModes((byte) 18);
				vm.intStack[vm.intSp++] = modes[index].x;
				vm.intStack[vm.intSp++] = modes[index].z;
			} else {
				// With the flag off, the coordinates are always pushed as (0, 0), and the index is
				// not used.
				vm.intStack[vm.intSp++] = 0;
				vm.intStack[vm.intSp++] = 0;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8203) + ')');
		}
	}

	static final void pushPaletteValue(ScriptVm vm, int dummy) {
		try {
			// The operand is read from `constantPool` at the current `pc`, and `pc` is not moved
			// here.
			vm.intStack[vm.intSp++] = ArrayTable.values[vm.constantPool[vm.pc]];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16738) + ')');
		}
	}
}
