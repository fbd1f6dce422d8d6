package unnamed;

/**
 * The object MapLoader2 creates into cacheHolder at class load; nothing in the tree reads it, so no members are known.
 */
public class CacheHolder {
}
