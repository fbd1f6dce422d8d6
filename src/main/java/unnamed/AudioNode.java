/*
 * prepare clears done across a whole subtree. During processSamples, a node whose done flag is set
 * mixes into the buffer, and any other node only advances.
 */
package unnamed;

/**
 * A stream in the audio mixing tree: mixes or skips samples, may have child streams, and is
 * scheduled by SoundMixer by level.
 */
public abstract class AudioNode extends CacheNode {
    AudioNode queueNext;
    boolean done;
    int level;
    StreamLoad source;

    abstract AudioNode child();

    abstract AudioNode sibling();

    abstract int consume();

    abstract void mixInto(int[] samples, int offset, int length);

    abstract void advance(int length);

    /**
     * Level out of 255 that this stream takes when scheduled, scaled by its parent's.
     */
    int getLevel() {
        return 255;
    }

    /**
     * Mixes when scheduled for this round; otherwise only advances, so the stream keeps time.
     */
    final void processSamples(int[] samples, int offset, int length) {
        if (this.done) {
            this.mixInto(samples, offset, length);
        } else {
            this.advance(length);
        }
    }

    /**
     * Starts a scheduling round: clears done and the source load on the node and all its children.
     */
    static final void prepare(AudioNode node, int dummy) {
        node.done = false;
        if (node.source != null) {
            node.source.load = 0;
        }
        // The walk relies on child() starting and sibling() continuing a cursor kept on this node,
        // not on the child. Recursion into a child uses that child's own cursor, so the parent's
        // walk is not disturbed.
        for (AudioNode child = node.child(); child != null; child = node.sibling()) {
            prepare(child, dummy);
        }
    }
}
