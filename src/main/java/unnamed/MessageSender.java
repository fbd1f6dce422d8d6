/*
 * Sends a one-byte value to the server, but only while `Client2.gameState` is 8. The class is a
 * static holder, since its constructor throws.
 */
package unnamed;

public class MessageSender {

	static RenderCache bufferCache = new RenderCache(128);
	public static ResourceCache3 primaryStream;
	public static ResourceCache3 secondaryStream;

	MessageSender() {
			throw new Error();
		}

	public static final void sendMessageIfEnabled(int value, int dummy) {
		try {
			// In any other game state the value is dropped without being queued.
			if (8 == Client2.gameState) {
				ViewLayout packet = Transform2.createBuffer(EntityType.type84, Client2.connection.outputQueue, (byte) 103);
				packet.renderer.writeByte(value);
				Client2.connection.enqueue(packet, (byte) -112);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12919) + ')');
		}
	}
}
