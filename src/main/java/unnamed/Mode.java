/*
 * Four shared instances, each wrapping a single int from 0 to 3.
 */
package unnamed;

public class Mode {
	Mode(int value) {
		this.value = value;
	}

	public int value;
	static Mode DEFAULT = new Mode(3);
	public static Mode UP;
	public static Mode DOWN;
	public static Mode NONE;

	static {
		UP = new Mode(1);
		DOWN = new Mode(2);
		NONE = new Mode(0);
	}
}
