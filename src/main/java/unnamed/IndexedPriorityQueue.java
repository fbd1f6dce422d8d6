/*
 * Implements a binary min-heap over HeapNode wrappers held in heap[0..count). Ordering comes from
 * compare when it is set, otherwise from the values' natural ordering. nodeByValue maps each value
 * to its node, so contains is a hash lookup and remove reaches an arbitrary element directly.
 * After every swap, siftUp and siftDown rewrite each moved node's index so that map and array stay
 * consistent. offer, poll and remove each increment modCount, and iteration goes through
 * HeapIterator.
 */
package unnamed;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IndexedPriorityQueue extends AbstractQueue {

    /**
     * Keys follow equals and hashCode, not compare. Two values that compare as equal but are not
     * equal can both be queued, while an equal duplicate is rejected by offer.
     */
    Map nodeByValue;
    int modCount = 0;

    /**
     * Moves the node at index down, holding it aside and shifting the smaller child up into the
     * hole until the node is no larger than that child. The node is then written once, at the
     * final hole.
     */
    private final void siftDown(int index, int guard) {
        try {
            HeapNode node = this.heap[index];
            // Only slots below count/2 have a left child. With count 5, half is 2, so slots 0 and
            // 1 are parents and slots 2 to 4 are leaves.
            int half = this.count >>> 1;
            while (index < half) {
                int left = 1 + (index << 1);
                HeapNode leftNode = this.heap[left];
                int right = 2 + (index << 1);
                HeapNode rightNode = this.heap[right];
                int child;
                if (null != this.compare) {
                    // The right child is compared only when right < count. Otherwise the left
                    // child is the only candidate.
                    if (right < this.count && this.compare.compare(leftNode.value, rightNode.value) > 0) {
                        child = right;
                    } else {
                        child = left;
                    }
                } else if (right < this.count && ((Comparable) leftNode.value).compareTo(rightNode.value) > 0) {
                    child = right;
                } else {
                    child = left;
                }
                if (null != this.compare) {
                    if (this.compare.compare(node.value, this.heap[child].value) <= 0) {
                        if (guard <= -2010017327) {
                            throw new IllegalStateException();
                        }
                        break;
                    }
                } else if (((Comparable) node.value).compareTo(this.heap[child].value) <= 0) {
                    if (guard <= -2010017327) {
                        throw new IllegalStateException();
                    }
                    break;
                }
                // The child moves up and has its index updated at once, so nodeByValue never
                // points at a stale slot.
                this.heap[index] = this.heap[child];
                (this.heap[index]).index = index;
                index = child;
            }
            this.heap[index] = node;
            (this.heap[index]).index = index;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4676) + ')');
        }
    }

    HeapNode[] heap;
    int count;
    Comparator compare;

    /**
     * A null compare means natural ordering, so values must implement Comparable. The first value
     * goes into slot 0 without a comparison, so a non-Comparable value fails only when a second
     * value is offered.
     */
    IndexedPriorityQueue(int capacity, Comparator compare) {
        this.heap = new HeapNode[capacity];
        this.nodeByValue = new HashMap();
        this.compare = compare;
    }

    private final void grow(int unused) {
        try {
            // The new length is 2n+1, so 10 grows to 21. A zero-capacity queue becomes 1 on the
            // first offer.
            int newLength = 1 + (this.heap.length << 1);
            this.heap = Arrays.copyOf(this.heap, newLength);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4694) + ')');
        }
    }

    @Override
    public final int size() {
        try {
            return this.count;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4794) + ')');
        }
    }

    @Override
    public final boolean contains(Object value) {
        try {
            return this.nodeByValue.containsKey(value);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4780) + ')');
        }
    }

    @Override
    public final Object poll() {
        try {
            // An empty queue returns null rather than throwing, as Queue.poll specifies.
            if (this.count == 0) {
                return null;
            } else {
                ++this.modCount;
                Object value = (this.heap[0]).value;
                this.nodeByValue.remove(value);
                --this.count;
                if (this.count == 0) {
                    this.heap[this.count] = null;
                } else {
                    // The last node fills the root and is sifted down. When count reaches 0 there
                    // is nothing to move, and the vacated slot is simply cleared.
                    this.heap[0] = this.heap[this.count];
                    (this.heap[0]).index = 0;
                    // Clearing the old last slot drops the array's reference, so removed values
                    // are not kept alive by the array.
                    this.heap[this.count] = null;
                    this.siftDown(0, 280830604);
                }
                return value;
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4770) + ')');
        }
    }

    private final void siftUp(int index, int guard) {
        try {
            HeapNode node = this.heap[index];
            while (index > 0) {
                // The parent of slot i is (i-1)/2, so slots 5 and 6 both have parent 2. A node
                // equal to its parent stops rising.
                int parent = index - 1 >>> 1;
                HeapNode parentNode = this.heap[parent];
                if (null != this.compare) {
                    if (this.compare.compare(node.value, parentNode.value) >= 0) {
                        if (guard < 802255489) {
                            break;
                        }
                        return;
                    }
                } else if (((Comparable) node.value).compareTo(parentNode.value) >= 0) {
                    if (guard >= 802255489) {
                        throw new IllegalStateException();
                    }
                    break;
                }
                this.heap[index] = parentNode;
                (this.heap[index]).index = index;
                index = parent;
            }
            this.heap[index] = node;
            (this.heap[index]).index = index;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4669) + ')');
        }
    }

    public IndexedPriorityQueue(int capacity) {
        this(capacity, null);
    }

    @Override
    public final Object[] toArray() {
        try {
            // AbstractQueue fills the array through iterator() in heap order. The copy is then
            // sorted, so callers get values in priority order; the natural-ordering sort again
            // requires Comparable values.
            Object[] values = super.toArray();
            if (null != this.compare) {
                Arrays.sort(values, this.compare);
            } else {
                Arrays.sort(values);
            }
            return values;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4757) + ')');
        }
    }

    @Override
    public final boolean offer(Object value) {
        try {
            if (this.nodeByValue.containsKey(value)) {
                // A value already present makes offer throw instead of returning false, so
                // nodeByValue keeps exactly one node per value.
                throw new IllegalArgumentException("");
            } else {
                ++this.modCount;
                int slot = this.count;
                if (slot >= this.heap.length) {
                    this.grow(-1001796105);
                }
                ++this.count;
                // A first element needs no sift, since it is already the root.
                if (slot == 0) {
                    this.heap[0] = new HeapNode(value, 0);
                    this.nodeByValue.put(value, this.heap[0]);
                } else {
                    this.heap[slot] = new HeapNode(value, slot);
                    this.nodeByValue.put(value, this.heap[slot]);
                    this.siftUp(slot, -2059212806);
                }
                return true;
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4683) + ')');
        }
    }

    @Override
    public final Iterator iterator() {
        try {
            return new HeapIterator(this);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4711) + ')');
        }
    }

    @Override
    public final Object peek() {
        try {
            if (0 == this.count) {
                return null;
            } else {
                return (this.heap[0]).value;
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4701) + ')');
        }
    }

    @Override
    public final boolean remove(Object value) {
        try {
            HeapNode node = (HeapNode) this.nodeByValue.remove(value);
            if (node == null) {
                return false;
            } else {
                ++this.modCount;
                --this.count;
                // If the removed node occupied the last slot, clearing that slot is enough.
                // Otherwise the last node fills the hole.
                if (node.index == this.count) {
                    this.heap[this.count] = null;
                } else {
                    HeapNode last = this.heap[this.count];
                    this.heap[this.count] = null;
                    this.heap[node.index] = last;
                    (this.heap[node.index]).index = node.index;
                    this.siftDown(node.index, 1851130853);
                    // The moved node can be smaller than its new parent; for example, the last
                    // leaf of another subtree can be smaller than the removed node's parent. If
                    // siftDown left it in place, it is sifted up instead.
                    if (this.heap[node.index] == last) {
                        this.siftUp(node.index, -1459206324);
                    }
                }
                return true;
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4657) + ')');
        }
    }

    static final void runScript(ScriptVm vm, byte unused) {
        try {
            // The script name is popped from the object stack and passed to ScriptCaller.invoke.
            ScriptCaller.invoke((String) vm.objectStack[--vm.objectSp], false, false, 945299991);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14852) + ')');
        }
    }
}
