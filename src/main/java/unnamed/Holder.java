/*
 * Two shared instances, a package-visible default and a public alternate, both created when the
 * class loads.
 */
package unnamed;

public class Holder {

	static Holder defaultInstance = new Holder();
	public static Holder alternateInstance = new Holder();

	Holder() {
	}
}
