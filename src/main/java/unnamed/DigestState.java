/*
 * Computes a 64-byte digest in three steps. update packs bits into a 64-byte block, processBlock
 * folds each full block into the hash words, and finish pads, folds the last block and writes the
 * result. The static tables are built once and shared by all instances. finish does not clear the
 * state, so reset must run before the object is reused.
 */
package unnamed;

/**
 * Running state of a 512-bit Whirlpool digest: input is fed as a bit count, finish pads and writes 64 bytes.
 */
public class DigestState {
	static final int ROUNDS = 10;
	/**
	 * Each tables[t] is tables[0] rotated right by 8t bits, so one lookup gives a byte's effect at
	 * word position t.
	 */
	static final long[][] tables = new long[8][256];
	static final long[] roundConstants = new long[ROUNDS + 1];

	static {
		int[] exp = { 1, 11, 9, 12, 13, 6, 15, 3, 14, 8, 7, 4, 10, 2, 5, 0 };
		int[] mix = { 7, 12, 11, 13, 14, 4, 9, 15, 6, 3, 8, 10, 2, 5, 1, 0 };
		int[] log = new int[16];
		for (int i = 0; i < 16; i++) {
			log[exp[i]] = i;
		}

		int[] sbox = new int[256];
		for (int x = 0; x < 256; x++) {
			int left = exp[x >> 4];
			int right = log[x & 15];
			int middle = mix[left ^ right];
			sbox[x] = exp[left ^ middle] << 4 | log[right ^ middle];
		}

		for (int x = 0; x < 256; x++) {
			long v1 = sbox[x];
			long v2 = v1 << 1;
			// Doubling overflows past a byte, and xor with 0x11d brings the value back below 256.
			// v2, v4 and v8 are made this way.
			if (v2 >= 256) {
				v2 ^= 0x11d;
			}
			long v4 = v2 << 1;
			if (v4 >= 256) {
				v4 ^= 0x11d;
			}
			long v5 = v4 ^ v1;
			long v8 = v4 << 1;
			if (v8 >= 256) {
				v8 ^= 0x11d;
			}
			long v9 = v8 ^ v1;
			tables[0][x] = v1 << 56 | v1 << 48 | v4 << 40 | v1 << 32 | v8 << 24 | v5 << 16 | v2 << 8 | v9;
			for (int t = 1; t < 8; t++) {
				tables[t][x] = tables[0][x] >>> 8 * t | tables[0][x] << 64 - 8 * t;
			}
		}

		for (int r = 1; r <= ROUNDS; r++) {
			// Round r uses sbox entries 8(r-1) to 8r-1, with the first one in the top byte. For
			// example, r=2 uses sbox[8..15]. roundConstants[0] is never used.
			int i = 8 * (r - 1);
			long constant = 0L;
			for (int t = 0; t < 8; t++) {
				constant |= (long) sbox[i + t] << 56 - 8 * t;
			}
			roundConstants[r] = constant;
		}
	}

	long[] hash = new long[8];
	long bitLength;
	byte[] buffer = new byte[64];
	/**
	 * Bits now in buffer, from 0 to 511. bufferPos is the index of the byte being filled.
	 */
	int bufferBits;
	int bufferPos;

	DigestState() {
	}

	final void reset(int dummy) {
		for (int i = 0; i < 8; i++) {
			this.hash[i] = 0L;
		}
		for (int i = 0; i < 64; i++) {
			this.buffer[i] = 0;
		}
		this.bitLength = 0L;
		this.bufferBits = 0;
		this.bufferPos = 0;
	}

	/**
	 * Feeds bits bits of source; callers pass 8 times the byte count.
	 */
	final void update(byte[] source, long bits) {
		int offset = 0;
		// gap left-aligns a final partial byte, and used is how many bits of the current buffer
		// byte are already taken. Both are 0 when whole bytes are fed.
		int gap = 8 - ((int) bits & 7) & 7;
		int used = this.bufferBits & 7;
		this.bitLength += bits;

		// The last byte is left for the tail below. For example, with bits=16 and used=0 the loop
		// copies source[0]; the tail then copies source[1], moves bufferPos to 2 and sets
		// bufferBits to 16.
		while (bits > 8L) {
			int b = source[offset] << gap & 255 | (source[offset + 1] & 255) >>> 8 - gap;
			this.buffer[this.bufferPos++] |= (byte) (b >>> used);
			this.bufferBits += 8 - used;
			if (this.bufferBits == 512) {
				this.processBlock();
				this.bufferBits = this.bufferPos = 0;
			}
			this.buffer[this.bufferPos] = (byte) (b << 8 - used & 255);
			this.bufferBits += used;
			bits -= 8L;
			offset++;
		}

		int b;
		if (bits > 0L) {
			b = source[offset] << gap & 255;
			this.buffer[this.bufferPos] |= (byte) (b >>> used);
		} else {
			b = 0;
		}

		if (used + bits < 8L) {
			this.bufferBits += (int) bits;
		} else {
			this.bufferPos++;
			this.bufferBits += 8 - used;
			bits -= 8 - used;
			if (this.bufferBits == 512) {
				this.processBlock();
				this.bufferBits = this.bufferPos = 0;
			}
			this.buffer[this.bufferPos] = (byte) (b << 8 - used & 255);
			this.bufferBits += (int) bits;
		}
	}

	/**
	 * Pads with a one bit, zeros and the 256-bit length, then writes the 64 digest bytes at offset.
	 */
	final void finish(byte[] digest, int offset, int dummy) {
		this.buffer[this.bufferPos] |= (byte) (128 >>> (this.bufferBits & 7));
		this.bufferPos++;
		// Past 32 bytes the length no longer fits after the marker. For example, 40 fed bytes give
		// bufferPos 41, so an extra zero-padded block is processed first.
		if (this.bufferPos > 32) {
			while (this.bufferPos < 64) {
				this.buffer[this.bufferPos++] = 0;
			}
			this.processBlock();
			this.bufferPos = 0;
		}

		while (this.bufferPos < 32) {
			this.buffer[this.bufferPos++] = 0;
		}
		for (int i = 0; i < 24; i++) {
			this.buffer[32 + i] = 0;
		}
		for (int i = 0; i < 8; i++) {
			// Only 64 bits of length exist, so the 24 bytes above them stay zero. The length is
			// written big-endian.
			this.buffer[56 + i] = (byte) (this.bitLength >>> 56 - 8 * i);
		}
		this.processBlock();

		for (int i = 0; i < 8; i++) {
			long h = this.hash[i];
			for (int j = 0; j < 8; j++) {
				// Needs offset+64 bytes of room in digest. Each hash word is written big-endian.
				digest[offset + 8 * i + j] = (byte) (h >>> 56 - 8 * j);
			}
		}
	}

	private final void processBlock() {
		long[] block = new long[8];
		long[] key = new long[8];
		long[] state = new long[8];
		long[] next = new long[8];
		for (int i = 0; i < 8; i++) {
			long value = 0L;
			for (int j = 0; j < 8; j++) {
				value = value << 8 | this.buffer[8 * i + j] & 255L;
			}
			block[i] = value;
			key[i] = this.hash[i];
			state[i] = value ^ key[i];
		}

		for (int r = 1; r <= ROUNDS; r++) {
			for (int i = 0; i < 8; i++) {
				next[i] = 0L;
				for (int t = 0; t < 8; t++) {
					// i - t & 7 computes (i - t) & 7, so indices wrap around; for example, i=0,
					// t=1 reads key[7].
					next[i] ^= tables[t][(int) (key[i - t & 7] >>> 56 - 8 * t) & 255];
				}
			}
			for (int i = 0; i < 8; i++) {
				key[i] = next[i];
			}
			key[0] ^= roundConstants[r];

			for (int i = 0; i < 8; i++) {
				next[i] = key[i];
				for (int t = 0; t < 8; t++) {
					next[i] ^= tables[t][(int) (state[i - t & 7] >>> 56 - 8 * t) & 255];
				}
			}
			for (int i = 0; i < 8; i++) {
				state[i] = next[i];
			}
		}

		for (int i = 0; i < 8; i++) {
			// Mixes both the input block and the processed state into the hash.
			this.hash[i] ^= state[i] ^ block[i];
		}
	}
}
