/*
 * Holds a key hash with one int array and two short arrays, all stored as the constructor receives
 * them, plus a static test that is true only for codes 0, 6 and 17.
 */
package unnamed;

public class AnimationData {
	long keyHash;
	short[] secondShorts;
	short[] firstShorts;
	int[] intValues;

	public AnimationData(long hash, int[] intValues, short[] firstShorts, short[] secondShorts) {
		this.keyHash = hash;
		this.intValues = intValues;
		this.firstShorts = firstShorts;
		this.secondShorts = secondShorts;
	}

	public static final boolean isSpecialCode(int code, byte opaque) {
		try {
			return code == 0 || code == 17 || 6 == code;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7207) + ')');
		}
	}
}
