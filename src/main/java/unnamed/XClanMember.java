/*
 * One static int slot, zero until written.
 */
package unnamed;

/** Slot 1 of the menu frame look that restoreFrame pops. */
public class XClanMember {
	static int savedMode;
}
