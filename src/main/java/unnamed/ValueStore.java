/*
 * A single static CacheNode2 reference, null until assigned.
 */
package unnamed;

/**
 * Holds the cache entry whose stored Boolean LinkedRing.pushBoolSetting reads when the client is persistent.
 */
public class ValueStore {
	static CacheNode2 store;
}
