/*
 * Turns stored group data into a byte array, and carries two static fields that describe the
 * packed definition table. unpack returns null for null, shares or copies a byte array, and reads
 * a ByteBuffer out to its full capacity.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Turns a stored group (a byte array or a direct buffer) back into a byte array, and holds the id range of the packed definition table.
 */
public class ByteUnpacker {

	static int lastId;

	static boolean loaded;

	/**
	 * A byte array is returned as it is unless copy is set; a direct buffer is always read into a new array.
	 */
	static final byte[] unpack(Object data, boolean copy, int dummy) {
		if (data == null) {
			return null;
		} else if (data instanceof byte[]) {
			byte[] bytes = (byte[]) data;
			return copy ? Arrays.copyOf(bytes, bytes.length) : bytes;
		} else if (data instanceof ByteBuffer) {
			ByteBuffer buffer = (ByteBuffer) data;
			byte[] bytes = new byte[buffer.capacity()];
			// Rewinds first, so the read starts at index 0 whatever earlier reads left the
			// position at.
			buffer.position(0);
			buffer.get(bytes);
			return bytes;
		} else {
			// Any type other than byte[] or ByteBuffer is rejected.
			throw new IllegalArgumentException();
		}
	}
}
