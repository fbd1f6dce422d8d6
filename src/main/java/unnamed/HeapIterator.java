/*
 * Walks the queue's heap array by position and remembers the queue's modCount to detect outside
 * changes. next records lastIndex so that remove can delete that element through the queue. remove
 * then either rewinds index to revisit the refilled slot or parks the displaced element in
 * forgotten, which hasNext and next drain once the array is done. Afterwards remove takes the new
 * modCount as the expected one.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an IndexedPriorityQueue in heap-array order; an element that remove() moves in front of
 * the walk comes after the array. A change to the queue other than through remove() makes the
 * next call throw ConcurrentModificationException.
 */
class HeapIterator implements Iterator {

    IndexedPriorityQueue queue;
    int expectedModCount;
    int index;
    /**
     * -1 before any next, after a remove, or when the last element came from forgotten.
     */
    int lastIndex = -1;
    ArrayDeque forgotten;
    Object lastForgotten;

    HeapIterator(IndexedPriorityQueue queue) {
        this.queue = queue;
        this.expectedModCount = queue.modCount;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.queue.count || this.forgotten != null && !this.forgotten.isEmpty();
    }

    @Override
    public Object next() {
        if (this.queue.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        // Past the array: lastIndex goes to -1 so that remove acts on lastForgotten; an empty or
        // absent deque ends in NoSuchElementException.
        if (this.index >= this.queue.count) {
            this.lastIndex = -1;
            if (this.forgotten != null) {
                this.lastForgotten = this.forgotten.poll();
                if (this.lastForgotten != null) {
                    return this.lastForgotten;
                }
            }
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
        if (this.lastIndex >= 0) {
            // Read before the removal, which moves this node; its index afterwards shows where it
            // settled.
            HeapNode last = this.queue.heap[this.queue.count - 1];
            this.queue.remove(this.queue.heap[this.lastIndex].value);
            // The last element moved into the freed slot. Where it stays or sinks, the slot is
            // visited again; where it rises above the slot, the slot now holds a visited parent,
            // so the moved element is returned after the array instead.
            if (last.index < this.lastIndex) {
                if (this.forgotten == null) {
                    this.forgotten = new ArrayDeque();
                }
                this.forgotten.add(last.value);
            } else {
                this.index = this.lastIndex;
            }
        } else if (this.lastForgotten != null) {
            this.queue.remove(this.lastForgotten);
        } else {
            throw new IllegalStateException();
        }
        // Both are cleared so a second remove without a next throws IllegalStateException; the new
        // modCount covers this iterator's own change.
        this.lastForgotten = null;
        this.lastIndex = -1;
        this.expectedModCount = this.queue.modCount;
    }
}
