/*
 * Four shared instances that wrap the integers 0 through 3.
 */
package unnamed;

public class Mode2 {

	public static Mode2 ZERO = new Mode2(0);
	public static Mode2 TWO = new Mode2(2);
	public static Mode2 THREE = new Mode2(3);
	public static Mode2 ONE = new Mode2(1);
	public int value;

	Mode2(int value) {
		this.value = value;
	}

}
