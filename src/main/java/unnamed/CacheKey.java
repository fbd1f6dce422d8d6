/*
 * Keys that match must share a checksum, or a lookup searches the wrong bucket.
 */
package unnamed;

/**
 * A key of WeightedLruCache: its checksum picks the bucket and matches decides equality within it.
 */
public interface CacheKey {

	long checksum();

	boolean matches(CacheKey other);
}
