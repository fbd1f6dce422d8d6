/*
 * The only constructor keeps the cause and message in the class's own package-private fields.
 */
package unnamed;

/**
 * A runtime failure with the trail of the methods that it passed through, built by
 * ErrorHelper.wrapException.
 */
public class WrappedException extends RuntimeException {
	String message;
	Throwable cause;

	WrappedException(Throwable cause, String message) {
		this.cause = cause;
		this.message = message;
	}
}
