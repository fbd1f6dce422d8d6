package unnamed;

/** Holds the shared cache of open message entries (ChatLogger nodes) that ModelCache2.isModalOpen tests. */
public class MessageCache {
	static NodeCache cache;
}
