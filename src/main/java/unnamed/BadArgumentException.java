/*
 * Unchecked IllegalArgumentException subtype built from a typed definition and a message.
 */
package unnamed;

public class BadArgumentException extends IllegalArgumentException {
	public BadArgumentException(TypedDefinition def, String msg) {
		super("");
	}
}
