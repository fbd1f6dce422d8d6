/*
 * Decodes a config entry from a buffer as a stream of one-byte opcodes ended by zero, where opcode
 * 1 sets the type character; it also holds two script-VM handlers. decodeAll reads each opcode and
 * hands it to decodeField, which reads no further bytes for any opcode other than 1.
 */
package unnamed;

public class ConfigDecoder {

  public char type;
  public static int count;

  final void decodeAll(PacketBuffer buffer, int i) {
    try {
      while (true) {
        // The opcode is unsigned, so only a zero byte ends the loop and returns normally.
        int opcode = buffer.readUnsignedByte();
        if (opcode == 0) {
          return;
        }

        this.decodeField(buffer, opcode, 212722615);
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(21057) + ')');
    }
  }

  private final void decodeField(PacketBuffer buffer, int opcode, int i) {
    try {
      if (opcode == 1) {
        // Opcode 1 carries one signed byte, which CharDecoder turns into the type character.
        this.type = CharDecoder.decode(buffer.readByte(), 1844674077);
      }

    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(21063) + ')');
    }
  }

  ConfigDecoder() {
  }

  static final void executeQueue(ScriptVm state, byte i) {
    try {
      // The alternate scope is used only while useAlternate is set; its entry and owner are passed
      // on together.
      ModelLookup scope = state.useAlternate ? state.alternateScope : state.defaultScope;
      SoundMixer.applyValue(scope.entry, scope.owner, state, (short) 909);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(12715) + ')');
    }
  }

  static final void popAndRun(ScriptVm state, byte i) {
    try {
      // The stack pointer is decremented before the read, so intSp always marks the next free
      // slot.
      int packed = state.intStack[--state.intSp];
      // The upper 16 bits of the popped value index ModelCache6.sharedSlots. The full value selects
      // the widget.
      ScriptDispatcher.dispatch(ScriptOps6.lookupComponent(packed, (byte) 23), ModelCache6.sharedSlots[packed >> 16], state, -1670344500);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(21094) + ')');
    }
  }
}
