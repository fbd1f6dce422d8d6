/*
 * Reads packed numbers from one ByteBuffer through PackedReader's static readers, whose position
 * carries over from each read to the next, and checks both the values and where the buffer ends
 * up.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * Model2 reads vertex deltas, texture indices and optional labels in one byte when the first
 * is below 128, else in two; a wide 32767 means no label (-1). Each read must take exactly its
 * bytes, or every later number in the model is misread.
 */
public class PackedReaderTest {

	@Test
	public void oneOrTwoBytesByTheTopBitOfTheFirst() {
		// Layout: three deltas in 1 + 2 + 2 bytes, two indices in 1 + 2, two optional indices in 2
		// + 1.
		ByteBuffer buffer = ByteBuffer.wrap(new byte[] {
			0x7F, (byte) 0x80, 0x00, (byte) 0xFF, (byte) 0xFF,
			0x7F, (byte) 0x80, (byte) 0x80,
			(byte) 0xFF, (byte) 0xFF, 0x7F,
		});
		// Deltas: 0x7F - 64 = 63, 0x8000 - 49152 = -16384, 0xFFFF - 49152 = 16383.
		assertArrayEquals(new int[] {63, -16384, 16383},
				new int[] {PackedReader.readDelta(buffer), PackedReader.readDelta(buffer), PackedReader.readDelta(buffer)});
		// Indices: 127 in one byte, 0x8080 - 32768 = 128 in two.
		assertArrayEquals(new int[] {127, 128},
				new int[] {PackedReader.readTextureIndex(buffer), PackedReader.readTextureIndex(buffer)});
		// Optional: the wide 32767 is none; a one-byte 127 is itself.
		assertArrayEquals(new int[] {-1, 127},
				new int[] {PackedReader.readOptionalIndex(buffer), PackedReader.readOptionalIndex(buffer)});
		// 11 = 5 + 3 + 3, the widths of the reads above, so the last read ends exactly at the end
		// of the buffer.
		assertEquals(11, buffer.position());
	}

	@Test
	public void textureOriginTakesThreeBytes() {
		// Model2.decodeModel steps the origins by 7 bytes at version 14 (a short, one packed Y, a
		// short) and by 9 from 15 (three packed values), so each packed origin is three bytes.
		ByteBuffer buffer = ByteBuffer.wrap(new byte[] {0x12, 0x34, 0x56, 0x01, 0x02, 0x03});
		// Three bytes, high first: 0x12, 0x34, 0x56 read as 0x123456.
		assertEquals(0x123456, PackedReader.readTextureOrigin(buffer));
		assertEquals(0x010203, PackedReader.readTextureOrigin(buffer));
		assertEquals(6, buffer.position());
	}
}
