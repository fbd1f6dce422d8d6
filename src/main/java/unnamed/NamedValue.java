/*
 * Decodes an int id followed by a C-style string from a packet buffer, and apply stores that
 * string under the id in a DataTable; apply before decode writes id 0 with a null text.
 */
package unnamed;

public class NamedValue extends Operation {
	
	String text;
	int id;
	HandlerList owner;
	
	@Override
	final void decode(PacketBuffer buffer, int i) {
		try {
			id = buffer.readInt(-78);
			text = buffer.readCString(951209118);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-10509) + ')');
		}
	}
	
	@Override
	final void apply(DataTable table, byte i) {
		try {
			table.setStringProperty(id, text, (byte) 24);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-10418) + ')');
		}
	}
	
	NamedValue(HandlerList handler) {
		owner = handler;
	}
	
}
