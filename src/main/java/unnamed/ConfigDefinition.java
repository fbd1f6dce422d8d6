/*
 * Holds a small definition, a char and three sizes, decoded from an opcode stream, alongside
 * static script-VM operations that pop and push values on the VM int stack and a mode switch.
 * Every method except the constructor rethrows runtime failures through ErrorHelper.wrapException
 * with a StringTable message.
 */
package unnamed;

public class ConfigDefinition {
	public char charValue;

	public static int sceneCount;

	final void decodeAll(PacketBuffer b, int i) {
		try {
			for (;;) {
				// Reads opcode and payload pairs until a 0 opcode; there is no length prefix, so
				// each record in the buffer must end with 0.
				int opcode = b.readUnsignedByte();
				if (opcode == 0)
					break;
				decodeField(b, opcode, 2123525160);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(12327) + ')');
		}
	}

	private final void decodeField(PacketBuffer b,
			int opcode, int i) {
		try {
			// Opcode 1 takes one signed byte through CharDecoder; opcode 2 takes four bytes, an
			// unsigned short for sizeX and one unsigned byte each for sizeY and sizeZ. Any other
			// opcode reads nothing, so its payload bytes would be read as opcodes.
			if (opcode == 1)
				charValue = CharDecoder.decode((b.readByte()), 2024016549);
			else if (opcode == 2) {
				sizeX = b.readUnsignedShort();
				sizeY = b.readUnsignedByte();
				sizeZ = b.readUnsignedByte();
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(12333) + ')');
		}
	}

	public int sizeX;

	public int sizeY;

	public int sizeZ;

	public static int currentMode;

	ConfigDefinition() {
	}

	static final void opGetIndex(ScriptVm vm, int i) {
		try {
			Submission record = (PacketCodec.getRecord
					(vm.intStack[--vm.intSp], -1228274394));
			// A missing record pushes -1 instead of a type.
			int value = -1;
			if (record != null)
				value = record.type;
			vm.intStack[vm.intSp++] = value;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(9031) + ')');
		}
	}

	static final void opPushFlag(ScriptVm vm, int i) {
		try {
			// Pushes 1 only when the state is exactly 1; any other value pushes 0.
			vm.intStack[vm.intSp++] = (IntState.owner2.toggleOption.getState(-460328639)
					== 1 ? 1 : 0);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(18333) + ')');
		}
	}

	public static final void setMode(int i, int token) {
		try {
			// Everything below is skipped unless isSpecialWorld holds.
			if (LocationResolver.isSpecialWorld((byte) 56)) {
				// Choosing a different slot resets frameTimestamp to -1; choosing the same slot
				// again keeps it.
				if (ScriptOpcodes5.pendingSlot != i)
					ScriptOpcodes5.frameTimestamp = -1L;
				ScriptOpcodes5.pendingSlot = i;
				Client2.menuState.reset((byte) 49);
				ActionDispatcher.setGameState(4, 1551250847);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(16690) + ')');
		}
	}

	static final void opPushMinutes(ScriptVm vm, int i) {
		try {
			// Long division truncates before the int cast, so 150000 becomes 2.
			vm.intStack[vm.intSp++] = ((int) ((Clock.now((byte) 1))
					/ 60000L));
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(19192) + ')');
		}
	}
}
