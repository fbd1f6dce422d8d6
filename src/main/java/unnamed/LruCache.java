/*
 * Wraps a LinkedHashMap kept in access order, whose eviction hook holds it at capacity entries;
 * every method locks the cache instance.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most capacity values by key. A get or a put makes the entry the most recently used,
 * and a put past the capacity drops the least recently used entry. The marker is kept as given.
 */
public class LruCache {

	/** The material source that the toolkits are created with (GameUtils2.createCanvasView); nothing in the tree sets it. */
	static ModelLoader4 materialSource;
	int capacity;
	MarkerState marker;
	LinkedHashMap entries;

	public LruCache(int capacity, MarkerState marker) {
		this.capacity = capacity;
		this.marker = marker;
		// The third argument, true, orders entries by access, so a get moves its key to the end
		// and the head is always the least recently used entry.
		this.entries = new LinkedHashMap(16, 0.75F, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry eldest) {
				// Runs after each put: with capacity 2, putting a and b, getting a and then
				// putting c drops b.
				return this.size() > LruCache.this.capacity;
			}
		};
	}

	public final synchronized Object get(Object key, byte dummy) {
		return this.entries.get(key);
	}

	public final synchronized void put(Object key, Object value, byte dummy) {
		this.entries.put(key, value);
	}

	public final synchronized void remove(Object key, int dummy) {
		this.entries.remove(key);
	}

	public final synchronized void flush(int dummy) {
		this.entries.clear();
	}
}
