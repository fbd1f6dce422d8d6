package unnamed;

public class OperandInstruction extends ScriptOperation {

	int value;

   OperandInstruction(AnimationSet animationSet) {
      // value stays -1 until readFrom runs, so calling apply before then passes -1 to removeEntry.
      value = -1;
   }

	@Override
	final void readFrom(PacketBuffer buffer, int dummy) {
		try {
			// The read is unsigned, so value is 0 to 65535 and never negative once read.
			value = buffer.readUnsignedShort();
			buffer.readUnsignedByte();
			// A byte other than 255 is stepped back over so that readLong40 begins at it. A 255
			// byte alone ends the record. Both extra reads are discarded.
			if (buffer.readUnsignedByte() != 255) {
				buffer.position--;
				buffer.readLong40((short) 30041);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11340) + ')');
		}
	}

	@Override
	final void apply(Environment environment, int dummy) {
		try {
			environment.removeEntry(value, -554375757);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11381) + ')');
		}
	}

	/**
	 * Push a local on to the sub-stack
	 *
	 * @param script Script to operate on
	 */
	static final void pushLocal(ScriptVm script, short dummy) {
		try {
			// Push the long local selected by the current operand on to the long stack
			script.longStack[script.longSp++] = script.longLocals[script.constantPool[script.pc]];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16709) + ')');
		}
	}
}
