/*
 * Holds one instance field and one static factory; getThreadStates builds a fresh three-element
 * array on every call, so a caller that changes the array does not affect other callers.
 */
package unnamed;

/**
 * The block of client machine details that the login writes (PixelBuffer.sharedBuffer), and
 * the static list of the shared ThreadState instances.
 */
public class DefinitionLoader {

	/**
	 * Read by TextMetrics.pickFontVariant, where 0 means unknown; no writer in the tree.
	 */
	int bufferSize;

	/**
	 * A new array is built on each call, holding states 0, 1 and 2.
	 */
	static final ThreadState[] getThreadStates(byte unused) {
		return new ThreadState[]{ThreadState.STATE_IDLE, ThreadState.STATE_RUNNING, ThreadState.STATE_DONE};
	}
}
