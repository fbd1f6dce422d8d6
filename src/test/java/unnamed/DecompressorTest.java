/*
 * Feeds headerless bzip2 streams to Decompressor.decompress(output, outputLength, data,
 * streamLength, offset) and compares the output byte for byte. Streams placed after a 9-byte gap,
 * as the container leaves them, are decoded from offset 9; the Base64 and block-table cases pass
 * the stream alone with offset 0. The cases cover stopping at the end-of-stream marker, throwing
 * on corrupt or cut input, groups of several blocks, blocks longer than the starting table, and
 * blocks with six code tables. Decompressor.tt is static and shared between decodes, so
 * assertDecodesRepeating sets it back before each one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.util.Base64;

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
     * DecompressBuffer hands on the stream after the container's 9-byte header. Its output
     * length may exceed what the stream holds; decoding stops at the end-of-stream marker and
     * leaves the rest of the output zero.
     */
    @Test
    public void stopsAtTheEndOfStreamMarker() {
        // The first 9 bytes stay zero in place of the container header, and the length passed is
        // the stream's own, not that of data.
        byte[] data = new byte[9 + STREAM.length];
        System.arraycopy(STREAM, 0, data, 9, STREAM.length);
        // The stream holds 40 + 58 + 7 = 105 bytes, so in a 120-byte output the entries 105 to 119
        // must stay zero.
        byte[] expected = new byte[120];
        for (int i = 0; i < 40; i++) {
            expected[i] = 7;
        }
        for (int i = 0; i < 58; i++) {
            expected[40 + i] = (byte) i;
        }
        // The 40 sevens fill indices 0 to 39 and the 58 counting bytes 40 to 97, so the seven
        // trailing 7s sit at 98 to 104.
        for (int i = 98; i < 105; i++) {
            expected[i] = 7;
        }
        byte[] output = new byte[120];
        Decompressor.decompress(output, output.length, data, STREAM.length, 9);
        assertArrayEquals(expected, output);
    }

    /**
     * DecompressBuffer turns any throw into a 100-byte placeholder, so a corrupt stream must
     * throw rather than decode: a wrong block magic, a block marked randomised, a cut-off stream.
     */
    @Test
    public void corruptOrTruncatedStreamsThrow() {
        byte[] badMagic = new byte[9 + STREAM.length];
        System.arraycopy(STREAM, 0, badMagic, 9, STREAM.length);
        // Flipping the low bit of the first stream byte spoils the 48-bit block magic and leaves
        // the rest of the stream as it was.
        badMagic[9] ^= 1;
        // Each corrupt case asks for 105 bytes, exactly what the intact stream holds, so the
        // output size alone never cuts the decode short.
        assertThrows(RuntimeException.class, () -> Decompressor.decompress(new byte[105], 105, badMagic, STREAM.length, 9));
        byte[] randomised = new byte[9 + STREAM.length];
        System.arraycopy(STREAM, 0, randomised, 9, STREAM.length);
        // The bit after the 48-bit magic and the 32-bit CRC: the top bit of stream byte 10.
        randomised[9 + 10] |= (byte) 0x80;
        assertThrows(RuntimeException.class, () -> Decompressor.decompress(new byte[105], 105, randomised, STREAM.length, 9));
        // Only the first 60 stream bytes are copied, while the length passed stays STREAM.length,
        // so the data ends before the end-of-stream marker; any RuntimeException satisfies the
        // assertion.
        byte[] cut = new byte[9 + 60];
        System.arraycopy(STREAM, 0, cut, 9, 60);
        assertThrows(RuntimeException.class, () -> Decompressor.decompress(new byte[105], 105, cut, STREAM.length, 9));
    }

    /**
     * A group longer than one block is stored as several blocks, one after another in the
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
        // 99,981 + 24 = 100,005, so the second block must carry on the 0-to-9 cycle at byte
        // 99,981, whose value is 99,981 % 10 = 1.
        byte[] expected = new byte[100005];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (i % 10);
        }
        byte[] output = new byte[expected.length];
        Decompressor.decompress(output, output.length, data, stream.length, 9);
        assertArrayEquals(expected, output);
    }

    /**
     * The stream comes without its "BZh" header, so nothing tells the decoder its level; a
     * block may hold up to 900,000 bytes (the format's largest, where ensureCapacity stops), more
     * than the 100,000 entries that the block table starts with. The table grows as a block fills
     * it, whether the entry that first passes its end is one of a run of equal bytes (bytes 0 to 9,
     * over and over, 150,000 long) or a lone byte (0 to 4, over and over, 125,000 long: a new byte
     * starts at entry 100,000). Python's bz2 module at level 2, one block each.
     */
    @Test
    public void blocksLongerThanTheStartingTableGrowIt() {
        byte[] runs = {
            49, 65, 89, 38, 83, 89, -53, 2, 96, -124, 0, 29, 75, -64, 0, 127, -32, 32, 0, 96, 41, 84, 48, -104,
            64, 12, 56, 40, -110, -68, 20, 73, 94, -118, 36, -81, -123, 18, 86, 5, 18, 86, 69, 18, 86, -123,
            18, 86, -59, 18, 87, -30, -119, 43, -126, -119, 43, -94, -18, 72, -89, 10, 18, 25, 96, 76, 16, -128,
        };
        byte[] lone = {
            49, 65, 89, 38, 83, 89, 88, 25, -8, 66, 0, 48, -45, -64, 0, 124, 0, 32, 0, 80, 102, -128, 41, 68,
            -45, -124, -108, 22, 9, 40, 45, 18, 80, 94, 18, 80, 92, 36, -96, -66, 46, -28, -118, 112, -95, 32,
            -80, 51, -16, -124,
        };
        // The runs stream is 150,000 bytes of period 10 and the lone stream 125,000 bytes of
        // period 5, both past the 100,000 entries the table starts with.
        assertDecodesRepeating(runs, 10, 150000);
        assertDecodesRepeating(lone, 5, 125000);
    }

    /**
     * Libbzip2 (which Python's bz2 module wraps) sends a block of 2,400 or more coded symbols
     * with six code tables, the most that the format allows; and a block whose own start sorts
     * first among its rotations has origPtr 0, as this one, which starts with its only two zeros,
     * has. Here, at level 1, 4,000 bytes: two zeros, then 1
     * plus bit 16 of a 31-bit linear congruential generator (seed 12345, times 1103515245 plus
     * 12345), stepped once a byte from the first.
     */
    @Test
    public void decodesABlockWithSixCodeTablesAndOrigPtrZero() {
        // This stream starts at offset 0 of its array, with no gap before it.
        byte[] stream = Base64.getDecoder().decode(
            "MUFZJlNZJMODNgAAAEAAfwBgBz7wAAAAAAAAEQwBDAEMAJPVJJAhKTTEMBgRwjpVRyaKQKQKFeQvNiokRklIxGt7"
            + "3a54GLOdRRYNHu7JRVEEYjYmYsmFMXu5NhCnO0pJlsAwyySRpI0+7cry4kQxQIo67o3ORjMZgjLu10LGCEoiAiQs"
            + "ARSY0RplmJShUkcnbkCDBIGmk5xpHLjMRERYu7kpIGMhXd0WkoCDTd3DBFhVKX7t0UlgvLoNLNpIhGZ3Xd24gSg2"
            + "YiEEmIIFOXYQGCXdxokbnZlGSSLly7roRDDJInLjAaEIF810SEsgyAFCGRMgKXlwkYGYIhl3dSiTMddcp3VzUGpg"
            + "mCHOgi7uiAApCzb+cSZRQwGTZMFBvOw5cxiYUty5EmGJRTnACTO7ij5biJmYlQEkQmhCkCmhABhJJmQzZedhGZJJ"
            + "mkc7OauMSRd1yMd3AhzgZiIiZFhgHTm5zbK1gcupiBkSF+7sQF7rkMmiGC7uphEZjF3cQjLu7SJKkMyUmiQZpCgT"
            + "MxlcuUZSJQMpGZCHdtxN7uMlgQUwGEEyJijDTCR53nMiUwDTSNL3diKK7u6a4oaAMaUMoWClBTHNc0Ny6B/OBt5u"
            + "MaMSudJJSGZjXddg2DLMRNMA2NESJLnGJO53RK91yNkoQy84kr3V1GYYabES86AojN3dpBru7JRoxi5xF3XIiguc"
            + "IUQkZmG7uO73rpech3dNy6Da2UhQmIiSkUk93RMmMAWGTHpxJXLgGCQJJzstIRd11JndxOu6GYBc3GYaO7smIBMz"
            + "GxMcupkmJKQskYEIwwoqZsGQCKO489Jy6Un7uiQ192OYZtWY5XLuvm8bFvXdY1AzUpEoZ3a4ljRvNeeaJKNi5YuW"
            + "jGrlRVJUVXIqTG85I1e4rR2RhJqbwu5IpwoSBJhwZsA=");
        byte[] expected = new byte[4000];
        int seed = 12345;
        for (int i = 0; i < expected.length; i++) {
            // + binds tighter than &, so the mask keeps the low 31 bits of seed * 1103515245 +
            // 12345, and the int overflow of the multiply does not change those bits. The
            // generator steps for every i, the two zero bytes included, so byte 2 uses the third
            // value.
            seed = seed * 1103515245 + 12345 & 0x7fffffff;
            // Each byte after the first two is bit 16 of the masked seed plus one, so 1 or 2.
            expected[i] = (byte) (i < 2 ? 0 : 1 + (seed >> 16 & 1));
        }
        byte[] output = new byte[expected.length];
        Decompressor.decompress(output, output.length, stream, stream.length, 0);
        assertArrayEquals(expected, output);
    }

    private static void assertDecodesRepeating(byte[] stream, int period, int length) {
        // tt is static, so a table grown by an earlier decode would still be large here; setting
        // it back to 100,000 entries makes each block outgrow it again.
        Decompressor.tt = new int[100000];
        byte[] expected = new byte[length];
        for (int i = 0; i < length; i++) {
            expected[i] = (byte) (i % period);
        }
        byte[] output = new byte[length];
        Decompressor.decompress(output, length, stream, stream.length, 0);
        assertArrayEquals(expected, output);
    }
}
