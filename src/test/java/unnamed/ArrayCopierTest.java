/*
 * Checks ArrayCopier on an overlapping in-place shift of int, byte, long and String arrays, on a
 * float copy into a larger table at an offset, and on clearRange over part of an int array.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ArrayCopierTest {

	/**
	 * The settings table removes entry i by copying i + 1 .. size - 1 one slot down within each
	 * parallel array (ints, flag bytes, longs, strings); 9 entries move, so both the unrolled and
	 * the tail loop run. The last slot keeps its old value.
	 */
	@Test
	public void removingAnEntryShiftsTheLaterOnesDownInPlace() {
		int[] ints = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
		// The source index 3 lies above the destination 2, so a forward copy never reads a slot it
		// has already written; slots 2 to 10 take the values from 3 to 11.
		ArrayCopier.arraycopy(ints, 3, ints, 2, 9);
		assertArrayEquals(new int[] {0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11}, ints);
		byte[] bytes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
		ArrayCopier.arraycopy(bytes, 3, bytes, 2, 9);
		assertArrayEquals(new byte[] {0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11}, bytes);
		long[] longs = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
		ArrayCopier.arraycopy(longs, 3, longs, 2, 9);
		assertArrayEquals(new long[] {0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11}, longs);
		String[] strings = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l"};
		ArrayCopier.arraycopy(strings, 3, strings, 2, 9);
		assertArrayEquals(new String[] {"a", "b", "d", "e", "f", "g", "h", "i", "j", "k", "l", "l"}, strings);
	}

	/**
	 * A shader's constants go into its float table (ShaderConstants.constants) at register * 4
	 * (ShaderConstants.setPixelConstants, setVertexConstants); ten floats at register 2 run both
	 * loops, and the table around them and the eleventh value are left alone.
	 */
	@Test
	public void shaderConstantsLandAtTheirRegister() {
		float[] values = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
		float[] table = new float[20];
		// Register 2 times 4 gives offset 8, so the ten floats fill 8 to 17, and value 11 and
		// slots 0 to 7, 18 and 19 stay untouched.
		ArrayCopier.arraycopy(values, 0, table, 8, 10);
		assertArrayEquals(new float[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0}, table, 0.0F);
	}

	/** The sound mixer zeroes the first sampleCount samples of its block before mixing. */
	@Test
	public void clearRangeZeroesExactlyTheRange() {
		int[] samples = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
		// Start 0 with length 10 zeroes indices 0 to 9, and 10 and 11 keep 5.
		ArrayCopier.clearRange(samples, 0, 10);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5}, samples);
	}
}
