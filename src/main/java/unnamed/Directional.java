/*
 * Declares one method returning an int id, with an int argument.
 */
package unnamed;

/** A constant that TagSlot.findById can pick out of an array by its id. */
public interface Directional {

	int getId(int unused);
}
