/*
 * Worker thread plus a polled login step routine. run() refills up to two pending mixers about
 * every 10 ms until started is set, holding stopRequested true while it runs. pollNetworkState is
 * a state machine keyed on ScriptHelpers3.cacheBuffer. INSTANCE opens the socket and sends the
 * XTEA-encrypted login block, then moves to EMPTY_INSTANCE. EMPTY_INSTANCE waits for one reply
 * byte and either installs ISAAC ciphers or closes output. null means idle. A poll-count limit or
 * any IOException calls AnimatedModelBuilder.clearStatics.
 */
package unnamed;

import java.io.IOException;

public class NetworkThread extends WorkerThread implements Runnable {

	public static SharedHandle handle;

	@Override
	public final void run() {
		try {
			// stopRequested is cleared on normal exit too; the catch below only runs if reporting
			// itself throws, since the inner catch takes every Exception.
			stopRequested = true;
			try {
				try {
					while (started != true) {
						// pending has two slots, and null slots are skipped.
						for (int index = 0; index < 2; index++) {
							SoundMixer mixer = pending[index];
							if (null != mixer)
								mixer.refill(425339976);
						}
						LinkNode.sleepQuietly(10L);
						Notifier.postActionEvent(null, -1086923830);
					}
				} catch (Exception exception) {
					// Any exception ends the loop, then falls through to clearing stopRequested.
					Logger.report(null, exception, (short) -24181);
				}
			} catch (RuntimeException exception) {
				stopRequested = false;
				throw exception;
			}
			stopRequested = false;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(9184) + ')');
		}
	}

	NetworkThread() {
	}

	static final void pollNetworkState(int dummy) {
		try {
			if (ScriptHelpers3.cacheBuffer != null) {
				try {
					int limit;

					// The limit is 250 polls when activeCount is 0 and 2000 otherwise; the call
					// that pushes pendingCount past it (for example to 251) calls clearStatics.
					if (ScriptHelpers3.activeCount == 0) {
						limit = 250;
					} else {
						limit = 2000;
					}

					ScriptHelpers3.pendingCount++;

					if (ScriptHelpers3.pendingCount > limit) {
						AnimatedModelBuilder.clearStatics(261104990);
					}

					if (ScriptHelpers3.cacheBuffer == ScriptOps2.INSTANCE) {
						Client2.connection
								.attach(SpriteRenderer2
										.wrapSocket(WorldInfo.current.openSocket(true),
												15000, -649048480),
										WorldInfo.current.host, (byte) 0);
						Client2.connection.clearQueue((short) 8191);
						ViewLayout packet = TileRenderer3.createLayout(-1410195138);
						packet.renderer.writeByte(OpCode.TOP.code);
						packet.renderer.writeInt(0, 16711935);
						// The length patched in later is position minus this mark, so it counts
						// everything written after the zero int.
						int lengthStart = packet.renderer.position;
						packet.renderer.writeInt(DateFormatter.zoneMode, 16711935);
						packet.renderer.writeInt(718, 16711935);
						// generateKeys receives the packet, and its result is kept in
						// ColorPalette.keys, which later seeds both ISAAC ciphers.
						ColorPalette.keys = PaletteBuilder.generateKeys(packet, -201782073);
						// XTEA encryption begins here, after the key block.
						int encryptStart = packet.renderer.position;
						packet.renderer.writeInt(Client2.loginValue, 2134259589);
						packet.renderer.writeInt(Client2.loginOption, 16711935);
						packet.renderer.writeLong64(Client2.loginStamp);
						packet.renderer.writeByte(SynthTone.sharedPatch.getValue(694163818));
						packet.renderer.writeByte(Client2.preferences.mode);
						ConnectionBuffers.fillRandomKey(packet.renderer, (byte) 1);
						String extra = Client2.extraInfo;
						if (extra != null) {
							packet.renderer.writeByte(1);
							packet.renderer.writeCString(extra, 2125451920);
						} else {
							packet.renderer.writeByte(0);
						}
						PixelBuffer.sharedBuffer.writeTo(packet.renderer, -1943858301);
						// Seven bytes are skipped without being written before encryption and
						// length patching.
						packet.renderer.position += 7;
						// encrypt everything written after the key block
						packet.renderer.encryptXtea(ColorPalette.keys, encryptStart,
								packet.renderer.position, -2001901156);
						packet.renderer.patchShort(packet.renderer.position - lengthStart,
								1585504133);
						Client2.connection.enqueue(packet, (byte) -37);
						Client2.connection.flushBuffer(-1810127022);
						// Moves to the reply-waiting stage, so the next poll skips the send path.
						ScriptHelpers3.cacheBuffer = ScriptOps2.EMPTY_INSTANCE;
					}

					// Until a byte is available nothing is read, and the poll simply returns and
					// tries again on the next call.
					if (ScriptOps2.EMPTY_INSTANCE == ScriptHelpers3.cacheBuffer
							&& Client2.connection.getStream(537308016).hasAvailable(1, (byte) -109)) {
						Client2.connection.getStream(537308016).readInto(
								Client2.connection.inBuffer.buffer,
								0,
								1,
								(byte) -97);
						// The reply byte is masked to 0–255 and looked up among the LevelConstant
						// values.
						ScriptHelpers3.stateRecord = (LevelConstant) TagSlot
								.findById(
										LocationResolver.valuesOfKind((short) 4505),
										Client2.connection.inBuffer.buffer[0] & 255, (byte) 2);

						if (ScriptHelpers3.stateRecord == LevelConstant.LEVEL_2) {
							// outputQueue is built from the raw keys; the offset seeds below feed
							// pendingQueue, which is also installed as the input decoder.
							Client2.connection.outputQueue = new IsaacRandom(
									ColorPalette.keys);
							// The inbound cipher uses each key plus 50, for example key 7 becomes
							// seed 57. outputQueue uses the raw keys.
							int[] seeds = new int[4];

							for (int index = 0; index < 4; index++) {
								seeds[index] = 50 + ColorPalette.keys[index];
							}

							Client2.connection.pendingQueue = new IsaacRandom(seeds);
							new IsaacRandom(seeds);
							Client2.connection.inBuffer.setDecoder(Client2.connection.pendingQueue, (byte) 81);
							ActionDispatcher.setGameState(8, 1887293413);
							Client2.connection.clearQueue((short) 8191);
							// The input position and connection slot fields are reset so the
							// session starts from a clean buffer.
							Client2.connection.inBuffer.position = 0;

							Client2.connection.nextSlot = null;
							Client2.connection.spareSlot = null;
							Client2.connection.activeSlot = null;
							Client2.connection.writeIndex = 0;
						} else {
							// Any other reply closes the output side.
							Client2.connection.closeOutput((byte) 83);
						}

						// Both outcomes clear cacheBuffer to null, which makes later polls idle.
						Client2.connection.currentSlot = null;
						ScriptHelpers3.cacheBuffer = null;
					}
				} catch (IOException exception) {
					// An IOException at any stage ends in clearStatics, as the timeout does.
					AnimatedModelBuilder.clearStatics(-1990066446);
				}
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-10091) + ')');
		}
	}
}
