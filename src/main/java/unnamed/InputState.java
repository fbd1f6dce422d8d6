/*
 * A single static int field, zero until some code assigns it.
 */
package unnamed;

/** Slot 2 of the menu frame look that restoreFrame pops. */
public class InputState {
	static int savedMouse;
}
