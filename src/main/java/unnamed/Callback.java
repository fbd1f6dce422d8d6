/*
 * Declares a single no-argument execute method with no result.
 */
package unnamed;

public interface Callback {

    void execute();
}
