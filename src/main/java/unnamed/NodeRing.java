/*
 * A doubly linked ring of LinkNode with one sentinel head. add and push insert at the tail and
 * head, pop removes from the head, and peekFirst followed by repeated next walks the ring front to
 * back through the shared cursor field.
 */
package unnamed;

/**
 * Circular list of LinkNode around a sentinel head, so LinkNode.unlink takes a node out on its own.
 * cursor holds the node the next forward step returns.
 */
public class NodeRing {

	/**
	 * The sentinel is never returned. Reaching it is how every walk and emptiness test stops.
	 */
	LinkNode head = new LinkNode();
	LinkNode cursor;

	public NodeRing() {
		// An empty ring is the sentinel linked to itself, which is what head.next == head tests.
		head.next = head;
		head.previous = head;
	}

	/**
	 * Appends the node before the sentinel, first detaching it from any list it is in.
	 */
	final void add(LinkNode node, int unused) {
		// A non-null previous means the node is still in a ring. Relinking it without detaching
		// first would leave its old neighbours pointing at it.
		if (node.previous != null) {
			node.unlink(0);
		}

		node.previous = head.previous;
		node.next = head;
		// The node's own links are set first, so its neighbours can then be reached through them
		// and pointed back at it.
		node.previous.next = node;
		node.next.previous = node;
	}

	/**
	 * Inserts the node right after the sentinel, so pop returns it first.
	 */
	final void push(LinkNode node, int unused) {
		if (node.previous != null) {
			node.unlink(0);
		}

		node.previous = head;
		node.next = head.next;
		node.previous.next = node;
		node.next.previous = node;
	}

	/**
	 * Removes and returns the first node, or null when the list is empty.
	 */
	final LinkNode pop(byte unused) {
		LinkNode node = head.next;
		if (node == head) {
			return null;
		}

		node.unlink(0);
		return node;
	}

	/**
	 * Returns the first node, or null when empty, and sets the cursor to its successor.
	 */
	final LinkNode peekFirst(int unused) {
		LinkNode node = head.next;
		if (node == head) {
			cursor = null;
			return null;
		}

		// The cursor is left on the second node, so the next call to next returns it. A walk is
		// peekFirst, then next until it returns null.
		cursor = node.next;
		return node;
	}

	/**
	 * Returns the cursor node and moves the cursor on; null once the sentinel is reached.
	 */
	final LinkNode next(int unused) {
		LinkNode node = cursor;
		// The walk is over once the cursor comes back round to the sentinel. The cursor is set to
		// null so the walk does not go round again.
		if (node == head) {
			cursor = null;
			return null;
		}

		cursor = node.next;
		return node;
	}
}
