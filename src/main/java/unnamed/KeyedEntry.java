/*
 * Keeps a cache value together with the key and size passed to PendingRequest, and getResult
 * returns that same object for as long as the entry exists.
 */
package unnamed;

/**
 * A strong entry of WeightedLruCache: it holds its value directly until it ages into a SoftCachedNode.
 */
public class KeyedEntry extends PendingRequest {

    Object value;

    KeyedEntry(CacheKey key, Object value, int size) {
        super(key, size);
        this.value = value;
    }

    /**
     * False: the value is held strongly, so it cannot be collected.
     */
    @Override
    final boolean isComplete() {
        return false;
    }

    @Override
    final Object getResult() {
        return this.value;
    }
}
