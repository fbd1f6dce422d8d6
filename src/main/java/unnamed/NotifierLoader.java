/*
 * Holds the cache and archive shared by Notifier entries, and clears or trims the cache under the
 * cache's own lock.
 */
package unnamed;

/** The holder that Notifier entries share: the sprite archive they load from and the cache of the sprites loaded. */
public class NotifierLoader {

	NodeCache cache;

	ResourceCache3 archive;

	public final void reset(byte dummy) {
		// Locking the cache object means this clear cannot run alongside flush, or alongside any
		// other code that locks the same cache.
		synchronized (this.cache) {
			this.cache.clear();
		}
	}

	public final void flush(short dummy) {
		synchronized (this.cache) {
			this.cache.evictUnused();
		}
	}
}
