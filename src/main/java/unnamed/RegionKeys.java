/*
 * One static array of int arrays; nothing here allocates or fills it.
 */
package unnamed;

/**
 * The four-int map keys of each region, as the region rebuild packet sends them.
 */
public class RegionKeys {
	static int[][] keys;
}
