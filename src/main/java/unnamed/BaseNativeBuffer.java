/*
 * Owns a jaclib NativeHeap sized at construction; release() calls its b() method.
 */
package unnamed;

import jaclib.memory.heap.NativeHeap;

public class BaseNativeBuffer extends ScriptModeOps {
	NativeHeap heap;

	final void release() {
		heap.b();
	}

	BaseNativeBuffer(int capacity) {
		heap = new NativeHeap(capacity);
	}
}
