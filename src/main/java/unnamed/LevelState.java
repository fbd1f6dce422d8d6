/*
 * A single static int field, zero until some code assigns it.
 */
package unnamed;

/** Slot 0 of the menu frame look that restoreFrame pops. */
public class LevelState {
	static int savedLevel;
}
