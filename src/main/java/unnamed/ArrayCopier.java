/*
 * Copies, fills and zeroes ranges of int, byte, long, float and reference arrays using loops
 * unrolled eight wide, or four wide for longs. Each arraycopy overload copies backwards only when
 * both arguments are the same array and the destination starts inside the source range, so no
 * element is overwritten before it is read. Every other case copies forwards. Each loop copies
 * whole blocks while a full block remains, then finishes the rest one element at a time. Indices
 * are not checked up front, so an out-of-range call writes every element before the failing index
 * and then throws.
 */
package unnamed;

public class ArrayCopier {

	public static final void arraycopy(byte src[], int sO, byte dst[], int dO, int l) {
		if (src == dst) {
			// Same array and same offset means nothing moves, so the call returns at once.
			if (sO == dO)
				return;
			// overlapping ranges with the destination after the source: copy backwards
			if (dO > sO && dO < sO + l) {
				// Moves sO and dO to the last elements. min works out to the original start plus
				// 7, so a block runs only while at least 8 elements remain. Example: l = 10 from
				// start s gives sO = s + 9 and min = s + 7. One block leaves sO = s + 1, then min
				// becomes s and the tail loop copies the last 2.
				l--;
				sO += l;
				dO += l;
				int min = sO - (l - 7);
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
				}
				min -= 7;
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
				}
				return;
			}
		}
		// Forward path: l becomes the end index, then end minus 7, so a block of 8 runs only while
		// sO <= end - 8. Example: sO = 0 and l = 10 copies indices 0..7 in one block and 8..9 in
		// the tail. A length of 0 or less copies nothing.
		l += sO;
		for (l -= 7; sO < l;) {
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
		}
		// Restores the end index for the single-element tail.
		for (l += 7; sO < l;)
			dst[dO++] = src[sO++];
	}

	/**
	 * Copies references only, so both arrays then point to the same objects.
	 */
	public static final void arraycopy(Object src[], int sO, Object dst[], int dO, int l) {
		if (src == dst) {
			if (sO == dO)
				return;
			// overlapping ranges with the destination after the source: copy backwards
			if (dO > sO && dO < sO + l) {
				l--;
				sO += l;
				dO += l;
				int min = sO - (l - 7);
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
				}
				min -= 7;
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
				}
				return;
			}
		}
		l += sO;
		for (l -= 7; sO < l;) {
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
		}
		for (l += 7; sO < l;)
			dst[dO++] = src[sO++];
	}

	/**
	 * Uses blocks of 4, so min is the start plus 3 and the forward limit is the end minus 3.
	 */
	public static final void arraycopy(long src[], int sO, long dst[], int dO, int l) {
		if (src == dst) {
			if (sO == dO)
				return;
			// overlapping ranges with the destination after the source: copy backwards
			if (dO > sO && dO < sO + l) {
				l--;
				sO += l;
				dO += l;
				int min = sO - (l - 3);
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
				}
				min -= 3;
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
				}
				return;
			}
		}
		l += sO;
		for (l -= 3; sO < l;) {
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
		}
		for (l += 3; sO < l;)
			dst[dO++] = src[sO++];
	}

	public static final void arraycopy(float src[], int sO, float dst[], int dO, int l) {
		if (src == dst) {
			if (sO == dO)
				return;
			// overlapping ranges with the destination after the source: copy backwards
			if (dO > sO && dO < sO + l) {
				l--;
				sO += l;
				dO += l;
				int min = sO - (l - 7);
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
				}
				min -= 7;
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
				}
				return;
			}
		}
		l += sO;
		for (l -= 7; sO < l;) {
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
		}
		for (l += 7; sO < l;)
			dst[dO++] = src[sO++];
	}

	/**
	 * Sets array[offset .. offset + length - 1] to value with the same 8-wide unrolling. A length
	 * of 0 or less writes nothing.
	 */
	public static final void fill(int array[], int offset, int length, int value) {
		for (length = offset + length - 7; offset < length;) {
			array[offset++] = value;
			array[offset++] = value;
			array[offset++] = value;
			array[offset++] = value;
			array[offset++] = value;
			array[offset++] = value;
			array[offset++] = value;
			array[offset++] = value;
		}
		for (length += 7; offset < length;)
			array[offset++] = value;
	}

	/**
	 * Throws on construction, so the class is used through its static methods.
	 */
	ArrayCopier() {
		throw new Error();
	}

	/**
	 * The int overload follows the same rules as the byte one.
	 */
	public static final void arraycopy(int src[], int sO, int dst[], int dO, int l) {
		if (src == dst) {
			if (sO == dO)
				return;
			// overlapping ranges with the destination after the source: copy backwards
			if (dO > sO && dO < sO + l) {
				l--;
				sO += l;
				dO += l;
				int min = sO - (l - 7);
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
					dst[dO--] = src[sO--];
				}
				min -= 7;
				while (true) {
					if (sO < min)
						break;
					dst[dO--] = src[sO--];
				}
				return;
			}
		}
		l += sO;
		for (l -= 7; sO < l;) {
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
			dst[dO++] = src[sO++];
		}
		for (l += 7; sO < l;)
			dst[dO++] = src[sO++];
	}

	/**
	 * Zeroes a range in the same way fill writes one. Example: offset 2 and length 3 clears
	 * indices 2, 3 and 4.
	 */
	public static final void clearRange(int array[], int offset, int length) {
		for (length = offset + length - 7; offset < length;) {
			array[offset++] = 0;
			array[offset++] = 0;
			array[offset++] = 0;
			array[offset++] = 0;
			array[offset++] = 0;
			array[offset++] = 0;
			array[offset++] = 0;
			array[offset++] = 0;
		}
		for (length += 7; offset < length;)
			array[offset++] = 0;
	}

}
