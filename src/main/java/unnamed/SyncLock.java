/*
 * unpack reads the unpacked size from the trailer of a gzip member and hands the data to
 * decodeInto. decodeInto checks the magic bytes, skips the header and inflates the raw deflate
 * data with one reused Inflater.
 */
package unnamed;

import java.util.zip.Inflater;

/**
 * Inflates gzip members; one shared instance serves the cache, so callers lock on it.
 */
public class SyncLock {

	Inflater inflater;

	/**
	 * Inflates the gzip member that starts at the buffer's position into output, which must have the unpacked size.
	 */
	final void decodeInto(PacketBuffer buffer, byte[] output, int dummy) {
		// 31 and -117 are the two gzip magic bytes, 0x1f and 0x8b, written as signed Java bytes.
		if (buffer.buffer[buffer.position] != 31 || buffer.buffer[buffer.position + 1] != -117) {
			throw new RuntimeException("");
		}

		if (this.inflater == null) {
			// Nowrap mode reads raw deflate data, because the gzip header is skipped by hand.
			this.inflater = new Inflater(true);
		}

		try {
			// Skips the fixed 10-byte header and leaves the 8-byte trailer out of the input.
			this.inflater.setInput(buffer.buffer, buffer.position + 10, buffer.buffer.length - (buffer.position + 10 + 8));
			this.inflater.inflate(output);
		} catch (Exception exception) {
			// The Inflater is reset on failure too, so the shared instance stays usable.
			this.inflater.reset();
			throw new RuntimeException("");
		}

		this.inflater.reset();
	}

	/**
	 * Inflates a whole gzip member; the unpacked size comes from its trailer.
	 */
	final byte[] unpack(byte[] data, short dummy) {
		PacketBuffer buffer = new PacketBuffer(data);
		// The last 4 bytes hold the unpacked size, in little-endian order.
		buffer.position = data.length - 4;
		int length = buffer.readIntLE(0);
		byte[] output = new byte[length];
		buffer.position = 0;
		this.decodeInto(buffer, output, dummy);
		return output;
	}
}
