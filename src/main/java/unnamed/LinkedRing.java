/*
 * Implements a circular doubly linked list of CacheNode entries around a sentinel head, which is
 * its own next and prev when the list is empty. addLast, removeLast and peekLast work at the
 * head.next end, while addFirst and peekFirst work at the head.prev end. The peek methods also set
 * cursor, which next and previous then advance one node per call until they reach head, return
 * null and clear it. Static helpers splice CacheBase entries through their secondary links and run
 * small script operations.
 */
package unnamed;

public class LinkedRing {
	public CacheNode head = new CacheNode();
	CacheNode cursor;

	public final CacheNode peekFirst(int _ph) {
		try {
			// Starts a backward walk: the returned node's prev becomes the cursor for previous().
			CacheNode node = this.head.prev;
			if (node == this.head) {
				this.cursor = null;
				return null;
			} else {
				this.cursor = node.prev;
				return node;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9338) + ')');
		}
	}

	public final void addLast(CacheNode entry, int _ph) {
		try {
			// A node whose prev is set is unlinked before being rewired; a fresh node with a null
			// prev skips this.
			if (entry.prev != null) {
				entry.unlink(-1460969981);
			}

			entry.prev = this.head;
			entry.next = this.head.next;
			entry.prev.next = entry;
			entry.next.prev = entry;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6549) + ')');
		}
	}

	public final CacheNode previous(byte _ph) {
		try {
			// Requires a prior peekFirst that returned a node; once the walk has ended the cursor
			// is null and the dereference throws, which is wrapped like other failures.
			CacheNode node = this.cursor;
			if (this.head == node) {
				this.cursor = null;
				return null;
			} else {
				this.cursor = node.prev;
				return node;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9332) + ')');
		}
	}

	public final CacheNode peekLast(int _ph) {
		try {
			CacheNode node = this.head.next;
			if (node == this.head) {
				this.cursor = null;
				return null;
			} else {
				this.cursor = node.next;
				return node;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2761) + ')');
		}
	}

	public final void addFirst(CacheNode entry, int _ph) {
		try {
			if (entry.prev != null) {
				entry.unlink(-1460969981);
			}

			entry.prev = this.head.prev;
			entry.next = this.head;
			entry.prev.next = entry;
			entry.next.prev = entry;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(4840) + ')');
		}
	}

	public final CacheNode next(byte _ph) {
		try {
			CacheNode node = this.cursor;
			if (node == this.head) {
				this.cursor = null;
				return null;
			} else {
				this.cursor = node.next;
				return node;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2755) + ')');
		}
	}

	public final boolean isEmpty(byte _ph) {
		try {
			return this.head.next == this.head;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(5305) + ')');
		}
	}

	public final CacheNode removeLast(int _ph) {
		try {
			// Takes from the same end that addLast inserts at, so addLast followed by removeLast
			// returns the node just added.
			CacheNode node = this.head.next;
			if (this.head == node) {
				return null;
			} else {
				node.unlink(-1460969981);
				return node;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(5311) + ')');
		}
	}

	public LinkedRing() {
		this.head.next = this.head;
		this.head.prev = this.head;
	}

	public static final void linkAfter(CacheBase entry, CacheBase after, int _ph) {
		try {
			// entry ends up between after.previous and after in the secondary chain, that is, just
			// before after.
			if (entry.nextSecondary != null) {
				entry.unlinkSecondary(-881477192);
			}

			entry.nextSecondary = after;
			entry.previous = after.previous;
			entry.nextSecondary.previous = entry;
			entry.previous.nextSecondary = entry;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2719) + ')');
		}
	}

	/**
	 * vm.frame is replaced only when ownChannel is present. Otherwise it keeps its old value.
	 */
	static final void pushHasData(ScriptVm vm, byte _ph) {
		try {
			if (ChannelState.ownChannel != null) {
				vm.intStack[vm.intSp++] = 1;
				vm.frame = ChannelState.ownChannel;
			} else {
				vm.intStack[vm.intSp++] = 0;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22848) + ')');
		}
	}

	static final void pushBoolSetting(ScriptVm vm, byte _ph) {
		try {
			boolean value = true;
			// Defaults to true; the stored value is consulted only for a persistent client, and a
			// missing value or any Throwable while reading or casting it keeps the default.
			if (Client2.persistent) {
				try {
					Object stored = ValueStore.store.getValue(-1654113322);
					if (stored != null) {
						value = (Boolean) stored;
					}
				} catch (Throwable throwable) {
				}
			}

			vm.intStack[vm.intSp++] = value ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12837) + ')');
		}
	}

	static final void sendString(ScriptVm vm, byte _ph) {
		try {
			String message = (String) vm.objectStack[--vm.objectSp];
			ViewLayout layout = Transform2.createBuffer(EntityType.messageType, Client2.connection.outputQueue, (byte) 19);
			// The length byte is one more than the string length, for example 4 for "abc", written
			// ahead of the text itself.
			layout.renderer.writeByte(message.length() + 1);
			layout.renderer.writeCString(message, 2140741369);
			Client2.connection.enqueue(layout, (byte) -70);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(15935) + ')');
		}
	}
}
