/*
 * Decodes bzip2 blocks into a caller's byte array. decompress reads each 48-bit block marker, and
 * readBlock undoes the Huffman, move-to-front and zero-run coding into the shared tt array.
 * decompress then inverts the Burrows-Wheeler transform through links kept in tt's upper bits and
 * expands the final run-length coding. All bit-reading state is static and fed through readBits
 * from source, so decompress is synchronized and clears source when done.
 */
package unnamed;

/**
 * Decodes the bzip2 stream of a type-1 cache file, stored without its "BZh" header.
 */
public class Decompressor {
    static final long BLOCK_MAGIC = 0x314159265359L;
    static final long END_MAGIC = 0x177245385090L;
    static final int GROUP_SIZE = 50;
    static final int MAX_CODE_LENGTH = 20;
    /**
     * Shared by every call: readBlock stores byte values in the low 8 bits and decompress adds
     * successor links above them; the array starts at 100000 entries and only grows.
     */
    static int[] tt = new int[100000];
    static byte[] source;
    static int bytePos;
    static int bitBuffer;
    static int bitCount;

    /**
     * The constructor throws, so the class is used only through its static methods.
     */
    Decompressor() {
        throw new Error();
    }

    /**
     * Fills output with the first length bytes decoded from the stream that starts at offset in
     * data. Decoding stops at the end-of-stream marker or once output is full.
     */
    static synchronized void decompress(byte[] output, int length, byte[] data, int compressedLength, int offset) {
        source = data;
        bytePos = offset;
        bitBuffer = 0;
        bitCount = 0;
        int outPos = 0;
        while (outPos < length) {
            // readBits handles at most 24 bits per call, so the 48-bit marker is two reads joined.
            long magic = (long) readBits(24) << 24 | readBits(24);
            if (magic == END_MAGIC) {
                break;
            }
            if (magic != BLOCK_MAGIC) {
                throw new RuntimeException();
            }
            // The block CRC's two 16-bit halves are read and discarded.
            readBits(16);
            readBits(16);
            // A set randomised flag throws, so only unrandomised blocks are decoded.
            if (readBits(1) != 0) {
                throw new RuntimeException();
            }
            // origPtr must name a row inside this block, which is checked once readBlock has given
            // the block's length.
            int origPtr = readBits(24);
            int blockLength = readBlock();
            if (origPtr < 0 || origPtr >= blockLength) {
                throw new RuntimeException();
            }
            // Counting sort of the block's bytes: after the prefix sums, cftab[b] is the first
            // sorted slot of byte b; for bytes b, a, b this gives cftab['a'] 0 and cftab['b'] 1.
            int[] cftab = new int[257];
            for (int i = 0; i < blockLength; i++) {
                cftab[(tt[i] & 0xff) + 1]++;
            }
            for (int i = 1; i < 257; i++) {
                cftab[i] += cftab[i - 1];
            }
            // Slot cftab[b] receives position i in its upper 24 bits; the OR depends on readBlock
            // having written plain byte values, and 900000 fits in 24 bits.
            for (int i = 0; i < blockLength; i++) {
                int b = tt[i] & 0xff;
                tt[cftab[b]] |= i << 8;
                cftab[b]++;
            }
            // Following the links from origPtr's slot yields the block's bytes in original order,
            // each step reading the byte from the low 8 bits and the next slot from above them.
            int pos = tt[origPtr] >>> 8;
            int last = -1;
            int runCount = 0;
            for (int i = 0; i < blockLength && outPos < length; i++) {
                pos = tt[pos];
                int b = pos & 0xff;
                pos >>>= 8;
                // Four equal bytes are followed by a count of further copies of that byte.
                if (runCount == 4) {
                    for (int n = 0; n < b && outPos < length; n++) {
                        output[outPos++] = (byte) last;
                    }
                    // The run state clears after a count byte, so the count is never taken as a
                    // data byte; "aaaa" followed by a count of 2 outputs six a's.
                    runCount = 0;
                } else {
                    if (b == last) {
                        runCount++;
                    } else {
                        runCount = 1;
                        last = b;
                    }
                    output[outPos++] = (byte) b;
                }
            }
        }
        // Drops the reference so the input array is not held between calls.
        source = null;
    }

    /**
     * Reads the Huffman tables and move-to-front symbols of one block into the low bytes of tt,
     * and returns the block's length.
     */
    static int readBlock() {
        int[] seqToUnseq = new int[256];
        int inUse = 0;
        // Bit i of usedGroups, counted from the top, gives bytes 16*i to 16*i+15 a 16-bit mask of
        // their own; for example bit 6, then bit 1 of its mask, adds byte 97 to seqToUnseq.
        int usedGroups = readBits(16);
        for (int i = 0; i < 16; i++) {
            if ((usedGroups & 0x8000 >>> i) != 0) {
                int used = readBits(16);
                for (int j = 0; j < 16; j++) {
                    if ((used & 0x8000 >>> j) != 0) {
                        seqToUnseq[inUse++] = i * 16 + j;
                    }
                }
            }
        }
        if (inUse == 0) {
            throw new RuntimeException();
        }
        // The alphabet holds two run symbols, inUse - 1 move-to-front positions and the
        // end-of-block symbol.
        int alphaSize = inUse + 2;
        int groups = readBits(3);
        int selectorCount = readBits(15);
        if (groups < 2 || groups > 6 || selectorCount < 1) {
            throw new RuntimeException();
        }
        int[] groupOrder = new int[groups];
        for (int i = 0; i < groups; i++) {
            groupOrder[i] = i;
        }
        int[] selectors = new int[selectorCount];
        for (int i = 0; i < selectorCount; i++) {
            // Each selector is a unary count of 1 bits, then a move-to-front step over the group
            // order; bits 1, 1, 0 pick groupOrder[2] and move it to the front.
            int j = 0;
            while (readBits(1) != 0) {
                j++;
                if (j >= groups) {
                    throw new RuntimeException();
                }
            }
            int group = groupOrder[j];
            for (; j > 0; j--) {
                groupOrder[j] = groupOrder[j - 1];
            }
            groupOrder[0] = group;
            selectors[i] = group;
        }
        int[][] perm = new int[groups][alphaSize];
        int[][] first = new int[groups][MAX_CODE_LENGTH + 1];
        int[][] count = new int[groups][MAX_CODE_LENGTH + 1];
        int[][] start = new int[groups][MAX_CODE_LENGTH + 1];
        for (int t = 0; t < groups; t++) {
            int[] lengths = new int[alphaSize];
            // Lengths are delta coded from a 5-bit start: after each 1 bit, a 0 adds one and a 1
            // subtracts one, and a 0 bit fixes the current length; start 5 with bits 1 0 0 gives
            // 6.
            int current = readBits(5);
            for (int s = 0; s < alphaSize; s++) {
                while (true) {
                    if (current < 1 || current > MAX_CODE_LENGTH) {
                        throw new RuntimeException();
                    }
                    if (readBits(1) == 0) {
                        break;
                    }
                    current += readBits(1) == 0 ? 1 : -1;
                }
                lengths[s] = current;
            }
            int p = 0;
            int code = 0;
            // Canonical codes: lengths 1, 2 and 2 for symbols A, B and C give A the code 0, B 10
            // and C 11, with first[t][2] set to 2 and perm listing the symbols by length.
            for (int len = 1; len <= MAX_CODE_LENGTH; len++) {
                first[t][len] = code;
                start[t][len] = p;
                for (int s = 0; s < alphaSize; s++) {
                    if (lengths[s] == len) {
                        perm[t][p++] = s;
                        count[t][len]++;
                    }
                }
                // This reads as (code + count) << 1, because + binds tighter than <<.
                code = code + count[t][len] << 1;
            }
        }
        int[] mtf = new int[inUse];
        for (int i = 0; i < inUse; i++) {
            mtf[i] = i;
        }
        int endOfBlock = inUse + 1;
        int blockLength = 0;
        int selectorIndex = 0;
        int groupLeft = 0;
        int group = 0;
        int run = 0;
        int runWeight = 1;
        while (true) {
            // Every 50 symbols the next selector picks the table, and running out of selectors
            // throws.
            if (groupLeft == 0) {
                if (selectorIndex >= selectorCount) {
                    throw new RuntimeException();
                }
                group = selectors[selectorIndex++];
                groupLeft = GROUP_SIZE;
            }
            groupLeft--;
            int symbol = -1;
            int code = 0;
            // Bits are added one at a time until the code falls inside some length's range; if 20
            // bits match nothing, the block is rejected.
            for (int len = 1; len <= MAX_CODE_LENGTH; len++) {
                code = code << 1 | readBits(1);
                int index = code - first[group][len];
                if (index >= 0 && index < count[group][len]) {
                    symbol = perm[group][start[group][len] + index];
                    break;
                }
            }
            if (symbol < 0) {
                throw new RuntimeException();
            }
            // Symbols 0 and 1 spell a run length of the front byte in bijective base 2.
            if (symbol <= 1) {
                // Example: RUNA then RUNB gives 1 + 4 = 5 copies, and RUNB alone gives 2.
                run += runWeight << symbol;
                runWeight <<= 1;
                continue;
            }
            // A pending run is written out before any other symbol, so it always repeats the byte
            // that was at the front of mtf when the run began.
            if (run > 0) {
                int b = seqToUnseq[mtf[0]];
                ensureCapacity(blockLength + run);
                for (int n = 0; n < run; n++) {
                    tt[blockLength++] = b;
                }
                run = 0;
                runWeight = 1;
            }
            if (symbol == endOfBlock) {
                return blockLength;
            }
            // Symbol 2 means position 1: the byte there moves to the front and is output.
            int index = symbol - 1;
            int value = mtf[index];
            for (; index > 0; index--) {
                mtf[index] = mtf[index - 1];
            }
            mtf[0] = value;
            ensureCapacity(blockLength + 1);
            tt[blockLength++] = seqToUnseq[value];
        }
    }

    /**
     * Grows tt by doubling, at least to size, up to 900000, the largest bzip2 block; any block
     * larger than that throws.
     */
    static void ensureCapacity(int size) {
        if (size > 900000) {
            throw new RuntimeException();
        }
        if (size > tt.length) {
            int[] grown = new int[Math.min(900000, Math.max(size, tt.length * 2))];
            System.arraycopy(tt, 0, grown, 0, tt.length);
            tt = grown;
        }
    }

    /**
     * Bytes enter at the bottom of bitBuffer and bits leave from the top of its valid part; n must
     * stay at most 24 so the valid bits fit in an int, and reading past the end of source throws
     * ArrayIndexOutOfBoundsException.
     */
    static int readBits(int n) {
        while (bitCount < n) {
            bitBuffer = bitBuffer << 8 | source[bytePos++] & 0xff;
            bitCount += 8;
        }
        bitCount -= n;
        return bitBuffer >>> bitCount & (1 << n) - 1;
    }
}
