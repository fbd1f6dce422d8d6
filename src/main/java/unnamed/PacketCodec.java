/*
 * Decodes an operation carrying two ints from a packet and applies them to a data table, alongside
 * static helpers for a bounded record lookup and for setting the current script view matrix.
 */
package unnamed;

public class PacketCodec extends Operation {

	int minId;

	int maxId;

	HandlerList owner;

	PacketCodec(HandlerList owner) {
		this.owner = owner;
	}

	@Override
	final void decode(PacketBuffer buffer, int dummy) {
		try {
			// minId is the first int in the buffer and maxId the second; apply must run after
			// decode.
			this.minId = buffer.readInt(-19);
			this.maxId = buffer.readInt(80);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10453) + ')');
		}
	}

	@Override
	final void apply(DataTable table, byte dummy) {
		try {
			table.setIntProperty(this.minId, this.maxId, (byte)26);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10580) + ')');
		}
	}

	public static final Submission getRecord(int index, int dummy) {
		try {
			// Indices 0 to 99 read the record table; any other index returns null without touching
			// it.
			if (index >= 0 && index < 100) {
				return Dispatcher4.records[index];
			} else {
				return null;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8884) + ')');
		}
	}

	static final void setCurrentView(AffineMatrix transform, Matrix4 view, int pending, int ready, int dummy) {
		try {
			// The first call copies view into a new Matrix4; later calls overwrite that same
			// object.
			if (ScriptState.currentObject == null) {
				ScriptState.currentObject = new Matrix4(view);
			} else {
				ScriptState.currentObject.set(view);
			}

			ScriptState.loaderState.set(transform);
			ScriptState.pendingCount = pending;
			ScriptState.readyCount = ready;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14306) + ')');
		}
	}
}
