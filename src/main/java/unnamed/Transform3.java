/*
 * Holds six public float components, x, y, z, u, v and w, and three static 8-element scratch
 * arrays, all created at class initialization.
 */
package unnamed;

public class Transform3 {

	static float[] scratchC;
	static float[] scratchB = new float[8];
	public float y;
	public float v;
	public float z;
	static float[] scratchA;
	public float u;
	public float w;
	public float x;

	static {
		scratchA = new float[8];
		scratchC = new float[8];
	}
}
