package unnamed;

import java.util.zip.CRC32;

/**
 * The standard CRC-32 over a range of a byte array, as packets carry it.
 */
public class Crc32 {

	/**
	 * Checksums the bytes from start up to, not including, end.
	 */
	static final int compute(byte[] data, int start, int end, int dummy) {
		CRC32 crc = new CRC32();
		crc.update(data, start, end - start);
		return (int) crc.getValue();
	}
}
