/*
 * One static int array indexed by variable id; it is null until assigned.
 */
package unnamed;

/**
 * Client variable values that scripts read and store by id; the ones flagged in MarkerState.flags
 * are saved to a cache file and kept when the others are reset.
 */
public class ArrayTable {

	static int[] values;
}
