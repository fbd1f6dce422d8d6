/*
 * Holds two objects in public mutable fields.
 */
package unnamed;

public class ObjectPair {

	public Object first;
	public Object second;

	public ObjectPair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

}
