package unnamed;

/** Reads the numbers in text tags: the decimal sprite index of an image tag, the hex value of a colour tag. */
public class SouthernPartitionScheme {

	static final int hashText(CharSequence text, short unused) {
		return ScriptOperand.parseRadix(text, 10, true, 0);
	}

	static final int parseRadix(CharSequence text, int radix, byte unused) {
		return ScriptOperand.parseRadix(text, radix, true, 0);
	}
}
