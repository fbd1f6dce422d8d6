/*
 * Two statics: plane starts at 0 and store starts null.
 */
package unnamed;

/**
 * The plane that the local player stands on, which the view and path finding read.
 */
public class Viewport {
	static int plane;
	/**
	 * The model loader that the script ops read models from; no writer in the tree.
	 */
	static ModelCache store;
}
