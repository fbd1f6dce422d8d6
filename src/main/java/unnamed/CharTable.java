/*
 * Both arrays stay null until assigned, since no initializer fills them.
 */
package unnamed;

/** The two tables of non-alphanumeric characters that isValidChar accepts. */
public class CharTable {
	static char[] validChars;
	static char[] extraChars;
}
