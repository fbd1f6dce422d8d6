/*
 * Keeps values under long keys in a size-bounded cache. A hash table serves lookups, and an
 * intrusive list keeps entries in recency order with its head evicted first. Each entry charges
 * its size against freeSpace; put evicts from the head until the new size fits, and every removal
 * path credits the size back. Entries left unused across enough expire calls are swapped for soft
 * nodes whose value may later read as null. A hit on a soft node turns it back into a strong
 * entry, and entries whose value is gone are dropped when met. Static helpers for the script VM
 * and lookup tables sit alongside.
 */
package unnamed;

public final class NodeCache {

	NodeHashTable2 table;
	IntrusiveList list;
	int freeSpace;
	/**
	 * Upper bound on the total of entry sizes; a single put larger than this throws.
	 */
	int capacity;

	public NodeCache(int capacity) {
		this(capacity, capacity);
	}

	/**
	 * n caps the bucket count. Starting at 1, the count doubles while twice it is still below
	 * capacity and it is below n. So capacity 100 with n 100 gives 64, capacity 10 with n 4 gives
	 * 4, and capacity 1 gives 1.
	 */
	public NodeCache(int capacity, int n) {
		this.list = new IntrusiveList();

		this.capacity = capacity;
		// freeSpace is stored scaled by -1846372093. Every read multiplies it by 1177262507 (see
		// put and getFreeSpace), so any new write must use the same scaling.
		this.freeSpace = capacity * -1846372093;

		int tableSize = 1;
		while (tableSize + tableSize < capacity && tableSize < n) {
			tableSize += tableSize;
		}

		this.table = new NodeHashTable2(tableSize);
	}

	/**
	 * Null is ignored, so removeKey can pass a lookup miss straight through. Otherwise the node is
	 * unlinked through both unlink calls and its size is credited back.
	 */
	private final void removeNode(CacheNode2 node, int dummy) {
		try {
			if (node != null) {
				node.unlink(-1460969981);
				node.unlinkSecondary(-2141988967);
				this.freeSpace += node.size;
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1411) + ')');
		}
	}

	/**
	 * Walks the list with its cursor and counts the nodes that are not soft.
	 */
	public final int countEvictable(byte dummy) {
		try {
			int count = 0;

			for (CacheNode2 node = (CacheNode2) this.list.advanceCursor(1659179977); node != null; node = (CacheNode2) this.list.takeCursor(1776119940)) {
				if (!node.isSoft(1593047308)) {
					++count;
				}
			}

			return count;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14607) + ')');
		}
	}

	/**
	 * A hit whose value is gone is removed and reported as a miss. A live strong hit moves to the
	 * list tail with its age reset to 0. A soft hit is replaced under the same key by a new
	 * ObjectNode holding the value, placed at the tail, and the soft node is unlinked.
	 */
	public final Object get(long key) {
		try {
			CacheNode2 node = (CacheNode2) this.table.find(key);
			if (node == null) {
				return null; //cache miss
			} else {
				// cache hit
				Object value = node.getValue(-1395408926);
				if (value == null) {
					node.unlink(-1460969981);
					node.unlinkSecondary(-300474257);
					this.freeSpace += node.size;
					return null;
				} else {
					if (node.isSoft(-1388215910)) {
						ObjectNode entry = new ObjectNode(value, 1177262507 * node.size);
						this.table.put(entry, node.key);
						this.list.addLast(entry, (byte) -4);
						entry.accessTime = 0L;
						node.unlink(-1460969981);
						node.unlinkSecondary(1072331765);
					} else {
						this.list.addLast(node, (byte) -40);
						node.accessTime = 0L;
					}

					return value;
				}
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1478) + ')');
		}
	}

	/**
	 * A size above capacity throws IllegalStateException. Any old entry under key is removed first
	 * so its size is not counted twice. Then head entries are evicted until freeSpace reads
	 * non-negative: capacity 10 with 8 used and a put of size 5 evicts until at least 3 units are
	 * freed.
	 */
	public final void put(Object object, long key, int size, byte dummy) {
		try {
			if (size > this.capacity) {
				throw new IllegalStateException();
			}

			this.removeKey(key);
			this.freeSpace -= -1846372093 * size;
			while (this.freeSpace * 1177262507 < 0) {
				// removeFirst takes the entry least recently placed, since get and put both append
				// at the tail.
				this.removeNode((CacheNode2) this.list.removeFirst(-2130209329), -1092506029);
			}

			ObjectNode entry = new ObjectNode(object, size);
			this.table.put(entry, key);
			this.list.addLast(entry, (byte) -108);
			entry.accessTime = 0L;

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1393) + ')');
		}
	}

	/**
	 * Each call ages every strong entry by one. After its last access, an entry is replaced on the
	 * call that takes its age past maxAge, e.g. the fourth call with maxAge 3. The replacement is
	 * a soft node with the same value and key, linked into the same list position. Soft nodes
	 * whose value is already gone are dropped and their size credited.
	 */
	public final void expire(int maxAge, int dummy) {
		try {
			for (CacheNode2 node = (CacheNode2) this.list.advanceCursor(-1737359401); node != null; node = (CacheNode2) this.list.takeCursor(1372068776)) {
				if (node.isSoft(504566053)) {
					if (node.getValue(1618549592) == null) {
						node.unlink(-1460969981);
						node.unlinkSecondary(932803925);
						this.freeSpace += node.size;
					}
				} else {
					++node.accessTime;
					if (node.accessTime > maxAge) {
						SoftRefCacheNode softNode = new SoftRefCacheNode(node.getValue(1802409899), node.size * 1177262507);
						this.table.put(softNode, node.key);
						LinkedRing.linkAfter(softNode, node, -2008394772);
						node.unlink(-1460969981);
						node.unlinkSecondary(357875821);
					}
				}
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2707) + ')');
		}
	}

	/**
	 * Resets freeSpace with the constructor's scaling so getFreeSpace reads the full capacity
	 * again.
	 */
	public final void clear() {
		try {
			this.list.clear(1649887220);
			this.table.clear((byte) -88);
			this.freeSpace = -1846372093 * this.capacity;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1287) + ')');
		}
	}

	public final int getCapacity(int dummy) {
		try {
			return this.capacity;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10825) + ')');
		}
	}

	/**
	 * Drops every soft node, keeping only strong entries, and credits their sizes back.
	 */
	public final void evictUnused() {
		try {
			for (CacheNode2 node = (CacheNode2) this.list.advanceCursor(-1664121892); node != null; node = (CacheNode2) this.list.takeCursor(-1665993458)) {
				if (node.isSoft(2031877244)) {
					node.unlink(-1460969981);
					node.unlinkSecondary(784746714);
					this.freeSpace += node.size;
				}
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10786) + ')');
		}
	}

	/**
	 * Starts a table walk and returns the first live value, dropping valueless entries as it goes.
	 * nextValue continues the same walk, so this must be called first. Returns null when no live
	 * value remains.
	 */
	public final Object firstValue(int dummy) {
		try {
			CacheNode2 node = (CacheNode2) this.table.first(2018189704);

			while (node != null) {
				Object value = node.getValue(-709026193);
				if (value != null) {
					return value;
				}

				CacheNode2 node1 = node;
				// The successor is taken before the dead node is unlinked, so the table cursor
				// advances from a node still in the table.
				node = (CacheNode2) this.table.next((byte) 18);
				node1.unlink(-1460969981);
				node1.unlinkSecondary(600406320);
				this.freeSpace += node1.size;
			}

			return null;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(15887) + ')');
		}
	}

	public final Object nextValue(int dummy) {
		try {
			CacheNode2 node = (CacheNode2) this.table.next((byte) 37);

			while (node != null) {
				Object value = node.getValue(110174403);
				if (value != null) {
					return value;
				}

				CacheNode2 node1 = node;
				node = (CacheNode2) this.table.next((byte) 35);
				node1.unlink(-1460969981);
				node1.unlinkSecondary(538286919);
				this.freeSpace += node1.size;
			}

			return null;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(15881) + ')');
		}
	}

	public final int getFreeSpace(int dummy) {
		try {
			return this.freeSpace * 1177262507;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10819) + ')');
		}
	}

	public final void removeKey(long key) {
		try {
			CacheNode2 node = (CacheNode2) this.table.find(key);
			this.removeNode(node, -1811015164);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1417) + ')');
		}
	}

	/**
	 * Stores with size 1, so capacity then acts as a count of entries.
	 */
	public final void put(Object object, long key) {
		try {
			this.put(object, key, 1, (byte) -117);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1387) + ')');
		}
	}

	static final void popInt(ScriptVm vm, int dummy) {
		try {
			// Pops one int from the script stack. It is stored, then the scene view is reset.
			int value = vm.intStack[--vm.intSp];
			IntState.owner2.process(IntState.owner2.MODE_DEFAULT, value, 1144244334);
			Client2.world.resetView(458039847);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19569) + ')');
		}
	}

	/**
	 * Builds a new array on each call in this fixed order, so a caller's changes do not reach
	 * other callers.
	 */
	public static final LocShape[] getAllTypes(int dummy) {
		try {
			return new LocShape[]{LocShape.SHAPE_10, LocShape.SHAPE_33, LocShape.SHAPE_9, LocShape.SHAPE_34, LocShape.SHAPE_3, LocShape.SHAPE_MINUS_3, LocShape.SHAPE_32, LocShape.SHAPE_20, LocShape.SHAPE_2, LocShape.SHAPE_31, LocShape.SHAPE_MINUS_2, LocShape.SHAPE_30, LocShape.SHAPE_38, LocShape.SHAPE_21};
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1478) + ')');
		}
	}

	/**
	 * Returns 0 when no cache exists for tableId or targetId is -1. Otherwise it sums the
	 * scratchIndexes entries whose matching defaultIndexes equals targetId: defaultIndexes {5, 2,
	 * 5} with scratchIndexes {3, 1, 4} and target 5 gives 7.
	 */
	public static final int sumCounts(int tableId, int targetId, boolean flag, byte dummy) {
		try {
			ModelLoader varbits = ResourceLoader2.lookupCache(tableId, flag, 1780285943);
			if (varbits == null) {
				return 0;
			} else if (targetId == -1) {
				return 0;
			} else {
				int total = 0;

				// Bounded by scratchIndexes.length, so defaultIndexes must be at least that long. Duplicate ids add
				// up.
				for (int index = 0; index < varbits.scratchIndexes.length; ++index) {
					if (targetId == varbits.defaultIndexes[index]) {
						total += varbits.scratchIndexes[index];
					}
				}

				return total;
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1411) + ')');
		}
	}

	/**
	 * Reads the operand at pc without advancing pc, then pushes the value the script's cache holds
	 * for it. A script that is not an ActorRef makes the cast throw, and the exception is wrapped
	 * like any other.
	 */
	static final void pushFromArray(ScriptVm vm, int dummy) {
		try {
			int operand = vm.constantPool[vm.pc];
			vm.intStack[vm.intSp++] = ((ActorRef) vm.script).cache.getCachedValue(operand, -966489489);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(22206) + ')');
		}
	}
}
