/*
 * A single static int that starts at zero.
 */
package unnamed;

/**
 * The cursor mode byte sent by the server.
 */
public class CursorState {
	static int mode;
}
