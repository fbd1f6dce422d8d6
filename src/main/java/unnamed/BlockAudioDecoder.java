package unnamed;

// Block-based audio decoder (Vorbis-style). Reads a packed audio stream,
// configures static codec tables, then decodes 8-bit PCM samples.
public class BlockAudioDecoder extends CacheNode {

	/**
	 * Static codec tables are filled once by initTables and shared by every instance, as are the
	 * bit cursor and workBuffer below.
	 */
	static boolean[] blockIsLong;
	static int shortBlockSize;
	static AudioMixer[] floors;
	static EnvelopeHeader[] residues;
	static Codebook[] codebooks;
	static int[] mappingIndex;
	int headerFlagA;
	int headerFlagB;
	byte[][] packets;
	int packetIndex;
	// Output buffer
	int outPos;
	int outputLength;
	byte[] pcmOutput;
	float[] overlapBuffer;
	int prevBlockSize;
	int overlapOffset;
	boolean prevSilent;

	boolean flipSign;
	static boolean setupDone = false;
	static float[] postTwiddleLong;
	static float[] twiddleShortB;
	static float[] twiddleLongB;
	static int[] bitReverseLong;
	static float[] workBuffer;
	static int bitOffset;
	static float[] twiddleLongA;
	static int longBlockSize;
	// Codec parameters (shared across instances)
	static float[] twiddleShortA;
	static float[] postTwiddleShort;
	static int[] bitReverseShort;
	int sampleRate;
	static byte[] bitData;
	static VectorCodebook[] modes;
	static int bytePos;

	// Parse container header: sample rate, output size, flags, packets
	private final void parseHeader(byte[] data) {
		PacketBuffer buf = new PacketBuffer(data);
		sampleRate = buf.readInt(55);
		outputLength = buf.readInt(18);
		headerFlagA = buf.readInt(-10);
		headerFlagB = buf.readInt(-87);
		// The complement maps -1 to 0 and -6 to 5, so the stored value is never negative.
		if (headerFlagB < 0) {
			headerFlagB ^= 0xFFFFFFFF;
			flipSign = true;
		}
		int packetCount = buf.readInt(96);
		packets = new byte[packetCount][];
		for (int p = 0; p < packetCount; p++) {
			// A packet length is a run of byte chunks that continues while a chunk equals 255. For
			// example, 255, 255, 10 gives 520 bytes; a length of exactly 255 needs a trailing 0
			// chunk.
			int bytesRemaining = 0;
			int chunk;
			do {
				chunk = buf.readUnsignedByte();
				bytesRemaining += chunk;
			} while (chunk >= 255);
			byte[] packet = new byte[bytesRemaining];
			buf.readBytes(packet, 0, bytesRemaining, -953523806);
			packets[p] = packet;
		}
	}

	private static final void setBitSource(byte[] source, int offset) {
		bitData = source;
		bytePos = offset;
		bitOffset = 0;
	}

	// Read a single bit from the stream
	static final int readBit() {
		int bit = (bitData[bytePos] >> bitOffset) & 1;
		bitOffset++;
		bytePos += bitOffset >> 3;
		bitOffset &= 7;
		return bit;
	}

	private static final boolean ensureSetup(ResourceCache3 source) {
		// The shared tables come from group 0, file 0. If that file is not yet available,
		// setupDone stays false, so the next call tries again.
		if (!setupDone) {
			byte[] data = source.readChildFile(0, 0);
			if (data == null) {
				return false;
			}
			initTables(data);
		}
		return true;
	}

	// Load the audio resource at the given group and file
	static final BlockAudioDecoder loadGroup(ResourceCache3 source, int group, int file) {
		if (!ensureSetup(source)) {
			source.hasFile(group, file);
			return null;
		}
		byte[] data = source.readChildFile(group, file);
		if (data == null) {
			return null;
		}
		return new BlockAudioDecoder(data);
	}

	// Load the audio resource with the given file id
	public static final BlockAudioDecoder loadFile(ResourceCache3 source, int file) {
		if (!ensureSetup(source)) {
			source.hasChildFile(file, -457216440);
			return null;
		}
		byte[] data = source.readEntry(file, (byte) 72);
		if (data == null) {
			return null;
		}
		return new BlockAudioDecoder(data);
	}

	// Public decode entry point; generates IntervalEntry when all samples are ready.
	public final IntervalEntry decodeSamples(int[] budget) {
		if (budget != null && budget[0] <= 0) {
			return null;
		}
		// A null pcmOutput means no decode is in progress, including after a finished one, so
		// decoding starts again from packet 0.
		if (pcmOutput == null) {
			// Allocate PCM output buffer
			prevBlockSize = 0;
			overlapBuffer = new float[longBlockSize];
			pcmOutput = new byte[outputLength];
			outPos = 0;
			packetIndex = 0;
		}
		// Decode packets and write PCM
		while (packetIndex < packets.length) {
			if (budget != null && budget[0] <= 0) {
				return null;
			}
			float[] samples = decodePacket(packetIndex);
			// The first packet yields null because it only primes the overlap buffer.
			if (samples != null) {
				int outIdx = outPos;
				// Clamp samples to remaining buffer space
				int length = samples.length;
				if (length > outputLength - outIdx) {
					length = outputLength - outIdx;
				}
				// Convert float samples to 8-bit signed PCM
				for (int k = 0; k < length; k++) {
					int sample = (int) ((float) 128 + samples[k] * (float) 128);
					// Out-of-range values clamp: below 0 becomes 0 and above 255 becomes -1. After
					// subtracting 128 and casting to byte, these give -128 and 127. For example,
					// 1.5 gives 320, which becomes 127.
					if ((sample & 0xFFFFFF00) != 0) {
						sample = ~sample >> 31;
					}
					pcmOutput[outIdx++] = (byte) (sample - 128);
				}
				if (budget != null) {
					budget[0] -= outIdx - outPos;
				}
				outPos = outIdx;
			}
			packetIndex++;
		}
		// Releases both buffers, so a later call starts a fresh decode.
		overlapBuffer = null;
		byte[] pcm = pcmOutput;
		pcmOutput = null;
		return new IntervalEntry(sampleRate, pcm, headerFlagA, headerFlagB, flipSign);
	}

	// Unpack a custom 32-bit float format (sign, 10-bit exponent, 21-bit mantissa)
	static final float unpackFloat32(int bits) {
		int mantissa = bits & 0x1FFFFF;
		int sign = bits & 0x80000000;
		int exponent = (bits & 0x7FE00000) >> 21;
		if (sign != 0) {
			mantissa = -mantissa;
		}
		return (float) ((double) mantissa * Math.pow(2.0, exponent - 788));
	}

	// Load static codec tables from header packet
	private static final void initTables(byte[] data) {
		// Every read below must follow the setup stream's field order.
		setBitSource(data, 0);
		// Block sizes (powers of 2, stored as exponent)
		shortBlockSize = 1 << readBits(4);
		longBlockSize = 1 << readBits(4);
		workBuffer = new float[longBlockSize];
		// IMDCT twiddle factors and bit-reversal tables for short (0) and long (1) blocks
		for (int table = 0; table < 2; table++) {
			int size = table != 0 ? longBlockSize : shortBlockSize;
			int half = size >> 1;
			int quarter = size >> 2;
			int eighth = size >> 3;
			// Shared forward twiddle factors
			float[] twiddleA = new float[half];
			for (int k = 0; k < quarter; k++) {
				twiddleA[2 * k] = (float) Math.cos(4 * k * Math.PI / size);
				twiddleA[2 * k + 1] = -(float) Math.sin(4 * k * Math.PI / size);
			}
			// Inverse twiddle factors for output post-rotation
			float[] twiddleB = new float[half];
			for (int k = 0; k < quarter; k++) {
				twiddleB[2 * k] = (float) Math.cos((2 * k + 1) * Math.PI / (2 * size));
				twiddleB[2 * k + 1] = (float) Math.sin((2 * k + 1) * Math.PI / (2 * size));
			}
			// Post-butterfly twiddle factors
			float[] postTwiddle = new float[quarter];
			for (int k = 0; k < eighth; k++) {
				postTwiddle[2 * k] = (float) Math.cos((4 * k + 2) * Math.PI / size);
				postTwiddle[2 * k + 1] = -(float) Math.sin((4 * k + 2) * Math.PI / size);
			}
			// Pre-compute bit-reversal permutation indices
			int[] bitRev = new int[eighth];
			int logEighth = AnimationSet2.ilog(eighth - 1, -1369747861);
			for (int k = 0; k < eighth; k++) {
				bitRev[k] = SpriteCache.reverseBits(k, logEighth, (byte) 19);
			}
			if (table != 0) {
				// Long block tables
				twiddleLongA = twiddleA;
				twiddleLongB = twiddleB;
				postTwiddleLong = postTwiddle;
				bitReverseLong = bitRev;
			} else {
				// Short block tables
				twiddleShortA = twiddleA;
				twiddleShortB = twiddleB;
				postTwiddleShort = postTwiddle;
				bitReverseShort = bitRev;
			}
		}
		// Modes
		int modeCount = readBits(8) + 1;
		modes = new VectorCodebook[modeCount];
		for (int k = 0; k < modeCount; k++) {
			modes[k] = new VectorCodebook();
		}
		// Entries that are read and discarded
		int skipCount = readBits(6) + 1;
		for (int k = 0; k < skipCount; k++) {
			readBits(16);
		}
		// Codebooks
		int codebookCount = readBits(6) + 1;
		codebooks = new Codebook[codebookCount];
		for (int k = 0; k < codebookCount; k++) {
			codebooks[k] = new Codebook();
		}
		// Floors
		int floorCount = readBits(6) + 1;
		floors = new AudioMixer[floorCount];
		for (int k = 0; k < floorCount; k++) {
			floors[k] = new AudioMixer();
		}
		// Residues
		int residueCount = readBits(6) + 1;
		residues = new EnvelopeHeader[residueCount];
		for (int k = 0; k < residueCount; k++) {
			residues[k] = new EnvelopeHeader();
		}
		// Mappings: block type flag and residue index
		int mappingCount = readBits(6) + 1;
		blockIsLong = new boolean[mappingCount];
		mappingIndex = new int[mappingCount];
		for (int k = 0; k < mappingCount; k++) {
			// Each mapping holds 1 block-size bit, two 16-bit fields that are discarded, and an
			// 8-bit residue index.
			blockIsLong[k] = readBit() != 0;
			readBits(16);
			readBits(16);
			mappingIndex[k] = readBits(8);
		}
		// Set last, so a failure partway through leaves setup to be redone.
		setupDone = true;
	}

	// Read N bits from the LSB-first bitstream
	static final int readBits(int count) {
		int value = 0;
		int shift = 0;
		// Read whole bytes first
		while (count >= 8 - bitOffset) {
			int n = 8 - bitOffset;
			value += ((bitData[bytePos] >> bitOffset) & ((1 << n) - 1)) << shift;
			bitOffset = 0;
			bytePos++;
			shift += n;
			count -= n;
		}
		// Read remaining partial bits
		if (count > 0) {
			value += ((bitData[bytePos] >> bitOffset) & ((1 << count) - 1)) << shift;
			bitOffset += count;
		}
		return value;
	}

	// Decode a single packet into PCM samples
	private final float[] decodePacket(int index) {
		setBitSource(packets[index], 0);
		// Read packet mode and determine block size
		readBit();
		int mode = readBits(AnimationSet2.ilog(mappingIndex.length - 1, -1535771411));
		boolean isLong = blockIsLong[mode];
		int blockSize = isLong ? longBlockSize : shortBlockSize;
		// Long-block window flags
		int prevFlag = 0;
		int nextFlag = 0;
		if (isLong) {
			prevFlag = readBit() != 0 ? 1 : 0;
			nextFlag = readBit() != 0 ? 1 : 0;
		}
		// Window boundaries for overlap-add
		int halfSize = blockSize >> 1;
		int leftWinStart;
		int leftWinEnd;
		int leftWinLen;
		// For example, with long 2048 and short 256, the left window is 448..576 (length 128) and
		// the right window is 1472..1600.
		if (isLong && prevFlag == 0) {
			leftWinStart = (blockSize >> 2) - (shortBlockSize >> 2);
			leftWinEnd = (blockSize >> 2) + (shortBlockSize >> 2);
			leftWinLen = shortBlockSize >> 1;
		} else {
			leftWinStart = 0;
			leftWinEnd = halfSize;
			leftWinLen = blockSize >> 1;
		}
		int rightWinStart;
		int rightWinEnd;
		int rightWinLen;
		if (isLong && nextFlag == 0) {
			rightWinStart = blockSize - (blockSize >> 2) - (shortBlockSize >> 2);
			rightWinEnd = blockSize - (blockSize >> 2) + (shortBlockSize >> 2);
			rightWinLen = shortBlockSize >> 1;
		} else {
			rightWinStart = halfSize;
			rightWinEnd = blockSize;
			rightWinLen = blockSize >> 1;
		}
		// Look up the residue configuration for this mode
		EnvelopeHeader residue = residues[mappingIndex[mode]];
		int residueIdx = residue.extra;
		int codebookIdx = residue.ids[residueIdx];
		// Whether the block is silent
		boolean allZero = !codebooks[codebookIdx].readNonZero();
		boolean channelSilent = allZero;
		// Run each floor over the work buffer
		for (int stage = 0; stage < residue.count; stage++) {
			floors[residue.weights[stage]].mix(workBuffer, halfSize, channelSilent);
		}
		// Decode the spectral data with the selected codebook
		if (!allZero) {
			int slot = residue.extra;
			int cb = residue.ids[slot];
			codebooks[cb].decode(workBuffer, blockSize >> 1);
		}
		if (allZero) {
			// Silent channel; write zeroes
			for (int k = halfSize; k < blockSize; k++) {
				workBuffer[k] = 0.0F;
			}
		} else {
			int quarter = blockSize >> 2;
			int eighth = blockSize >> 3;
			float[] work = workBuffer;
			// Prepare spectral data: scale and mirror
			for (int k = 0; k < halfSize; k++) {
				work[k] *= 0.5F;
			}
			for (int k = halfSize; k < blockSize; k++) {
				work[k] = -work[blockSize - k - 1];
			}
			// Select appropriate twiddle tables and bit-reversal for this block size
			float[] twiddleA = isLong ? twiddleLongA : twiddleShortA;
			float[] twiddleB = isLong ? twiddleLongB : twiddleShortB;
			float[] postTwiddle = isLong ? postTwiddleLong : postTwiddleShort;
			int[] bitRev = isLong ? bitReverseLong : bitReverseShort;
			// Pre-twiddle: complex rotation of spectral pairs (inverse MDCT, stage 1)
			for (int k = 0; k < quarter; k++) {
				float v0 = work[4 * k] - work[blockSize - 4 * k - 1];
				float v1 = work[4 * k + 2] - work[blockSize - 4 * k - 3];
				float v2 = twiddleA[2 * k];
				float v3 = twiddleA[2 * k + 1];
				work[blockSize - 4 * k - 1] = v0 * v2 - v1 * v3;
				work[blockSize - 4 * k - 3] = v0 * v3 + v1 * v2;
			}
			// Complex rotation with different twiddle factors (stage 2)
			for (int k = 0; k < eighth; k++) {
				float v0 = work[halfSize + 3 + 4 * k];
				float v1 = work[halfSize + 1 + 4 * k];
				float v2 = work[4 * k + 3];
				float v3 = work[4 * k + 1];
				work[halfSize + 3 + 4 * k] = v0 + v2;
				work[halfSize + 1 + 4 * k] = v1 + v3;
				float v4 = twiddleA[halfSize - 4 - 4 * k];
				float v5 = twiddleA[halfSize - 3 - 4 * k];
				work[4 * k + 3] = (v0 - v2) * v4 - (v1 - v3) * v5;
				work[4 * k + 1] = (v1 - v3) * v4 + (v0 - v2) * v5;
			}
			// Iterative FFT butterflies
			int log2Size = AnimationSet2.ilog(blockSize - 1, 1223920235);
			for (int s = 0; s < log2Size - 3; s++) {
				int step = blockSize >> (s + 2);
				int stride = 8 << s;
				for (int g = 0; g < 2 << s; g++) {
					int base1 = blockSize - step * 2 * g;
					int base2 = blockSize - step * (2 * g + 1);
					// Inner butterfly loop
					for (int j = 0; j < blockSize >> (s + 4); j++) {
						int off = 4 * j;
						float v0 = work[base1 - 1 - off];
						float v1 = work[base1 - 3 - off];
						float v2 = work[base2 - 1 - off];
						float v3 = work[base2 - 3 - off];
						work[base1 - 1 - off] = v0 + v2;
						work[base1 - 3 - off] = v1 + v3;
						float v4 = twiddleA[j * stride];
						float v5 = twiddleA[j * stride + 1];
						work[base2 - 1 - off] = (v0 - v2) * v4 - (v1 - v3) * v5;
						work[base2 - 3 - off] = (v1 - v3) * v4 + (v0 - v2) * v5;
					}
				}
			}
			// Bit-reversal permutation
			for (int p = 1; p < eighth - 1; p++) {
				int q = bitRev[p];
				// Swapping only when p < q exchanges each pair once.
				if (p < q) {
					int lo = 8 * p;
					int hi = 8 * q;
					float t0 = work[lo + 1];
					work[lo + 1] = work[hi + 1];
					work[hi + 1] = t0;
					float t1 = work[lo + 3];
					work[lo + 3] = work[hi + 3];
					work[hi + 3] = t1;
					float t2 = work[lo + 5];
					work[lo + 5] = work[hi + 5];
					work[hi + 5] = t2;
					float t3 = work[lo + 7];
					work[lo + 7] = work[hi + 7];
					work[hi + 7] = t3;
				}
			}
			// De-interleave complex data (spectrum unscrambling)
			for (int p = 0; p < halfSize; p++) {
				work[p] = work[2 * p + 1];
			}
			for (int p = 0; p < eighth; p++) {
				work[blockSize - 1 - 2 * p] = work[4 * p];
				work[blockSize - 2 - 2 * p] = work[4 * p + 1];
				work[blockSize - quarter - 1 - 2 * p] = work[4 * p + 2];
				work[blockSize - quarter - 2 - 2 * p] = work[4 * p + 3];
			}
			// Post-rotation: final complex rotation (inverse MDCT, stage 3)
			for (int p = 0; p < eighth; p++) {
				float w0 = postTwiddle[2 * p];
				float w1 = postTwiddle[2 * p + 1];
				float v0 = work[halfSize + 2 * p];
				float v1 = work[halfSize + 2 * p + 1];
				float v2 = work[blockSize - 2 - 2 * p];
				float v3 = work[blockSize - 1 - 2 * p];
				// Combine results with scaling
				float v4 = w1 * (v0 - v2) + w0 * (v1 + v3);
				work[halfSize + 2 * p] = (v0 + v2 + v4) * 0.5F;
				work[blockSize - 2 - 2 * p] = (v0 + v2 - v4) * 0.5F;
				float v5 = w1 * (v1 + v3) - w0 * (v0 - v2);
				work[halfSize + 2 * p + 1] = (v1 - v3 + v5) * 0.5F;
				work[blockSize - 1 - 2 * p] = (-v1 + v3 + v5) * 0.5F;
			}
			// Final rotation by inverse twiddles
			for (int p = 0; p < quarter; p++) {
				work[p] = work[2 * p + halfSize] * twiddleB[2 * p] 
						+ work[2 * p + 1 + halfSize] * twiddleB[2 * p + 1];
				work[halfSize - 1 - p] = work[2 * p + halfSize] 
						* twiddleB[2 * p + 1] - work[2 * p + 1 + halfSize] * twiddleB[2 * p];
			}
			for (int p = 0; p < quarter; p++) {
				work[blockSize - quarter + p] = -work[p];
			}
			for (int p = 0; p < quarter; p++) {
				work[p] = work[quarter + p];
			}
			for (int p = 0; p < quarter; p++) {
				work[quarter + p] = -work[quarter - p - 1];
			}
			for (int p = 0; p < quarter; p++) {
				work[halfSize + p] = work[blockSize - p - 1];
			}
			// Apply window to start of block
			for (int p = leftWinStart; p < leftWinEnd; p++) {
				float w = (float) Math.sin((p - leftWinStart + 0.5) / leftWinLen * 0.5 * Math.PI);
				workBuffer[p] *= (float) Math.sin(1.5707963267948966 * w * w);
			}
			// Apply window to end of block
			for (int p = rightWinStart; p < rightWinEnd; p++) {
				float w = (float) Math.sin((p - rightWinStart + 0.5) / rightWinLen * 0.5 * Math.PI
						+ 1.5707963267948966);
				workBuffer[p] *= (float) Math.sin(1.5707963267948966 * w * w);
			}
		}
		// Overlap-add reconstruction: join with previous block
		float[] result = null;
		if (prevBlockSize > 0) {
			// The output spans the overlap between the two blocks. For example, 2048 followed by
			// 256 gives 576 samples, and 256 followed by 256 gives 128.
			result = new float[(prevBlockSize + blockSize) >> 2];
			if (!prevSilent) {
				// Add overlap from previous block
				for (int k = 0; k < overlapOffset; k++) {
					// The previous block contributes its samples from its midpoint onward, up to
					// overlapOffset.
					int src = (prevBlockSize >> 1) + k;
					result[k] += overlapBuffer[src];
				}
			}
			if (!allZero) {
				// Add this block's left half
				for (int k = leftWinStart; k < blockSize >> 1; k++) {
					// This block's left half is aligned to the end of the result.
					result[result.length - (blockSize >> 1) + k] += workBuffer[k];
				}
			}
		}
		// Swap buffers and update overlap state
		float[] swap = overlapBuffer;
		overlapBuffer = workBuffer;
		workBuffer = swap;
		prevBlockSize = blockSize;
		// Equals half the block, or for a long block before a short one, the narrowed window end
		// minus half. For example, 1600 - 1024 gives 576.
		overlapOffset = rightWinEnd - (blockSize >> 1);
		// A silent block contributes nothing to the next overlap.
		prevSilent = allZero;
		return result;
	}

	BlockAudioDecoder(byte[] data) {
		parseHeader(data);
	}

}
