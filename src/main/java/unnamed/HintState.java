/*
 * Two static ints: trackedId starts at 0 and hintX at -1.
 */
package unnamed;

/**
 * Server-set markers: the tracked id from SET_TRACKED_STATE and the scene x of the hinted tile.
 */
public class HintState {
    static int trackedId;
    static int hintX = -1;
}
