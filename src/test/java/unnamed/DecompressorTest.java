package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DecompressorTest {

    /** A bzip2 stream without its "BZh9" header, holding 40 bytes of 7, bytes 0 to 57, then 7 bytes of 7. */
    static final byte[] STREAM = {
        49, 65, 89, 38, 83, 89, 74, -109, 74, 60, 0, 0, 6, 120, 0, 127,
        -1, -1, -1, -1, -1, -1, -32, 32, 0, 84, 96, 0, 0, 0, 6, -125,
        64, 26, 1, -96, 42, 26, 0, 0, 1, -96, 13, 0, 0, 0, 50, 74,
        9, -26, 26, 112, 72, -8, -78, -128, -127, 32, 69, 36, -44, 85, 101, -40,
        101, -90, -36, 117, -25, -32, -124, 81, 71, 36, -77, 79, 69, 35, 21, 85,
        87, 101, -72, 99, -106, 122, 11, 93, -73, -29, -98, -69, 31, -98, -3, -8,
        -69, -110, 41, -62, -124, -126, 84, -102, 81, -32,
    };

    /**
     * C1: decompressBuffer hands on the stream after the container's 9-byte header. Its output
     * length may exceed what the stream holds; decoding stops at the end-of-stream marker and
     * leaves the rest of the output zero.
     */
    @Test
    public void stopsAtTheEndOfStreamMarker() {
        byte[] data = new byte[9 + STREAM.length];
        System.arraycopy(STREAM, 0, data, 9, STREAM.length);
        byte[] expected = new byte[120];
        for (int i = 0; i < 40; i++) {
            expected[i] = 7;
        }
        for (int i = 0; i < 58; i++) {
            expected[40 + i] = (byte) i;
        }
        for (int i = 98; i < 105; i++) {
            expected[i] = 7;
        }
        byte[] output = new byte[120];
        Decompressor.decompress(output, output.length, data, STREAM.length, 9);
        assertArrayEquals(expected, output);
    }

    /**
     * C1: decompressBuffer turns any throw into a 100-byte placeholder, so a corrupt stream must
     * throw rather than decode: a wrong block magic, a block marked randomised, a cut-off stream.
     */
    @Test
    public void corruptOrTruncatedStreamsThrow() {
        byte[] badMagic = new byte[9 + STREAM.length];
        System.arraycopy(STREAM, 0, badMagic, 9, STREAM.length);
        badMagic[9] ^= 1;
        assertThrows(RuntimeException.class, () -> Decompressor.decompress(new byte[105], 105, badMagic, STREAM.length, 9));
        byte[] randomised = new byte[9 + STREAM.length];
        System.arraycopy(STREAM, 0, randomised, 9, STREAM.length);
        // The bit after the 48-bit magic and the 32-bit CRC: the top bit of stream byte 10.
        randomised[9 + 10] |= (byte) 0x80;
        assertThrows(RuntimeException.class, () -> Decompressor.decompress(new byte[105], 105, randomised, STREAM.length, 9));
        byte[] cut = new byte[9 + 60];
        System.arraycopy(STREAM, 0, cut, 9, 60);
        assertThrows(RuntimeException.class, () -> Decompressor.decompress(new byte[105], 105, cut, STREAM.length, 9));
    }

    /**
     * C1: a group longer than one block is stored as several blocks, one after another in the
     * stream, each decoded on from where the one before ended. Here (Python's bz2 module at level 1,
     * blocks of at most 100,000 bytes) the bytes 0 to 9, over and over, 100,005 long: two blocks,
     * of 99,981 and 24 bytes.
     */
    @Test
    public void decodesEveryBlockOfALongGroup() {
        byte[] stream = {
            49, 65, 89, 38, 83, 89, 125, -107, 23, -88, 0, 19, -121, 64, 0, 127, -32, 32, 0, 112, 64, 12, 2, -107,
            67, 9, -100, 84, 21, 30, 85, 5, 71, -86, -126, -93, -27, 65, 81, -123, 65, 81, -107, 65, 81, -91,
            65, 81, -75, 65, 81, -6, -96, -88, -30, -96, -88, -23, -118, 10, -55, 50, -102, -51, -61, -108,
            107, -120, 0, 0, 18, 0, 3, -1, 1, 0, 1, 9, 32, 0, -128, 24, 112, -59, 66, -107, 74, 11, 48, -45,
            -113, 23, 114, 69, 56, 80, -112, 67, 88, -94, 33,
        };
        byte[] data = new byte[9 + stream.length];
        System.arraycopy(stream, 0, data, 9, stream.length);
        byte[] expected = new byte[100005];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (i % 10);
        }
        byte[] output = new byte[expected.length];
        Decompressor.decompress(output, output.length, data, stream.length, 9);
        assertArrayEquals(expected, output);
    }
}
