/*
 * Unchecked exception with an empty message; errorCount starts at zero.
 */
package unnamed;

public class GameException extends RuntimeException {
    static int errorCount = 0;

    public GameException() {
        super("");
    }
}
