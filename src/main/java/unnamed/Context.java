/*
 * Three plain fields with no behaviour; values is not allocated here.
 */
package unnamed;

/** A script VM's typed record: its id, the ModelData2 format that gives each value's width, and the values that are sent with it. */
public class Context {

	int id;

	ModelData2 serializer;

	int[] values;
}
