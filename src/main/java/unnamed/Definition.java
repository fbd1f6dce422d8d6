/*
 * Reads a definition from a buffer as opcode-tagged fields ended by a zero opcode, and offers a
 * check on the kind character. Two static helpers drive script and session actions. One pops an
 * int into a setting and saves the options. The other sets two ScriptOpcodes5 fields and starts a
 * session.
 */
package unnamed;

public class Definition {

	char kind;
	public int size;
	public String name;
	public boolean enabled = true;
	public static ResourceCache3 primaryFile;
	public static ResourceCache3 secondaryFile;
	public static ResourceCache loader;
	protected static BufferedSeekableStream[] items;

	final void readFrom(PacketBuffer buffer, int dummy) {
		try {
			for (;;) {
				int opcode = buffer.readUnsignedByte();
				// Opcode 0 ends the record, and any other opcode goes to readField. Fields may
				// therefore arrive in any order, and a repeated opcode overwrites the earlier
				// value.
				if (opcode == 0)
					return;
				readField(buffer, opcode, -1263021902);
			}
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(7442) + ')');
		}
	}

	private final void readField(PacketBuffer buffer, int opcode, int dummy) {
		try {
			// Opcodes other than 1, 2, 4 and 5 read no bytes and change nothing.
			if (1 == opcode) {
				kind = CharDecoder.decode(buffer.readByte(), 1872893689);
			} else if (2 == opcode) {
				size = buffer.readInt(-43);
			} else if (opcode == 4) {
				enabled = false;
			} else if (opcode == 5) {
				name = buffer.readCString(-1509093879);
			}
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(7448) + ')');
		}
	}

	Definition() {
	}

	public final boolean isSpecialKind(int dummy) {
		try {
			// kind starts as the zero char, so this stays false until opcode 1 sets it to 's'.
			if (kind == 's')
				return true;
			return false;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(8283) + ')');
		}
	}

	static final void executeNative(ScriptVm vm, int dummy) {
		try {
			// The popped top of the VM's int stack becomes the new value of modeSetting.
			IntState.owner2.process(IntState.owner2.modeSetting, vm.intStack[--vm.intSp], -1529967366);
			ScriptRuntime.saveOptions(656179282);
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(14332) + ')');
		}
	}

	static final void launch(String input, String input2, int dummy) {
		try {
			ScriptOpcodes5.zeroCounter = 471358088;
			ScriptOpcodes5.activeScript = Client2.connection;
			NodeIterator.startSession(false, false, input, input2, -1L);
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(6621) + ')');
		}
	}

}
