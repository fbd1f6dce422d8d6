/*
 * Caches values under CacheKey keys within a total weight limit. Entries are found by key checksum
 * in a hash table, and use order is kept in a queue whose head is evicted first. freeSlots tracks
 * unused weight: each insert subtracts its weight and each removal gives it back. Entries age on
 * each ageEntries call and, once old, are swapped for SoftCachedNode entries; get moves a hit to
 * the queue tail, and drops an entry whose result has become null.
 */
package unnamed;

public class WeightedLruCache {

	int capacity;
	IntrusiveList queue = new IntrusiveList();
	NodeHashTable2 index;
	/**
	 * Remaining weight; it can go briefly negative inside putWeighted.
	 */
	int freeSlots;

	public final void put(Object value, CacheKey key) {
		this.putWeighted(value, key, 1);
	}

	/**
	 * Only the first entry whose request matches the key is removed; other entries sharing the
	 * checksum are skipped.
	 */
	final void evict(CacheKey key) {
		long hash = key.checksum();

		for (PendingRequest entry = (PendingRequest)this.index.find(hash);
				entry != null; entry = (PendingRequest) this.index.findCurrent(-2034265675)) {
			if (entry.request.matches(key)) {
				this.release(entry);
				break;
			}
		}
	}

	final void release(PendingRequest entry) {
		if (entry != null) {
			entry.unlink(-1460969981);
			entry.unlinkSecondary(460842830);
			this.freeSlots += entry.weight;
		}
	}

	final void putWeighted(Object value, CacheKey key, int weight) {
		// A weight above capacity could never fit, so it is refused.
		if (weight > this.capacity) {
			throw new IllegalStateException();
		} else {
			this.evict(key);

			// Frees weight from the queue head. Example: capacity 10, freeSlots 3 and weight 5
			// give -2; dropping a head entry of weight 4 brings it back to 2.
			for (this.freeSlots -= weight; this.freeSlots < 0; this.release(
					(PendingRequest) this.queue.removeFirst(-2126444104))) {
				;
			}

			KeyedEntry entry = new KeyedEntry(key, value, weight);
			this.index.put(entry, key.checksum());
			this.queue.addLast(entry, (byte)-62);
			entry.age = 0L;
		}
	}

	public final void ageEntries(int aging) {
		for (PendingRequest entry = (PendingRequest) this.queue.advanceCursor(-1518160714);
				entry != null; entry = (PendingRequest) this.queue.takeCursor(-216095047)) {
			// Entries with isComplete true are dropped only when their result is null; the rest
			// age by one per call.
			if (entry.isComplete()) {
				if (entry.getResult() == null) {
					entry.unlink(-1460969981);
					entry.unlinkSecondary(-1671221720);
					this.freeSlots += entry.weight;
				}
			} else {
				++entry.age;
				if (entry.age > aging) {
					// Keeps the request, result and weight, and takes the old entry's place in the
					// queue, so freeSlots does not change.
					SoftCachedNode softEntry = new SoftCachedNode(entry.request, entry.getResult(), entry.weight);
					this.index.put(softEntry, entry.key);
					LinkedRing.linkAfter(softEntry, entry, -1652592361);
					entry.unlink(-1460969981);
					entry.unlinkSecondary(-1787171462);
				}
			}
		}
	}

	public final void clear() {
		this.queue.clear(1635607496);
		this.index.clear((byte)-95);
		this.freeSlots = this.capacity;
	}

	public final int getCapacity() {
		return this.capacity;
	}

	public final Object get(CacheKey key) {
		long hash = key.checksum();

		for (PendingRequest entry = (PendingRequest)this.index.find(hash); entry != null;
				entry = (PendingRequest) this.index.findCurrent(-1776975649)) {
			if (entry.request.matches(key)) {
				Object value = entry.getResult();
				if (value != null) {
					// A hit on an entry with isComplete true is replaced by a new KeyedEntry at
					// the tail; otherwise the entry itself moves to the tail with age 0.
					if (entry.isComplete()) {
						KeyedEntry strongEntry = new KeyedEntry(key, value, entry.weight);
						this.index.put(strongEntry, entry.key);
						this.queue.addLast(strongEntry, (byte)-106);
						strongEntry.age = 0L;
						entry.unlink(-1460969981);
						entry.unlinkSecondary(-869627360);
					} else {
						this.queue.addLast(entry, (byte)-38);
						entry.age = 0L;
					}

					return value;
				}

				// A null result means the value is gone: the entry is removed, its weight
				// returned, and the search goes on.
				entry.unlink(-1460969981);
				entry.unlinkSecondary(307674222);
				this.freeSlots += entry.weight;
			}
		}

		return null;
	}

	public WeightedLruCache(int capacity) {
		this.capacity = capacity;
		this.freeSlots = capacity;
		// power-of-two bucket count for the index
		int size;
		// Example: capacity 100 stops at 64, since 64 + 64 is not below 100; capacity 1 gives 1.
		for (size = 1; size + size < capacity; size += size) {
			;
		}

		this.index = new NodeHashTable2(size);
	}

	public final int getFreeSlots() {
		return this.freeSlots;
	}

	public final void releaseReusable() {
		for (PendingRequest entry = (PendingRequest) this.queue.advanceCursor(707727981);
				entry != null; entry = (PendingRequest) this.queue.takeCursor(590574136)) {
			// Removes every entry with isComplete true and returns its weight to freeSlots.
			if (entry.isComplete()) {
				entry.unlink(-1460969981);
				entry.unlinkSecondary(243040905);
				this.freeSlots += entry.weight;
			}
		}
	}

}
