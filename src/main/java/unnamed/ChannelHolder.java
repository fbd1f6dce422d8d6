/*
 * CacheBase subclass that keeps the ActorEntity given to its constructor.
 */
package unnamed;

public class ChannelHolder extends CacheBase {
	ActorEntity source;

	public ChannelHolder(ActorEntity source) {
		this.source = source;
	}
}
