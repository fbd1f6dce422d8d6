package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an IndexedPriorityQueue in heap-array order. A change to the queue other than through
 * remove() makes the next call throw ConcurrentModificationException.
 */
class HeapIterator implements Iterator {

    IndexedPriorityQueue queue;
    int expectedModCount;
    int index;
    int lastIndex = -1;

    HeapIterator(IndexedPriorityQueue queue) {
        this.queue = queue;
        this.expectedModCount = queue.modCount;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.queue.count;
    }

    @Override
    public Object next() {
        if (this.queue.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        if (this.index >= this.queue.count) {
            this.lastIndex = -1;
            throw new NoSuchElementException();
        }
        this.lastIndex = this.index;
        return this.queue.heap[this.index++].value;
    }

    @Override
    public void remove() {
        if (this.queue.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        if (this.lastIndex < 0) {
            throw new IllegalStateException();
        }
        this.queue.remove(this.queue.heap[this.lastIndex].value);
        // The last element moved into the freed slot, so that slot is visited again.
        this.index = this.lastIndex;
        this.lastIndex = -1;
        this.expectedModCount = this.queue.modCount;
    }
}
