/*
 * Wraps one int as a Directional, with ten shared instances built once in the static block, and
 * getId returns the wrapped value. computeLevel turns a coordinate pair into a level by summing
 * three noise samples at decreasing weights.
 */
package unnamed;

public class LevelConstant implements Directional {

	public static LevelConstant LEVEL_N5;
	static LevelConstant LEVEL_N4;
	public static LevelConstant LEVEL_N3;
	static LevelConstant LEVEL_3;
	static LevelConstant LEVEL_N1;
	public static LevelConstant LEVEL_N2;
	public static LevelConstant LEVEL_2;
	static LevelConstant LEVEL_7;
	static LevelConstant LEVEL_9;
	static LevelConstant LEVEL_37;
	int value;

	static {
		LEVEL_N1 = new LevelConstant(-1);
		LEVEL_N2 = new LevelConstant(-2);
		LEVEL_N3 = new LevelConstant(-3);
		LEVEL_N4 = new LevelConstant(-4);
		LEVEL_N5 = new LevelConstant(-5);
		LEVEL_2 = new LevelConstant(2);
		LEVEL_3 = new LevelConstant(3);
		LEVEL_7 = new LevelConstant(7);
		LEVEL_9 = new LevelConstant(9);
		LEVEL_37 = new LevelConstant(37);
	}

	public static RegionLoader sharedRenderer;

	@Override
	public final int getId(int unused) {
		try {
			return this.value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6989) + ')');
		}
	}

	LevelConstant(int value) {
		// The constructor is package-private, so the ten static instances are the only ones this
		// file creates.
		this.value = value;
	}

	static final int computeLevel(int x, int y, byte unused) {
		try {
			// Three octaves of noise, scaled and clamped to 10..60
			int level = (int)(0.3D * (double)(HostResolver.interpolate(45365 + x, 91923 + y, 4, -715391467) - 128 + (HostResolver.interpolate(10294 + x, y + 37821, 2, -715391467) - 128 >> 1) + (HostResolver.interpolate(x, y, 1, -715391467) - 128 >> 2))) + 35;
			// Worked example: if all three samples are 128, the sum is 0 and the level is 35. If
			// the first sample is 228 and the rest are 128, 0.3 * 100 + 35 = 65, which clamps to
			// 60. The second and third deviations are weighted by halving (>>1) and quartering
			// (>>2) before they are summed.
			if(level < 10) {
				level = 10;
			} else if(level > 60) {
				level = 60;
			}

			return level;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25005) + ')');
		}
	}
}
