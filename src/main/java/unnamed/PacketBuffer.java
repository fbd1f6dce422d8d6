package unnamed;

import java.math.BigInteger;

public class PacketBuffer extends CacheNode {

	static int[] crc32Table;

	public byte[] buffer;

	public int position;

	public static int defaultSize;

	static long crc64Polynomial;

	public static long[] crc64Table;

	static int crc32Polynomial;

	public static int defaultLimit;

	// Lookup tables for CRC-32 and CRC-64 (reflected polynomials)
	static {
		crc32Table = new int[256];
		for (int index = 0; index < 256; ++index) {
			int crc = index;
			for (int bit = 0; bit < 8; ++bit) {
				if ((crc & 1) == 1) {
					crc = crc >>> 1 ^ -306674912;
				} else {
					crc >>>= 1;
				}
			}
			crc32Table[index] = crc;
		}
		crc32Polynomial = -306674912;
		defaultSize = 5000;
		crc64Polynomial = -3932672073523589310L;
		defaultLimit = 100;
		crc64Table = new long[256];
		for (int index = 0; index < 256; ++index) {
			long crc = index;
			for (int bit = 0; bit < 8; ++bit) {
				if ((crc & 1L) == 1L) {
					crc = crc >>> 1 ^ 0xc96c5795d7870f42L;
				} else {
					crc >>>= 1;
				}
			}
			crc64Table[index] = crc;
		}
	}

	public final void writeShort(int value, int unused) {
		try {
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7200) + ')');
		}
	}

	public final void writeShortLE(int value, int unused) {
		try {
			this.buffer[this.position++] = (byte) value;
			this.buffer[this.position++] = (byte) (value >> 8);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21253) + ')');
		}
	}

	public final void writeIntLE(int value, int unused) {
		try {
			this.buffer[this.position++] = (byte) value;
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) (value >> 16);
			this.buffer[this.position++] = (byte) (value >> 24);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21260) + ')');
		}
	}

	public final void writeCString(String text, int unused) {
		try {
			if (text.indexOf('\u0000') >= 0) {
				throw new IllegalArgumentException("");
			} else {
				this.position += ColorPalette.encodeString(text, 0, text.length(), this.buffer, this.position, (byte) 41);
				this.buffer[this.position++] = 0;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9630) + ')');
		}
	}

	public final void writeStringPadded(String text, short unused) {
		try {
			if (text.indexOf('\u0000') >= 0) {
				throw new IllegalArgumentException("");
			} else {
				this.buffer[this.position++] = 0;
				this.position += ColorPalette.encodeString(text, 0, text.length(), this.buffer, this.position, (byte) 102);
				this.buffer[this.position++] = 0;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9594) + ')');
		}
	}

	public final int readShort(int unused) {
		try {
			this.position += 2;
			int value = ((this.buffer[this.position - 2] & 255) << 8) + (this.buffer[this.position - 1] & 255);
			if (value > 32767) {
				value -= 65536;
			}
			return value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6858) + ')');
		}
	}

	public final void writeIntMiddleEndian(int value, byte unused) {
		try {
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) value;
			this.buffer[this.position++] = (byte) (value >> 24);
			this.buffer[this.position++] = (byte) (value >> 16);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13495) + ')');
		}
	}

	public final void patchShort(int value, int unused) {
		try {
			this.buffer[this.position - value - 2] = (byte) (value >> 8);
			this.buffer[this.position - value - 1] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10855) + ')');
		}
	}

	public final void writeInt(int value, int unused) {
		try {
			this.buffer[this.position++] = (byte) (value >> 24);
			this.buffer[this.position++] = (byte) (value >> 16);
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23306) + ')');
		}
	}

	public final void writeByte(int value) {
		try {
			this.buffer[this.position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1897) + ')');
		}
	}

	public final void writeSmart(int value, byte unused) {
		try {
			if (value >= 0 && value < 128) {
				this.writeByte(value);
			} else {
				if (value < 0 || value >= 32768) {
					throw new IllegalArgumentException();
				}
				this.writeShort(value + 32768, 16711935);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10874) + ')');
		}
	}

	public final int readUnsignedByte() {
		try {
			return this.buffer[this.position++] & 255;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1470) + ')');
		}
	}

	public final byte readByte() {
		try {
			return this.buffer[this.position++];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1454) + ')');
		}
	}

	public final int readUnsignedShort() {
		try {
			this.position += 2;
			return (this.buffer[this.position - 1] & 255) + ((this.buffer[this.position - 2] & 255) << 8);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public final long readLong40(short unused) {
		try {
			return ((long) this.readInt(35) & 4294967295L) << 32 | (long) this.readInt(13) & 4294967295L;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6650) + ')');
		}
	}

	public final float readFloat(int unused) {
		return Float.intBitsToFloat(this.readInt(0));
	}

	public final void patchInt(int value, int unused) {
		try {
			this.buffer[this.position - value - 4] = (byte) (value >> 24);
			this.buffer[this.position - value - 3] = (byte) (value >> 16);
			this.buffer[this.position - value - 2] = (byte) (value >> 8);
			this.buffer[this.position - value - 1] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13851) + ')');
		}
	}

	public final int readIntLE(int unused) {
		try {
			this.position += 4;
			return ((this.buffer[this.position - 1] & 255) << 24) + ((this.buffer[this.position - 2] & 255) << 16) + ((this.buffer[this.position - 3] & 255) << 8) + (this.buffer[this.position - 4] & 255);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8872) + ')');
		}
	}

	public final long readLongSwapped(byte unused) {
		try {
			return ((long) this.readUnsignedByte() & 4294967295L) << 32 | (long) this.readInt(19) & 4294967295L;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10192) + ')');
		}
	}

	public final String readCString(int unused) {
		try {
			int start = this.position;
			while (this.buffer[this.position++] != 0) {
			}
			int length = this.position - start - 1;
			if (length == 0) {
				return "";
			} else {
				return Utf8Decoder.decode(this.buffer, start, length, 964250329);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6775) + ')');
		}
	}

	public final void writeLongN(long value, int size, int unused) {
		try {
			--size;
			if (size >= 0 && size <= 7) {
				for (int shift = size * 8; shift >= 0; shift -= 8) {
					this.buffer[this.position++] = (byte) (value >> shift);
				}
			} else {
				throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9977) + ')');
		}
	}

	public final void readBytes(byte[] dest, int offset, int length, int unused) {
		try {
			for (int index = offset; index < offset + length; ++index) {
				dest[index] = this.buffer[this.position++];
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1672) + ')');
		}
	}

	public int readSmart(int unused) {
		try {
			return (this.buffer[this.position] & 255) < 128 ? this.readUnsignedByte() : this.readUnsignedShort() - 32768;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6919) + ')');
		}
	}

	public final int readBigSmart(short unused) {
		try {
			int total;
			int part;
			for (total = 0; 32767 == (part = this.readSmart(1723054621)); total += 32767) {
			}
			return total + part;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6911) + ')');
		}
	}

	public final int readUnsignedSmart(int unused) {
		try {
			return this.buffer[this.position] < 0 ? this.readInt(47) & Integer.MAX_VALUE : this.readUnsignedShort();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18772) + ')');
		}
	}

	public final void writeLong64(long value) {
		try {
			this.buffer[this.position++] = (byte) (value >> 56);
			this.buffer[this.position++] = (byte) (value >> 48);
			this.buffer[this.position++] = (byte) (value >> 40);
			this.buffer[this.position++] = (byte) (value >> 32);
			this.buffer[this.position++] = (byte) (value >> 24);
			this.buffer[this.position++] = (byte) (value >> 16);
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12122) + ')');
		}
	}

	public final int readVarInt(int unused) {
		try {
			byte current = this.buffer[this.position++];
			int value;
			for (value = 0; current < 0; current = this.buffer[this.position++]) {
				value = (value | current & 127) << 7;
			}
			return value | current;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9294) + ')');
		}
	}

	// XTEA-decrypts every whole 8-byte block written so far, in place
	public final void decryptXteaInPlace(int[] key, int unused) {
		try {
			int blocks = this.position / 8;
			this.position = 0;
			for (int block = 0; block < blocks; ++block) {
				int v0 = this.readInt(-31);
				int v1 = this.readInt(-90);
				int sum = -957401312;
				int delta = -1640531527;
				int rounds = 32;
				while (rounds-- > 0) {
					v1 -= (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + key[sum >>> 11 & 3];
					sum -= delta;
					v0 -= v1 + (v1 << 4 ^ v1 >>> 5) ^ sum + key[sum & 3];
				}
				this.position -= 8;
				this.writeInt(v0, -429646008);
				this.writeInt(v1, 96557392);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10125) + ')');
		}
	}

	// XTEA-encrypts the 8-byte blocks between start and end
	public final void encryptXtea(int[] key, int start, int end, int unused) {
		try {
			int savedPosition = this.position;
			this.position = start;
			int blocks = (end - start) / 8;
			for (int block = 0; block < blocks; ++block) {
				int v0 = this.readInt(-6);
				int v1 = this.readInt(-16);
				int sum = 0;
				int delta = -1640531527;
				int rounds = 32;
				while (rounds-- > 0) {
					v0 += (v1 << 4 ^ v1 >>> 5) + v1 ^ sum + key[sum & 3];
					sum += delta;
					v1 += v0 + (v0 << 4 ^ v0 >>> 5) ^ sum + key[sum >>> 11 & 3];
				}
				this.position -= 8;
				this.writeInt(v0, -1455722924);
				this.writeInt(v1, -1798688670);
			}
			this.position = savedPosition;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18376) + ')');
		}
	}

	// XTEA-decrypts the 8-byte blocks between start and end
	public final void decryptXtea(int[] key, int start, int end, int unused) {
		try {
			int savedPosition = this.position;
			this.position = start;
			int blocks = (end - start) / 8;
			for (int block = 0; block < blocks; ++block) {
				int v0 = this.readInt(-22);
				int v1 = this.readInt(-60);
				int sum = -957401312;
				int delta = -1640531527;
				int rounds = 32;
				while (rounds-- > 0) {
					v1 -= (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + key[sum >>> 11 & 3];
					sum -= delta;
					v0 -= v1 + (v1 << 4 ^ v1 >>> 5) ^ sum + key[sum & 3];
				}
				this.position -= 8;
				this.writeInt(v0, -1451619282);
				this.writeInt(v1, -1662476613);
			}
			this.position = savedPosition;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12069) + ')');
		}
	}

	public final int readMedium(byte unused) {
		try {
			this.position += 3;
			return ((this.buffer[this.position - 3] & 255) << 16) + ((this.buffer[this.position - 2] & 255) << 8) + (this.buffer[this.position - 1] & 255);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1462) + ')');
		}
	}

	public final void release(int unused) {
		try {
			if (this.buffer != null) {
				ArrayReleaser.release(this.buffer, -860028882);
			}
			this.buffer = null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11046) + ')');
		}
	}

	public PacketBuffer(int size) {
		this.buffer = BufferPool.acquireBuffer(size, (short) -31789);
		this.position = 0;
	}

	public PacketBuffer(byte[] data) {
		this.buffer = data;
		this.position = 0;
	}

	static final void toLowerCaseOp(ScriptVm vm, int unused) {
		try {
			String text = (String) vm.objectStack[--vm.objectSp];
			vm.objectStack[vm.objectSp++] = text.toLowerCase();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17958) + ')');
		}
	}

	static final void handleComponentOp(ScriptVm vm, int unused) {
		try {
			int componentId = vm.intStack[--vm.intSp];
			LocationDefinition.setFlagFromStack(ScriptOps6.lookupComponent(componentId, (byte) 28), ModelCache6.sharedSlots[componentId >> 16], vm, (byte) -121);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22297) + ')');
		}
	}

	static final void pushMembershipFlag(ScriptVm vm, int unused) {
		try {
			vm.intStack[vm.intSp++] = IntState.owner2.options.isEnabled(-484902399) && LocDefinition.caches.isActive() ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18625) + ')');
		}
	}

	static final void setWidgetOffset(int key, int depth, int rows, short unused) {
		try {
			LinkableEntry entry = ScriptOps10.getCachedKey(9, key);
			entry.markPending((byte) 105);
			entry.depth = depth;
			entry.rows = rows;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11876) + ')');
		}
	}

	static final void appendCharOp(ScriptVm vm, byte unused) {
		try {
			String text = (String) vm.objectStack[--vm.objectSp];
			int character = vm.intStack[--vm.intSp];
			if (-1 == character) {
				throw new RuntimeException("");
			} else {
				vm.objectStack[vm.objectSp++] = text + (char) character;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16424) + ')');
		}
	}

	public final String readNullableString(int unused) {
		try {
			if (this.buffer[this.position] == 0) {
				++this.position;
				return null;
			} else {
				return this.readCString(541883117);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13688) + ')');
		}
	}

	public final int writeCrc32(int start, int unused) {
		try {
			int crc = ScriptHandlers2.crc32(this.buffer, start, this.position, -1501053505);
			this.writeInt(crc, 533083974);
			return crc;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12130) + ')');
		}
	}

	public final boolean verifyCrc32(byte unused) {
		try {
			this.position -= 4;
			int expected = ScriptHandlers2.crc32(this.buffer, 0, this.position, -395934040);
			int stored = this.readInt(-63);
			return stored == expected;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10983) + ')');
		}
	}

	public final void writeByteOffset(int value, int unused) {
		try {
			this.buffer[this.position++] = (byte) (value + 128);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22461) + ')');
		}
	}

	public final void writeNegByte(int value, int unused) {
		try {
			this.buffer[this.position++] = (byte) (0 - value);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13646) + ')');
		}
	}

	public final int readUnsignedByteOffset(int unused) {
		try {
			return this.buffer[this.position++] - 128 & 255;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10868) + ')');
		}
	}

	public final int readNegUnsignedByte(short unused) {
		try {
			return 0 - this.buffer[this.position++] & 255;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17678) + ')');
		}
	}

	public final int readUnsignedByteSubtract(byte unused) {
		try {
			return 128 - this.buffer[this.position++] & 255;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17654) + ')');
		}
	}

	public final byte readNegByte(int unused) {
		try {
			return (byte) (0 - this.buffer[this.position++]);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10352) + ')');
		}
	}

	public final void writeMedium(int value, long unused) {
		try {
			this.buffer[this.position++] = (byte) (value >> 16);
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23306) + ')');
		}
	}

	public final byte readByteSubtract(int unused) {
		try {
			return (byte) (128 - this.buffer[this.position++]);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11987) + ')');
		}
	}

	public final void writeShortOffset(int value) {
		try {
			this.buffer[this.position++] = (byte) (value + 128);
			this.buffer[this.position++] = (byte) (value >> 8);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9946) + ')');
		}
	}

	public final int readUnsignedShortLE(byte unused) {
		try {
			this.position += 2;
			return (this.buffer[this.position - 2] & 255) + ((this.buffer[this.position - 1] & 255) << 8);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17662) + ')');
		}
	}

	public final int readUnsignedShortOffset(int unused) {
		try {
			this.position += 2;
			return ((this.buffer[this.position - 2] & 255) << 8) + (this.buffer[this.position - 1] - 128 & 255);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11048) + ')');
		}
	}

	public final int readUnsignedShortOffsetLE(int unused) {
		try {
			this.position += 2;
			return ((this.buffer[this.position - 1] & 255) << 8) + (this.buffer[this.position - 2] - 128 & 255);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17670) + ')');
		}
	}

	public final int readMediumSigned(byte unused) {
		try {
			this.position += 3;
			int value = ((this.buffer[this.position - 3] & 255) << 16) + ((this.buffer[this.position - 2] & 255) << 8) + (this.buffer[this.position - 1] & 255);
			if (value > 8388607) {
				value -= 16777216;
			}
			return value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12073) + ')');
		}
	}

	public final int readMediumMixed(byte unused) {
		try {
			this.position += 3;
			return ((this.buffer[this.position - 3] & 255) << 16) + ((this.buffer[this.position - 1] & 255) << 8) + (this.buffer[this.position - 2] & 255);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11501) + ')');
		}
	}

	public final int readIntMixed2(int unused) {
		try {
			this.position += 4;
			return ((this.buffer[this.position - 3] & 255) << 8) + ((this.buffer[this.position - 1] & 255) << 24) + ((this.buffer[this.position - 2] & 255) << 16) + (this.buffer[this.position - 4] & 255);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10876) + ')');
		}
	}

	public final void writeIntMixed(int value) {
		try {
			this.buffer[this.position++] = (byte) (value >> 16);
			this.buffer[this.position++] = (byte) (value >> 24);
			this.buffer[this.position++] = (byte) value;
			this.buffer[this.position++] = (byte) (value >> 8);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9954) + ')');
		}
	}

	public final int readIntMiddleEndian(byte unused) {
		try {
			this.position += 4;
			return (this.buffer[this.position - 2] & 255) + ((this.buffer[this.position - 1] & 255) << 8) + ((this.buffer[this.position - 4] & 255) << 16) + ((this.buffer[this.position - 3] & 255) << 24);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10884) + ')');
		}
	}

	public final void writeMediumReversed(int value, byte unused) {
		try {
			this.buffer[this.position++] = (byte) (value >> 16);
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10078) + ')');
		}
	}

	// Replaces the buffer contents with their RSA transform, prefixed by its length
	public final void encryptRsa(BigInteger exponent, BigInteger modulus, int unused) {
		try {
			int length = this.position;
			this.position = 0;
			byte[] plain = new byte[length];
			this.readBytes(plain, 0, length, -953523806);
			BigInteger plainValue = new BigInteger(plain);
			BigInteger encryptedValue = plainValue.modPow(exponent, modulus);
			byte[] encrypted = encryptedValue.toByteArray();
			this.position = 0;
			this.writeShort(encrypted.length, 16711935);
			this.writeBytes(encrypted, 0, encrypted.length, (short) -25461);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10117) + ')');
		}
	}

	public final void writeLong40(long value) {
		try {
			this.buffer[this.position++] = (byte) (value >> 32);
			this.buffer[this.position++] = (byte) (value >> 24);
			this.buffer[this.position++] = (byte) (value >> 16);
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16167) + ')');
		}
	}

	public final void writeBackpatchByte(int value, byte unused) {
		try {
			this.buffer[this.position - value - 1] = (byte) value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9623) + ')');
		}
	}

	public final void writeIntReversed(int value, byte unused) {
		try {
			this.buffer[this.position++] = (byte) value;
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) (value >> 16);
			this.buffer[this.position++] = (byte) (value >> 24);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13654) + ')');
		}
	}

	public final byte readByteOffset(int unused) {
		try {
			return (byte) (this.buffer[this.position++] - 128);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10957) + ')');
		}
	}

	public final String readStringMarked(int check) {
		try {
			if (this.buffer[this.position++] != 0) {
				throw new IllegalStateException("");
			} else {
				int start = this.position;
				while (true) {
					if (this.buffer[this.position++] == 0) {
						int length = this.position - start - 1;
						if (length == 0) {
							return "";
						}
						return Utf8Decoder.decode(this.buffer, start, length, -1673599026);
					}
					if (681479919 != check) {
						throw new IllegalStateException();
					}
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11876) + ')');
		}
	}

	public final int readSignedShortAlt(int unused) {
		try {
			this.position += 2;
			int value = (this.buffer[this.position - 2] & 255) + ((this.buffer[this.position - 1] & 255) << 8);
			if (value > 32767) {
				value -= 65536;
			}
			return value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11523) + ')');
		}
	}

	public final int readIntMixed3(int unused) {
		try {
			this.position += 4;
			return ((this.buffer[this.position - 1] & 255) << 16) + ((this.buffer[this.position - 2] & 255) << 24) + ((this.buffer[this.position - 4] & 255) << 8) + (this.buffer[this.position - 3] & 255);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10853) + ')');
		}
	}

	public final void writeByteFrom128(int value, byte unused) {
		try {
			this.buffer[this.position++] = (byte) (128 - value);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9586) + ')');
		}
	}

	public final void writeVarInt(int value, int unused) {
		try {
			if ((value & ~0x7f) != 0) {
				if ((value & ~0x3fff) != 0) {
					if ((value & ~0x1fffff) != 0) {
						if ((value & -268435456) != 0) {
							this.writeByte(value >>> 28 | 0x80);
						}
						this.writeByte(value >>> 21 | 0x80);
					}
					this.writeByte(value >>> 14 | 0x80);
				}
				this.writeByte(value >>> 7 | 0x80);
			}
			this.writeByte(value & 0x7f);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13844) + ')');
		}
	}

	public final long readLongSplit(int unused) {
		try {
			long low = (long) this.readIntLE(143621107) & 4294967295L;
			long high = (long) this.readIntLE(742659427) & 4294967295L;
			return high << 32 | low;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8665) + ')');
		}
	}

	public final void writeShortMixed(int value) {
		try {
			this.buffer[this.position++] = (byte) (value >> 8);
			this.buffer[this.position++] = (byte) (value + 128);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12792) + ')');
		}
	}

	public final int readInt(int unused) {
		try {
			this.position += 4;
			return ((this.buffer[this.position - 3] & 255) << 16) + ((this.buffer[this.position - 4] & 255) << 24) + ((this.buffer[this.position - 2] & 255) << 8) + (this.buffer[this.position - 1] & 255);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6658) + ')');
		}
	}

	public final void writeShortReversed(int value, int unused) {
		try {
			this.buffer[this.position++] = (byte) value;
			this.buffer[this.position++] = (byte) (value >> 8);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13605) + ')');
		}
	}

	public final void writeBytes(byte[] src, int offset, int length, short unused) {
		try {
			for (int index = offset; index < length + offset; ++index) {
				this.buffer[this.position++] = src[index];
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11059) + ')');
		}
	}

	public final int readSmartOffset(int unused) {
		try {
			return (this.buffer[this.position] & 255) < 128 ? this.readUnsignedByte() - 64 : this.readUnsignedShort() - 49152;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16468) + ')');
		}
	}

	public final int readSmartNullable(int unused) {
		try {
			if (this.buffer[this.position] < 0) {
				return this.readInt(33) & Integer.MAX_VALUE;
			} else {
				int value = this.readUnsignedShort();
				return 32767 == value ? -1 : value;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6866) + ')');
		}
	}

	public final long readLongBE(int size, byte unused) {
		try {
			--size;
			if (size >= 0 && size <= 7) {
				long value = 0L;
				for (int shift = size * 8; shift >= 0; shift -= 8) {
					value |= ((long) this.buffer[this.position++] & 255L) << shift;
				}
				return value;
			} else {
				throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11074) + ')');
		}
	}

}
