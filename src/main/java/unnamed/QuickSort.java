/*
 * sort moves the middle key to hi and partitions with one forward scan, then recurses on the
 * smaller part. swap exchanges entries in both arrays at once, so keys and values never separate.
 */
package unnamed;

/**
 * In-place quicksort of an int key array that moves a parallel value array along with its keys.
 */
public class QuickSort {

    /**
     * Sorts keys[lo..hi] (both inclusive) into ascending order, applying every swap to values as
     * well, so values[i] stays paired with keys[i]. An empty range (hi < lo) does nothing.
     */
    static final void sort(int[] keys, Object[] values, int lo, int hi, int dummy) {
        while (lo < hi) {
            // The unsigned shift keeps the midpoint correct even when lo + hi exceeds
            // Integer.MAX_VALUE.
            int mid = (lo + hi) >>> 1;
            int pivot = keys[mid];
            // With tie 1, odd indices compare against pivot + 1, so keys equal to the pivot go
            // left at odd indices and right at even ones, splitting runs of duplicates; e.g. pivot
            // 5 sends a 5 at index 3 left but keeps a 5 at index 4 right. At MAX_VALUE, pivot + 1
            // would wrap to MIN_VALUE, so tie is 0.
            int tie = pivot == Integer.MAX_VALUE ? 0 : 1;
            swap(keys, values, mid, hi);
            int store = lo;
            for (int index = lo; index < hi; index++) {
                if (keys[index] < pivot + (index & tie)) {
                    swap(keys, values, index, store);
                    store++;
                }
            }
            // Puts the pivot at store: keys to its left are below it (or equal at odd indices),
            // keys to its right are at least the pivot.
            swap(keys, values, store, hi);
            // Recurse into the smaller side and loop on the larger one to bound the stack depth.
            if (store - lo < hi - store) {
                sort(keys, values, lo, store - 1, dummy);
                lo = store + 1;
            } else {
                sort(keys, values, store + 1, hi, dummy);
                hi = store - 1;
            }
        }
    }

    private static void swap(int[] keys, Object[] values, int a, int b) {
        int key = keys[a];
        keys[a] = keys[b];
        keys[b] = key;
        Object value = values[a];
        values[a] = values[b];
        values[b] = value;
    }
}
