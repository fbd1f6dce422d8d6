/*
 * keys and groupId are plain statics with no logic here. encodeString copies Flags.encodeCp1252
 * output into a caller's buffer. sortRange is a recursive quicksort that keeps a parallel ids
 * array aligned with the keys.
 */
package unnamed;

/**
 * Login session statics: the four XTEA keys of the session and the sprite group of the scene layers, with the string helpers that login code uses.
 */
public class ColorPalette {

	static int[] keys;

	static int groupId;

	/**
	 * Writes the chars from start to end as CP1252 bytes at offset and returns how many were written.
	 */
	static final int encodeString(CharSequence text, int start, int end, byte[] dest, int offset, byte dummy) {
		// System.arraycopy throws if dest has no room for the bytes from offset onward.
		byte[] bytes = Flags.encodeCp1252(text.subSequence(start, end), 0);
		System.arraycopy(bytes, 0, dest, offset, bytes.length);
		return bytes.length;
	}

	/**
	 * Quicksorts keys from start to end inclusive, moving each id with its key, as QuadInts.sortByKey does:
	 * null keys go last, and a key equal to the pivot moves left only at an odd index.
	 */
	static final void sortRange(String[] keys, int[] ids, int start, int end, int dummy) {
		if (start < end) {
			int pivot = (start + end) / 2;
			int store = start;
			String pivotKey = keys[pivot];
			// The pivot is parked at end so the partition loop never moves it; ids are swapped in
			// step to stay paired.
			keys[pivot] = keys[end];
			keys[end] = pivotKey;
			int pivotId = ids[pivot];
			ids[pivot] = ids[end];
			ids[end] = pivotId;

			for (int index = start; index < end; ++index) {
				// A null pivot sends every element left. Otherwise an equal key moves left only at
				// an odd index, where the bound is 1.
				if (pivotKey == null || keys[index] != null && keys[index].compareTo(pivotKey) < (index & 0x1)) {
					String key = keys[index];
					keys[index] = keys[store];
					keys[store] = key;
					int id = ids[index];
					ids[index] = ids[store];
					ids[store++] = id;
				}
			}

			// store is the first slot not moved left; placing the pivot there splits the range,
			// and both halves recurse without it.
			keys[end] = keys[store];
			keys[store] = pivotKey;
			ids[end] = ids[store];
			ids[store] = pivotId;
			sortRange(keys, ids, start, store - 1, dummy);
			sortRange(keys, ids, store + 1, end, dummy);
		}
	}
}
