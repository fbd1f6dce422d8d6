package unnamed;

/** Reads the decimal number in a text tag, such as the sprite index of an image tag. */
public class SouthernPartitionScheme {

	static final int hashText(CharSequence text, short unused) {
		return ScriptOperand.parseRadix(text, 10, true, 0);
	}
}
