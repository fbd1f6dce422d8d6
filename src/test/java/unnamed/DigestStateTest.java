/*
 * Hashes byte arrays through DigestState and compares the 64-byte results, written as 128 hex
 * digits, with fixed values. digestHex makes the calls in the order they must go: reset(0), one
 * update with the input's length in bits, then finish into a 64-byte array at offset 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The archive check compares these 64-byte digests with the ones in the index. Empty input
 * feeds no byte and pads within one block; so do 31 bytes, whose padding bit leaves exactly the
 * 32 bytes that the length takes; 1000 bytes flush blocks as they are fed and pad into a
 * second block; a million bytes (the standard's million-'a' vector) end exactly on a block, so the
 * last byte fed flushes it.
 */
public class DigestStateTest {

	private static String digestHex(byte[] data) {
		DigestState state = new DigestState();
		state.reset(0);
		// The length is given in bits: 1,000,000 bytes give 8,000,000, well inside an int.
		state.update(data, 8 * data.length);
		byte[] hash = new byte[64];
		state.finish(hash, 0, 0);
		StringBuilder text = new StringBuilder();
		for (byte b : hash) {
			// b & 255 turns the signed byte into 0 to 255, so each byte prints as exactly two hex
			// digits.
			text.append(String.format("%02x", b & 255));
		}
		return text.toString();
	}

	private static byte[] letterA(int count) {
		byte[] data = new byte[count];
		java.util.Arrays.fill(data, (byte) 'a');
		return data;
	}

	@Test
	public void inputPaddedWithinOneBlock() {
		assertEquals("19fa61d75522a4669b44e39c1d2e1726c530232130d407f89afee0964997f7a7"
				+ "3e83be698b288febcf88e3e03c4f0757ea8964e59b63d93708b138cc42a66eb3", digestHex(new byte[0]));
		assertEquals("698d25826e50bfd1f4e67a1ddbe0d40fac00c4b8f49bd17f706e2f4c5c813249"
				+ "a8a2b771acec2a7425c20406acbc672a2bc83a62150af78f0d804d382658af05", digestHex(letterA(31)));
	}

	@Test
	public void inputLongerThanOneBlock() {
		// 1000 = 15 × 64 + 40; the 40 bytes left, the padding bit's byte and the 32-byte length
		// need 73 bytes, more than one 64-byte block.
		assertEquals("fe24b173807796fdac15ebcaf5769f661695601ffeb64490ec0eecd30bd5b2c3"
				+ "773b36d4edaf3175378b8df114e9496c833ef13606e7ab3d455681e98ecc818f", digestHex(letterA(1000)));
	}

	@Test
	public void inputEndingOnABlockBoundary() {
		assertEquals("0c99005beb57eff50a7cf005560ddf5d29057fd86b20bfd62deca0f1ccea4af5"
				+ "1fc15490eddc47af32bb2b66c34ff9ad8c6008ad677f77126953b226e4ed8b01", digestHex(letterA(1000000)));
	}
}
