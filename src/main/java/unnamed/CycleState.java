/*
 * One static int, initially zero.
 */
package unnamed;

/** Slot 10 of the menu frame look that restoreFrame pops. */
public class CycleState {
	static int savedCycle;
}
