package unnamed;

/**
 * The local tile of the walk destination; an x of 0 means none. Nothing in the tree sets it;
 * MapSceneLoader only shifts it.
 */
public class Destination {
	static int x;
	static int y;
}
