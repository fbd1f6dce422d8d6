package unnamed;

/**
 * Reads the quick-chat header of a public chat message: the phrase id and its phrase.
 */
public class QuickChatReader {

	/**
	 * Reads the phrase id and looks its phrase up in the quick-chat phrase cache. The values of the
	 * phrase follow in the buffer, for the caller's buildText.
	 * Guessed: the id is an unsigned short, as the other quick-chat packets (private, channel, clan
	 * and broadcast quick chat) read it before loadSprite.
	 */
	static QuickChatEntry read(PacketBuffer buffer, byte dummy) {
		QuickChatEntry entry = new QuickChatEntry();
		entry.id = buffer.readUnsignedShort();
		entry.phrase = LinkedListIterator.linkCache.loadSprite(entry.id, (short) 0);
		return entry;
	}
}
