/*
 * Operation that reads one unsigned 16-bit value from a packet, then removes that array entry from
 * a table when applied; apply expects decode to have run first.
 */
package unnamed;

public class PendingIntValue extends Operation {


	HandlerList handlers;
	int value;

	/**
	 * value stays -1 until decode runs.
	 */
	PendingIntValue(HandlerList handlers) {
		this.handlers = handlers;
		value = -1;
	}

	@Override
	final void decode(PacketBuffer buffer, int dummy) {
		try {
			value = buffer.readUnsignedShort();
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10488) + ')');
		}
	}

	@Override
	final void apply(DataTable table, byte dummy) {
		try {
			table.removeArrayEntry(value);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10379) + ')');
		}
	}
}
