package unnamed;

/**
 * The local tile of the walk destination; an x of 0 means none. No writer in the tree.
 */
public class Destination {
	static int x;
	static int y;
}
