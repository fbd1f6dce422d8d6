/*
 * Parses a compiled block from a packet. readHeader finds a footer through the last two bytes and
 * reads sizes, counts and optional int-to-int tables from it, then goes back to the buffer start
 * to read the label. The constructor then reads type-id and value pairs from the body until the
 * position reaches codeEnd. Each value goes into the int, long or string array for its type, and
 * its type is recorded in types. A value array is only allocated when its kind first appears,
 * always at the length of types.
 */
package unnamed;

public class ParameterBlock extends CacheBase {

	public String label;

	public int flags;

	public Block[] types;

	public int[] intValues;

	public long[] longValues;

	public Object[] stringValues;

	public int argCount;

	public int maxLocals;

	public int maxStack;

	public NodeHashTable2[] handlerTable;

	public ClientType owner;

	public int slotCount;

	public int codeLength;

	public ParameterBlock(PacketBuffer packet) {
		// readHeader must run first, because it creates types and leaves the position just after
		// the label, where the body starts.
		int codeEnd = this.readHeader(packet, 1653647818);
		int index = 0;
		Block[] blockTable = Definition2.buildTable((byte) -29);
		while (packet.position < codeEnd) {
			this.readValue(packet, index, this.readType(packet, blockTable, (byte) 29), (byte) -25);
			index++;
		}
	}

	private final Block readType(PacketBuffer packet, Block[] blockTable, byte unused) {
		try {
			int typeId = packet.readUnsignedShort();
			if (typeId < 0 || typeId >= blockTable.length) {
				throw new RuntimeException("");
			}
			return blockTable[typeId];
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13667) + ')');
		}
	}

	private final void readValue(PacketBuffer packet, int index, Block type, byte unused) {
		try {
			// Every array is indexed by the value's position in the body, so a body holding more
			// values than typeCount fails with an index exception.
			int length = this.types.length;
			if (type == Block.STRING) {
				if (this.stringValues == null) {
					this.stringValues = new String[length];
				}
				this.stringValues[index] = TextFixer.stripMarkers(packet.readCString(1264292705)).intern();
			} else if (Block.LONG == type) {
				if (this.longValues == null) {
					this.longValues = new long[length];
				}
				this.longValues[index] = packet.readLong40((short) 21817);
			} else {
				if (this.intValues == null) {
					this.intValues = new int[length];
				}
				// Compact types read a full int, while all other non-string, non-long types read a
				// single unsigned byte.
				if (type.compact) {
					this.intValues[index] = packet.readInt(-2);
				} else {
					this.intValues[index] = packet.readUnsignedByte();
				}
			}
			this.types[index] = type;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13660) + ')');
		}
	}

	private final int readHeader(PacketBuffer packet, int unused) {
		try {
			// the last two bytes hold the length of the footer that precedes them
			packet.position = packet.buffer.length - 2;
			int footerLength = packet.readUnsignedShort();
			// codeEnd lies 16 bytes before the footer: the int and six shorts read next fill those
			// 16 bytes, and the table count and tables follow in the footer. Example: a 100-byte
			// buffer with footer length 10 gives codeEnd 100 - 2 - 10 - 16 = 72.
			int codeEnd = packet.buffer.length - 2 - footerLength - 16;
			packet.position = codeEnd;
			int typeCount = packet.readInt(-30);
			this.maxStack = packet.readUnsignedShort();
			this.maxLocals = packet.readUnsignedShort();
			this.codeLength = packet.readUnsignedShort();
			this.argCount = packet.readUnsignedShort();
			this.flags = packet.readUnsignedShort();
			this.slotCount = packet.readUnsignedShort();
			int tableCount = packet.readUnsignedByte();
			if (tableCount > 0) {
				this.handlerTable = new NodeHashTable2[tableCount];
				for (int i = 0; i < tableCount; i++) {
					int entryCount = packet.readUnsignedShort();
					// The table's size comes from BufferPool.nextPowerOfTwo applied to its entry
					// count.
					NodeHashTable2 table = new NodeHashTable2(BufferPool.nextPowerOfTwo(entryCount, (byte) 16));
					this.handlerTable[i] = table;
					while (entryCount-- > 0) {
						int key = packet.readInt(61);
						int value = packet.readInt(-1);
						table.put(new IntNode(value), key);
					}
				}
			}
			// The label is read from offset 0, and the position after it marks where the typed
			// values begin.
			packet.position = 0;
			this.label = packet.readNullableString(-517364695);
			this.types = new Block[typeCount];
			return codeEnd;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13681) + ')');
		}
	}
}
