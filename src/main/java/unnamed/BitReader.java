/*
 * Reads and writes packet data over the inherited buffer and position in two modes. Byte mode
 * offsets each byte by the next value from an IsaacRandom, and bit mode reads raw bits tracked by
 * bitPos. setDecoder must be called before any byte-mode method, or the decoder access throws a
 * NullPointerException. To read bits, call syncBitPos, then readBits, then alignToByte to go back
 * to byte mode.
 */
package unnamed;

public class BitReader extends PacketBuffer {

	/**
	 * Bit cursor counted from the buffer start. It moves apart from position until syncBitPos or
	 * alignToByte copies one into the other.
	 */
	int bitPos;

	IsaacRandom decoder;

	/**
	 * bitMasks[n] equals (1 << n) - 1 for n from 0 to 31, and entry 32 is -1 with every bit set,
	 * so readBits can mask any count from 0 to 32.
	 */
	static int[] bitMasks = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535, 131071, 262143, 524287, 1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727, 268435455, 536870911, 1073741823, Integer.MAX_VALUE, -1};

	/**
	 * Bits left when the payload is byteCount bytes long, e.g. 10 bytes with bitPos 75 gives 5.
	 */
	public final int bitsAfter(int byteCount, byte dummy) {
		try {
			return byteCount * 8 - this.bitPos;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-11559) + ')');
		}
	}

	public final boolean peekHighBit(byte dummy) {
		try {
			// Gives the same top-bit test that readOpcode applies to its first byte, but position
			// is not advanced.
			return (this.buffer[this.position] - this.decoder.refreshValue((byte) 1) & 255) >= 128;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10338) + ')');
		}
	}

	public final void readBytes(byte[] dest, int offset, int length, byte dummy) {
		try {
			for (int i = 0; i < length; ++i) {
				// Each byte consumes one cipher value, so reads must follow the sender's write
				// order exactly.
				dest[offset + i] = (byte) (this.buffer[this.position++] - this.decoder.nextValue(223815758));
			}

		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-11109) + ')');
		}
	}

	/**
	 * Reads count bits, most significant first, starting at bitPos, and ignores the decoder. For
	 * bitPos 5 and count 6, the loop takes the low 3 bits of byte 0 shifted left by 3, then the
	 * else branch adds the top 3 bits of byte 1.
	 */
	public final int readBits(int count) {
		try {
			int byteIndex = this.bitPos >> 3;
			int bitsLeftInByte = 8 - (this.bitPos & 7);
			int value = 0;
			// bitPos moves forward by the full count up front, and count is then used up by the
			// loop.
			this.bitPos += count;

			while (count > bitsLeftInByte) {
				value += (this.buffer[byteIndex++] & bitMasks[bitsLeftInByte]) << count - bitsLeftInByte;
				count -= bitsLeftInByte;
				bitsLeftInByte = 8;
			}

			if (count == bitsLeftInByte) {
				value += this.buffer[byteIndex] & bitMasks[bitsLeftInByte];
			} else {
				// Shifting the signed byte can carry sign bits down, but the mask removes them.
				value += this.buffer[byteIndex] >> bitsLeftInByte - count & bitMasks[count];
			}

			return value;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-17719) + ')');
		}
	}

	public final void alignToByte(byte dummy) {
		try {
			// Rounds up to the next whole byte, e.g. bitPos 13 gives position 2.
			this.position = (this.bitPos + 7) / 8;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-17727) + ')');
		}
	}

	public BitReader(int capacity) {
		super(capacity);
	}

	public final void setDecoder(IsaacRandom decoder, byte dummy) {
		try {
			this.decoder = decoder;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23327) + ')');
		}
	}

	public final int readOpcode(int dummy) {
		try {
			// Values below 128 are one-byte opcodes. Otherwise the low 7 bits become the high byte
			// of a 15-bit opcode, so 129 followed by 5 decodes to 261.
			int first = this.buffer[this.position++] - this.decoder.nextValue(223815758) & 255;
			if (first < 128) {
				return first;
			} else {
				return (first - 128 << 8) + (this.buffer[this.position++] - this.decoder.nextValue(223815758) & 255);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(6927) + ')');
		}
	}

	public final void syncBitPos(int dummy) {
		try {
			this.bitPos = this.position * 8;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-17711) + ')');
		}
	}

	public final void writeByte(int value, byte dummy) {
		try {
			// Adds the cipher value, the inverse of the subtraction done by the read methods.
			this.buffer[this.position++] = (byte) (value + this.decoder.nextValue(223815758));
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23319) + ')');
		}
	}

}
