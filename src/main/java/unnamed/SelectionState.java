/*
 * Holds three static ints that every caller shares as one selection.
 */
package unnamed;

/**
 * The selection state that the reset clears; coordinates of -2 mean nothing is selected.
 */
public class SelectionState {
	static int mode;
	static int selectedX;
	static int selectedY;
}
