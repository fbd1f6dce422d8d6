/*
 * A static holder only; the arrays start null and the flags false until assigned.
 */
package unnamed;

/**
 * Holds loose client state: a flag per friend, the redraw state,
 * the pooled stream buffers, and the ready and debug-text flags.
 */
public class GameState2 {
	static boolean[] flags;
	static int redrawState;
	static StreamBuffer[] buffers;
	static boolean readyFlag;
	static boolean showDebugText;
}
