/*
 * A single static int with no logic; it reads 0 until assigned.
 */
package unnamed;

/** Slot 3 of the menu frame look that restoreFrame pops. */
public class AudioState {
	static int savedRange;
}
