/*
 * One static int, zero until something assigns it.
 */
package unnamed;

/**
 * Holds one more count of the login file-count list (LoadException.currentLimit).
 */
public class ContextCache {
    static int defaultSize;
}
