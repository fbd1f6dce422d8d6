/*
 * One static int, 0 until assigned, shared by the whole client.
 */
package unnamed;

/**
 * The chat filter value sent with the chat filter state packet.
 */
public class ChatSettings {
	static int filterValue;
}
