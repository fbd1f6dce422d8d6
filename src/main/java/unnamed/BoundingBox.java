/*
 * Keeps two integer rectangles, an initial one and a current one, and tests whether a point falls
 * inside either; also pops an optional int array off a script VM's int stack.
 */
package unnamed;

public class BoundingBox extends CacheNode {

	int maxY;

	int maxX;

	int minY;

	int initMaxX;

	ConfigSlot owner;

	int initMinY;

	int initMinX;

	int initMaxY;

	int minX;

	BoundingBox(ConfigSlot owner) {
		// Each min starts above its max, so both rectangles are empty and contains returns false
		// until the bounds are filled in.
		this.initMinX = Integer.MAX_VALUE;
		this.initMaxX = Integer.MIN_VALUE;
		this.initMinY = Integer.MAX_VALUE;
		this.initMaxY = Integer.MIN_VALUE;
		this.minX = Integer.MAX_VALUE;
		this.maxX = Integer.MIN_VALUE;
		this.minY = Integer.MAX_VALUE;
		this.maxY = Integer.MIN_VALUE;
		this.owner = owner;
	}

	// true when the point lies in either of the two rectangles
	final boolean contains(int x, int y, byte dummy) {
		try {
			if (x >= this.initMinX && x <= this.initMaxX && y >= this.initMinY && y <= this.initMaxY) {
				return true;
			} else {
				return !(x < this.minX || x > this.maxX || y < this.minY || y > this.maxY);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13461) + ')');
		}
	}

	static final int[] readIntArray(String signature, ScriptVm vm, int dummy) {
		try {
			int[] values = null;
			// Only a signature whose last character has code 89 takes an array; otherwise nothing
			// is popped and null is returned.
			if (signature.length() > 0 && signature.charAt(signature.length() - 1) == 89) {
				int count = vm.intStack[--vm.intSp];
				// A count of zero or less pops nothing more and returns null.
				if (count > 0) {
					values = new int[count];

					// Values fill from the end, so a stack holding 7, 8, 2 with 2 on top gives [7,
					// 8].
					while (count-- > 0) {
						values[count] = vm.intStack[--vm.intSp];
					}
				}
			}

			return values;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8550) + ')');
		}
	}
}
