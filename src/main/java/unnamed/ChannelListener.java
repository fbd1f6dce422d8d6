/*
 * Every method takes an extra dummy argument that the contract gives no meaning.
 */
package unnamed;

/**
 * An element of the cache-defined loading screen: loaded by onChannel, drawn by onToggle(true),
 * and ready once its data is in the cache.
 */
public interface ChannelListener {

    void onToggle(boolean enabled, byte dummy);

    boolean isReady(int dummy);

    void onChannel(int dummy);
}
