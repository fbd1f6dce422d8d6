/*
 * Sorts two parallel int arrays by the first, using Lomuto partitioning around the middle element.
 */
package unnamed;

/**
 * In-place quicksort of a script int table that moves a second int table along with its keys.
 */
public class SortableRenderCommand {

    /**
     * Sorts keys[lo..hi] (both inclusive) into ascending order, applying every swap to values as
     * well, so values[i] stays paired with keys[i]. An empty range (hi < lo) does nothing.
     */
    static final void sortPairs(int[] keys, int[] values, int lo, int hi, int dummy) {
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            int pivot = keys[mid];
            // The middle key is parked at hi, so the partition loop can run over lo..hi-1.
            swap(keys, values, mid, hi);
            int store = lo;
            for (int index = lo; index < hi; index++) {
                // Keys equal to the pivot stay to its right, and the sort is not stable.
                if (keys[index] < pivot) {
                    swap(keys, values, index, store);
                    store++;
                }
            }
            // Puts the pivot at store, its final place, with every smaller key to its left.
            swap(keys, values, store, hi);
            // Recursing on the smaller side and looping on the larger one keeps the stack depth
            // logarithmic in the size of the range.
            if (store - lo < hi - store) {
                sortPairs(keys, values, lo, store - 1, dummy);
                lo = store + 1;
            } else {
                sortPairs(keys, values, store + 1, hi, dummy);
                hi = store - 1;
            }
        }
    }

    private static void swap(int[] keys, int[] values, int a, int b) {
        int key = keys[a];
        keys[a] = keys[b];
        keys[b] = key;
        int value = values[a];
        values[a] = values[b];
        values[b] = value;
    }
}
