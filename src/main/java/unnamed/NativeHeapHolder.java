/*
 * Wraps one jaclib NativeHeap created at the given size, and release hands the work off to that
 * heap.
 */
package unnamed;

import jaclib.memory.heap.NativeHeap;

public class NativeHeapHolder extends ScriptModeOps {

    NativeHeap heap;

    final void release() {
        heap.b();
    }

    NativeHeapHolder(int heapSize) {
        heap = new NativeHeap(heapSize);
    }

}
