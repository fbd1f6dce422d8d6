/*
 * A single static factory that builds one output, registers it with the shared mixer thread and
 * returns it.
 */
package unnamed;

import java.awt.Canvas;

/** Opens the sound outputs of the sound start-up (AbstractCanvas.initSoundSystem). */
public class AudioOutputFactory {

	/**
	 * Opens audio output {@code slot} (0 or 1) on the canvas and hands it
	 * to the shared mixer thread, which refills every registered output (NetworkThread.run) until
	 * SoundMixer.release takes it back. The output is the javax.sound device (IndexIds) with one
	 * block buffer of 256 frames, 512 samples in stereo, as its onBlock reads. A failed open is
	 * retried by refill after 2000 ms, as refill does for its own failures.
	 * Guessed: size is the level that refill keeps queued (lookahead, which nothing else sets and
	 * without which refill writes nothing), and also the first line size, kept within
	 * minBlock..maxBufferSize; the mixer thread is a daemon thread.
	 */
	static final SoundMixer openStream(Canvas canvas, int slot, int size, int dummy) {
		IndexIds device = new IndexIds();
		device.open(canvas, (byte) 0);
		SoundMixer output = device;
		// The shift doubles the buffer when SoundMixer.highQuality is set.
		output.buffer = new int[256 << (SoundMixer.highQuality ? 1 : 0)];
		output.lookahead = size;
		// If size exceeds maxBufferSize, the first write uses maxBufferSize while lookahead keeps
		// the full size.
		output.bufferSize = Math.max(SoundMixer.minBlock, Math.min(size, SoundMixer.maxBufferSize));
		try {
			output.onWrite(output.bufferSize, 0);
		} catch (Exception e) {
			output.onRefill(331463442);
			// resumeTime is set 2000 ms ahead of now, so the failed output waits before being
			// tried again.
			output.resumeTime = Clock.now((byte) 1) + 2000L;
		}

		// The thread is created once, on the first open; later opens only fill its pending slots.
		if (SoundMixer.activeMixer == null) {
			SoundMixer.activeMixer = new NetworkThread();
			Thread thread = new Thread(SoundMixer.activeMixer);
			thread.setDaemon(true);
			thread.start();
		}

		// A second open with the same slot replaces the earlier output in pending.
		SoundMixer.activeMixer.pending[slot] = output;
		return output;
	}
}
