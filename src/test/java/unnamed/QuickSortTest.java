/*
 * Sorts parallel key and value arrays with QuickSort.sort(keys, values, low, high, 0), whose high
 * index is inclusive, and checks that each value ends beside its key.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The fullscreen mode list is sorted by pixel area (ObjectDefinition5.sortByKeys), each mode
 * kept with its area; equal areas (one size at two depths) come out in the order of the first
 * commit's quicksorts, where a key equal to the pivot goes left only at an odd index, and an empty
 * list (high index -1) is left alone.
 */
public class QuickSortTest {

	@Test
	public void modesFollowTheirAreasAndAnEmptyListIsLeftAlone() {
		int[] areas = {1310720, 921600, 786432, 480000, 307200, 480000, 384000};
		String[] modes = {"1280x1024", "1280x720", "1024x768", "800x600/16", "640x480", "800x600/32", "800x480"};
		QuickSort.sort(areas, modes, 0, areas.length - 1, 0);
		assertArrayEquals(new int[] {307200, 384000, 480000, 480000, 786432, 921600, 1310720}, areas);
		// The two 480000 modes swap: 800x600/32, from index 5, ends before 800x600/16, from index
		// 3, so the order of equal keys follows the partition, not the input.
		assertArrayEquals(new String[] {"640x480", "800x480", "800x600/32", "800x600/16", "1024x768", "1280x720", "1280x1024"}, modes);
		// A list in order but for its last two modes: the pivot's upper side is sorted as well.
		int[] listed = {307200, 480000, 786432, 1310720, 921600};
		String[] listedModes = {"640x480", "800x600", "1024x768", "1280x1024", "1280x720"};
		QuickSort.sort(listed, listedModes, 0, listed.length - 1, 0);
		assertArrayEquals(new int[] {307200, 480000, 786432, 921600, 1310720}, listed);
		assertArrayEquals(new String[] {"640x480", "800x600", "1024x768", "1280x720", "1280x1024"}, listedModes);
		int[] none = {};
		// The empty list passes a high index of -1, below the low index 0, and must come back
		// untouched.
		QuickSort.sort(none, new Object[0], 0, -1, 0);
		assertArrayEquals(new int[0], none);
	}
}
