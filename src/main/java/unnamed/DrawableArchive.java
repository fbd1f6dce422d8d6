/*
 * Pairs a ResourceCache3 with a NodeCache; neither field is set in this class, so both start null.
 */
package unnamed;

/**
 * The loader that a CacheSlot belongs to: the sprite archive its groups are read from and the cache of the renderers built from them.
 */
public class DrawableArchive {
	ResourceCache3 store;
	NodeCache cache;
}
