package unnamed;

/**
 * Holds the archive whose named groups the NamedSource loading steps report on.
 */
public class AnimBone {
	/** Read by NamedSource.getProgress for a group's load percentage; no writer in the tree. */
	static ResourceCache3 registry;
}
