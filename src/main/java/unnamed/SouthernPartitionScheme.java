/*
 * Delegates to ScriptOperand.parseRadix, passing text and radix through with true and 0 fixed.
 */
package unnamed;

/** Reads the hex value of a colour tag. */
public class SouthernPartitionScheme {

	static final int parseRadix(CharSequence text, int radix, byte unused) {
		return ScriptOperand.parseRadix(text, radix, true, 0);
	}
}
