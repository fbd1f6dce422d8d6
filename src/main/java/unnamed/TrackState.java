/*
 * One static boolean, false until the server sets it.
 */
package unnamed;

/**
 * The flag that the server sends with the tracked id (SET_TRACKED_STATE).
 */
public class TrackState {
    static boolean trackedFlag;
}
