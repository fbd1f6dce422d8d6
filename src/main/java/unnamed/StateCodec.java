/*
 * Carries a flag and four byte-sized kinds. decode reads them from a packet in order: one unsigned
 * byte, where only 1 means true, then four signed bytes. apply copies all five onto a DataTable,
 * and the handler list is only stored by the constructor.
 */
package unnamed;

public class StateCodec extends Operation {
	byte kindA;
	byte kindB;
	byte kindC;
	boolean flag;
	HandlerList handlers;
	byte kindD;
	@Override
	final void decode(PacketBuffer packet, int i) {
		try {
			this.flag = (packet.readUnsignedByte() == 1);
			this.kindA = packet.readByte();
			this.kindB = packet.readByte();
			this.kindC = packet.readByte();
			this.kindD = packet.readByte();
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-10481) + ')');
		}
	}
	StateCodec(HandlerList handlerlist) {
		this.handlers = handlerlist;
	}
	@Override
	final void apply(DataTable defaults, byte b) {
		try {
			defaults.flag = this.flag;
			defaults.kindA = this.kindA;
			defaults.kindB = this.kindB;
			defaults.kindC = this.kindC;
			defaults.kindD = this.kindD;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-10366) + ')');
		}
	}
}
