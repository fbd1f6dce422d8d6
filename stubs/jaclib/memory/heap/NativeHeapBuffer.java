// Stand-in for jaclib.memory.heap.NativeHeapBuffer (jaclib native memory): one block handed out by a NativeHeap.
package jaclib.memory.heap;

import java.nio.ByteBuffer;

import jaclib.memory.NativeBuffer;

public class NativeHeapBuffer extends NativeBuffer {
	NativeHeapBuffer(ByteBuffer memory) {
		super(memory);
	}
}
