/*
 * Checks CharDecoder.decode on five bytes: both ends of the 0x80 to 0x9F range, an unassigned byte
 * between them, and two bytes outside it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Script text ops (the URL-decode op) and definition type chars read bytes as CP1252; 0x80 to 0x9F go through the table, unassigned ones give '?'; every other byte is itself. */
public class CharDecoderTest {

	@Test
	public void decodesCp1252Bytes() {
		// 0x81 has no CP1252 character, so it gives '?'.
		char[] decoded = {CharDecoder.decode((byte) 0x80, 0), CharDecoder.decode((byte) 0x81, 0),
				CharDecoder.decode((byte) 0x9F, 0), CharDecoder.decode((byte) 0xA0, 0), CharDecoder.decode((byte) 'A', 0)};
		assertArrayEquals(new char[] {'\u20ac', '?', '\u0178', '\u00a0', 'A'}, decoded);
	}
}
