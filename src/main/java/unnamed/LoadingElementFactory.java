/*
 * Declares a single factory method from a decoded entry to a ChannelListener.
 */
package unnamed;

/** Makes the element of the cache-defined loading screen that one decoded entry describes. */
public interface LoadingElementFactory {

    ChannelListener create(EntryLookup entry, byte dummy);
}
