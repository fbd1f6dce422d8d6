/*
 * One static table of 521 ints, all zero until filled.
 */
package unnamed;

/** The table from AWT key codes to the client's own key codes, indexed by the AWT code (up to 520). */
public class KeyTable {

	static int[] keyCodes = new int[521];
}
