package unnamed;

/**
 * A quick-chat message header read from a packet: the phrase id and the phrase whose values follow in the buffer.
 */
public class QuickChatEntry {
	int id;
	ModelData2 phrase;
}
