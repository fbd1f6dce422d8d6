/*
 * Implementations report their size and release their resources in close.
 */
package unnamed;

/**
 * A native surface of a given size whose resources are freed by close.
 */
public interface Releasable {

    int getWidth();

    int getHeight();

    void close();
}
