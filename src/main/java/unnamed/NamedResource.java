/*
 * Exception carrying a message; the boolean argument is ignored.
 */
package unnamed;

public class NamedResource extends LoadException {

	NamedResource(String message, boolean flag) {
		super(message);
	}

	NamedResource(String message) {
		this(message, false);
	}
}
