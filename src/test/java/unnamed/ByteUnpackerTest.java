/*
 * Checks ByteUnpacker.unpack on each kind of input: a byte array copied or returned as is, a
 * direct ByteBuffer, null, and an object of another kind.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * ResourceCache3 decrypts a keyed group in place, so it asks for a copy and the cached group
 * stays encrypted; an unkeyed group is used as stored. A group held in a direct buffer is read
 * whole from its start, whatever its position; anything else is an error.
 */
public class ByteUnpackerTest {

	@Test
	public void copiesOnlyWhenAskedAndReadsABufferFromItsStart() {
		byte[] stored = {1, 2, 3, 4};
		byte[] copy = ByteUnpacker.unpack(stored, true, 0);
		// Writing to the copy leaves stored unchanged, which shows unpack made a new array.
		copy[0] = 9;
		assertArrayEquals(new byte[] {1, 2, 3, 4}, stored);
		assertArrayEquals(new byte[] {9, 2, 3, 4}, copy);
		assertSame(stored, ByteUnpacker.unpack(stored, false, 0));
		ByteBuffer direct = ByteBuffer.allocateDirect(5);
		// put leaves the position at 5, the end, yet all five bytes come back.
		direct.put(new byte[] {5, 6, 7, 8, 9});
		assertArrayEquals(new byte[] {5, 6, 7, 8, 9}, ByteUnpacker.unpack(direct, false, 0));
		assertNull(ByteUnpacker.unpack(null, false, 0));
		// A String is neither an array nor a buffer, so unpack throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ByteUnpacker.unpack("group", false, 0));
	}
}
