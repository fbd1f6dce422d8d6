/*
 * Runs SortableRenderCommand.sortPairs(keys, values, low, high, 0) over an inclusive index range
 * and checks both the keys and where each value ends.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** A script op (Bounds2) sorts an int key array with its values over a sub-range, values staying with their keys. */
public class SortableRenderCommandTest {

    @Test
    public void sortsKeysAndKeepsValuesPairedWithinRange() {
        int[] keys = {5, 1, 1, 4, 9};
        int[] values = {50, 10, 11, 40, 90};
        // The range 0 to 3 leaves index 4, key 9 with value 90, where it is.
        SortableRenderCommand.sortPairs(keys, values, 0, 3, 0);
        assertArrayEquals(new int[] {1, 1, 4, 5, 9}, keys);
        // Keys 5 and 4 now sit at indices 3 and 2 with their values 50 and 40.
        assertArrayEquals(new int[] {50, 40, 90}, new int[] {values[3], values[2], values[4]});
        // The two values of key 1 may come out in either order, so sortedPair puts them in order
        // before comparing.
        assertArrayEquals(new int[] {10, 11}, sortedPair(values[0], values[1]));
        // Eight keys whose pairs and halves are out of order: the partition moves keys below the
        // pivot forward past larger ones, and both sides of a pivot are sorted on.
        int[] more = {20, 10, 40, 30, 50, 60, 80, 70};
        int[] moreValues = {2, 1, 4, 3, 5, 6, 8, 7};
        SortableRenderCommand.sortPairs(more, moreValues, 0, 7, 0);
        assertArrayEquals(new int[] {10, 20, 30, 40, 50, 60, 70, 80}, more);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, moreValues);
    }

    private static int[] sortedPair(int a, int b) {
        return a < b ? new int[] {a, b} : new int[] {b, a};
    }
}
