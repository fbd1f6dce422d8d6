/*
 * A single static NodeRing2 slot, with no behaviour of its own.
 */
package unnamed;

/** Holds the shared ring of open message entries (ChatLogger nodes) that ModelCache2.isModalOpen tests. Nothing in the tree fills it. */
public class MessageCache {
	static NodeRing2 cache;
}
