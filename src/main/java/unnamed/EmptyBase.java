/*
 * Holds an empty final method; its constructor always throws an Error.
 */
package unnamed;

public class EmptyBase {

    final void noop() {
    }

    EmptyBase() {
        throw new Error();
    }
}
