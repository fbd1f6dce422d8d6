/*
 * Adds one int counter to a cache node, and other classes read and write it.
 */
package unnamed;

/**
 * Sound data that streams play from; load counts the work spent on it in the current mixing round.
 */
public class StreamLoad extends CacheNode {
    int load;
}
