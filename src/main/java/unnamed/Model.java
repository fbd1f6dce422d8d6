/*
 * A plain record of four ints, with no behaviour of its own.
 */
package unnamed;

/** A bit-field definition that ModelCache loads and caches by id: the bits shift..width of the value stored in slot, for kind 1. */
public class Model {
	int kind;
	int slot;
	int width;
	int shift;
}
