package unnamed;

/** A CacheNode that can also sit in one IntrusiveList, through a second pair of links. */
public class CacheBase extends CacheNode {

	public CacheBase previous;

	public CacheBase nextSecondary;

	/**
	 * Leaves the hash chain alone. A node whose previous link is null is not in a list and is left
	 * untouched.
	 */
	public final void unlinkSecondary(int unused) {
		if (previous != null) {
			previous.nextSecondary = nextSecondary;
			nextSecondary.previous = previous;
			nextSecondary = null;
			previous = null;
		}
	}
}
