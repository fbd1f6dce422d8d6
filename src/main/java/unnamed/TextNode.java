/*
 * An operation that decodes a string with readCString, then reads and discards an int, and when
 * applied writes that string into the table's name.
 */
package unnamed;

public class TextNode extends Operation {
    HandlerList append;
    String text;

    @Override
    final void decode(PacketBuffer buffer, int unused) {
		try {
			this.text = buffer.readCString(1228886023);
			// The int is read only to advance past it.
			buffer.readInt(-44);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10516) + ')');
		}
    }

    @Override
    final void apply(DataTable table, byte unused) {
		try {
			table.name = this.text;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10425) + ')');
		}
    }

    TextNode(HandlerList append) {
        this.append = append;
    }
}
