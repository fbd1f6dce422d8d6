/*
 * Static-only: release is the one entry point, and the constructor throws.
 */
package unnamed;

/**
 * Returns byte arrays to BufferPool's stacks so that acquireBuffer can hand them out again.
 */
public class ArrayReleaser {

	/**
	 * Arrays of the pooled sizes go back onto their stack while it has room; any other array is
	 * left to the garbage collector.
	 */
	static final void release(byte[] buffer, int dummy) {
		// The lock on BufferPool.class keeps two concurrent releases from pushing onto the same
		// stack slot or losing a count increment.
		synchronized (BufferPool.class) {
			if (buffer.length == 100 && BufferPool.count100 < 1000) {
				BufferPool.pool100[BufferPool.count100++] = buffer;
			} else if (buffer.length == 5000 && BufferPool.count5000 < 250) {
				BufferPool.pool5000[BufferPool.count5000++] = buffer;
			} else if (buffer.length == 30000 && BufferPool.count30000 < 50) {
				BufferPool.pool30000[BufferPool.count30000++] = buffer;
			} else if (SoftRefCacheNode.textureData != null) {
				// Other sizes are matched against the WidgetBinder.buffer lengths. The first
				// matching size that has room takes the array and ends the loop; if that stack is
				// full, later equal sizes are still tried.
				for (int bufferType = 0; bufferType < WidgetBinder.buffer.length; bufferType++) {
					if (buffer.length == WidgetBinder.buffer[bufferType]
							&& BufferPool.poolCounts[bufferType] < SoftRefCacheNode.textureData[bufferType].length) {
						SoftRefCacheNode.textureData[bufferType][BufferPool.poolCounts[bufferType]++] = buffer;
						return;
					}
				}
			}
		}
	}

	ArrayReleaser() {
		throw new Error();
	}
}
