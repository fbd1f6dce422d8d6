// Stand-in for jaclib.memory.heap.NativeHeap (jaclib native memory): a fixed-size arena in one direct ByteBuffer.
package jaclib.memory.heap;

import java.nio.ByteBuffer;

public class NativeHeap {
	private ByteBuffer memory;
	private int used;

	public NativeHeap(int size) {
		this.memory = ByteBuffer.allocateDirect(size);
	}

	/** Frees the heap; later allocations fail. */
	public synchronized void b() {
		this.memory = null;
		this.used = 0;
	}

	/** Hands out the next size bytes of the heap, zeroed when clear is set. */
	public synchronized NativeHeapBuffer f(int size, boolean clear) {
		if (this.memory == null) {
			throw new IllegalStateException("heap freed");
		}
		if (size < 0 || size > this.memory.capacity() - this.used) {
			throw new OutOfMemoryError("native heap: " + size + " bytes requested, " + (this.memory.capacity() - this.used) + " free");
		}
		ByteBuffer block = this.memory.duplicate();
		block.position(this.used).limit(this.used + size);
		block = block.slice();
		this.used += size;
		if (clear) {
			for (int i = 0; i < size; i++) {
				block.put(i, (byte) 0);
			}
		}
		return new NativeHeapBuffer(block);
	}
}
