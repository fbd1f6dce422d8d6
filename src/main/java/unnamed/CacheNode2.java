/*
 * Subclasses supply getValue and isSoft. The constructor stores size times a fixed multiplier, so
 * the field does not hold the raw count passed in.
 */
package unnamed;

/**
 * An entry of NodeCache: keyed in its table and linked in its LRU list, with a size charged to the budget and an age in expire calls.
 */
public abstract class CacheNode2 extends CacheBase {

	int size;

	long accessTime;

	abstract Object getValue(int dummy);

	abstract boolean isSoft(int dummy);

	CacheNode2(int size) {
		this.size = size * -1846372093;
	}
}
