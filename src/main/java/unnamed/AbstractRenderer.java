/*
 * Abstract cache node with a priority and abstract refresh and mixer-measuring hooks.
 */
package unnamed;

public abstract class AbstractRenderer extends CacheNode {

    int priority;

    abstract void refresh();

    abstract int measure(MixerNode mixer);

    AbstractRenderer() {
        // The constructor always throws Error, so any construction that runs it fails.
        throw new Error();
    }

}
