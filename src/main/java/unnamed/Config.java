/*
 * Keeps one static input reference and a quicksort over long keys that repeats every swap in a
 * parallel values array, so each value stays paired with its key.
 */
package unnamed;

/**
 * Holds the mouse input of the game canvas (LoadingScreen.initScreen replaces it with the canvas),
 * and sorts long keys with a parallel value array (SceneObject2.sortByKey).
 */
public class Config {
	static Dispatcher3 input;

	/**
	 * Sorts keys[lo..hi] (both inclusive) into ascending order, applying every swap to values as
	 * well, as QuickSort.sort does for int keys. Guessed: no body is shown; ascending order and the
	 * middle pivot follow QuadInts.sortByKey, the string-key sort.
	 */
	static final void quickSort(long[] keys, Object[] values, int lo, int hi, int dummy) {
		while (lo < hi) {
			// The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
			int mid = (lo + hi) >>> 1;
			long pivot = keys[mid];
			// The pivot is parked at hi and smaller keys are gathered from lo, so store ends at
			// the pivot's final slot; keys equal to the pivot stay on its right.
			swap(keys, values, mid, hi);
			int store = lo;
			for (int index = lo; index < hi; index++) {
				if (keys[index] < pivot) {
					swap(keys, values, index, store);
					store++;
				}
			}
			swap(keys, values, store, hi);
			// Recursing into the smaller side and looping on the larger keeps the call depth near
			// log2 of the range.
			if (store - lo < hi - store) {
				quickSort(keys, values, lo, store - 1, dummy);
				lo = store + 1;
			} else {
				quickSort(keys, values, store + 1, hi, dummy);
				hi = store - 1;
			}
		}
	}

	private static void swap(long[] keys, Object[] values, int a, int b) {
		long key = keys[a];
		keys[a] = keys[b];
		keys[b] = key;
		Object value = values[a];
		values[a] = values[b];
		values[b] = value;
	}
}
