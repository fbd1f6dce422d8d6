/*
 * Exception carrying only a message, which it hands straight to LoadException.
 */
package unnamed;

public class MessageHolder extends LoadException {

    MessageHolder(String message) {
        super(message);
    }
}
