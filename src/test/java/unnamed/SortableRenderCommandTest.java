package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** G1: a script op (Bounds2) sorts an int key array with its values over a sub-range, values staying with their keys. */
public class SortableRenderCommandTest {

    @Test
    public void sortsKeysAndKeepsValuesPairedWithinRange() {
        int[] keys = {5, 1, 1, 4, 9};
        int[] values = {50, 10, 11, 40, 90};
        SortableRenderCommand.sortPairs(keys, values, 0, 3, 0);
        assertArrayEquals(new int[] {1, 1, 4, 5, 9}, keys);
        assertArrayEquals(new int[] {50, 40, 90}, new int[] {values[3], values[2], values[4]});
        assertArrayEquals(new int[] {10, 11}, sortedPair(values[0], values[1]));
    }

    private static int[] sortedPair(int a, int b) {
        return a < b ? new int[] {a, b} : new int[] {b, a};
    }
}
