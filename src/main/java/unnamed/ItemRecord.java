package unnamed;

public class ItemRecord extends ScriptOperation {
	int slot;
	byte kind;
	String text;

	ItemRecord(AnimationSet operations) {
		text = null;
	}

	@Override
	final void apply(Environment env, int dummy) {
		try {
			ScriptOps14 tile = new ScriptOps14();
			tile.text = text;
			tile.index = slot;
			tile.kind = kind;
			env.addEntry(tile, 1028626118);
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(-11326) + ')');
		}
	}

	@Override
	final void readFrom(PacketBuffer buffer, int dummy) {
		try {
			// A leading 255 marks an absent 64-bit value. Any other byte is the value's first
			// byte, so the position steps back and the whole value is read and discarded.
			int id = buffer.readUnsignedByte();
			if (id != 255) {
				buffer.position--;
				buffer.readLong40((short) 7794);
			}
			// Fields must be read in this order to stay aligned with the packet. The trailing
			// 64-bit value is read and discarded.
			text = buffer.readNullableString(-517364695);
			slot = buffer.readUnsignedShort();
			kind = buffer.readByte();
			buffer.readLong40((short) 8524);
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(-11354) + ')');
		}
	}
}
