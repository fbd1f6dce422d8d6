/*
 * Skips a version byte, then stores count pairs of a 2-byte id and a 4-byte value into
 * ArrayTable.values; an id past that array's length throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

/**
 * Reads back the saved client variables that AbstractNetworkTask.sendPlayerPositions writes.
 */
public class ConfigArchive {

	/**
	 * The format is a version byte (1), a 2-byte count, then a 2-byte id and a 4-byte value for
	 * each entry; the writer saves only the ids flagged in MarkerState.flags.
	 */
	static final void load(PacketBuffer buffer, byte unused) {
		// The version byte is not compared, so any value is accepted.
		buffer.readUnsignedByte();
		int count = buffer.readUnsignedShort();
		for (int entry = 0; entry < count; entry++) {
			int id = buffer.readUnsignedShort();
			int value = buffer.readInt(-55);
			ArrayTable.values[id] = value;
		}
	}
}
