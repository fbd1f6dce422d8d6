/*
 * Holds a single int array; the entry adds no other state.
 */
package unnamed;

/**
 * An entry of RasterContext.sharedStore: the int array that the script array ops read by key.
 */
public class StoredObject {

    int[] values;
}
