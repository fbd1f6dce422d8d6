/*
 * Fills three lookup tables once in the static initializer, using the same step as toRadians, so
 * index i of each table is the angle i * 2π / 16384.
 */
package unnamed;

/**
 * Integer sine and cosine tables over a full circle of 16384 units, in 14-bit fixed point (16384 is 1.0); cosine16 is the
 * cosine again in 16-bit fixed point (65536 is 1.0), as ViewRegion.interpolate and Particle's spot-light cone test use it.
 */
public class TrigTable {
	static int[] sine = new int[16384];
	static int[] cosine = new int[16384];
	static int[] cosine16 = new int[16384];

	static {
		double step = 0.0003834951969714103D;
		for (int i = 0; i < 16384; i++) {
			// The casts truncate toward zero; index 4096, a quarter turn, gives sine 16384 and
			// cosine 0. An index outside 0 to 16383 throws.
			sine[i] = (int) (16384.0D * Math.sin(i * step));
			cosine[i] = (int) (16384.0D * Math.cos(i * step));
			cosine16[i] = (int) (65536.0D * Math.cos(i * step));
		}
	}

	TrigTable() {
	}

	/** Converts an angle in units of 1/16384 of a full turn to radians. */
	static final float toRadians(int angle) {
		// For example 4096 gives about 1.5708, a quarter turn.
		return (float) (angle * 0.0003834951969714103D);
	}
}
