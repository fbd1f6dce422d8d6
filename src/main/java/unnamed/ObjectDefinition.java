/*
 * Decodes a definition from a PacketBuffer as a run of opcode-tagged fields ended by opcode 0. It
 * also holds static script handlers that pop arguments from a ScriptVm int stack and push results.
 * readAll reads each opcode byte and hands every nonzero one to readField, which reads that
 * field's payload; an opcode readField does not handle reads nothing, so the next byte is taken as
 * the next opcode. Each method rethrows a RuntimeException wrapped by ErrorHelper with a
 * StringTable string.
 */
package unnamed;

public class ObjectDefinition {

    /**
     * Stays -1 unless opcode 3 supplies an unsigned byte.
     */
    int id = -1;

    /**
     * Stays -1 unless opcode 1 supplies an unsigned short.
     */
    int anchor = -1;

    /**
     * Null unless opcode 2 was read.
     */
    int[] offsets;

    TextureLoader shape = TextureLoader.DEFAULT;

    /**
     * Stays -1 unless opcode 5 is present.
     */
    int scale = -1;

    public static long counter;

    ObjectDefinition() {
    }

    /**
     * The extra argument is not read; every case consumes exactly its own payload so the following
     * opcode lines up.
     */
    private final void readField(PacketBuffer buffer, int opcode, int extra) {
        try {
            if (1 == opcode) {
                anchor = buffer.readUnsignedShort();
            } else if (2 == opcode) {
                // The count byte (0..255) sizes the array, so opcode 2 with count 3 consumes 1 +
                // 3*2 = 7 bytes after the opcode.
                int count = buffer.readUnsignedByte();
                offsets = new int[count];
                for (int index = 0; index < offsets.length; index++) {
                    offsets[index] = buffer.readUnsignedShort();
                }
            } else if (3 == opcode) {
                id = buffer.readUnsignedByte();
            } else if (4 == opcode) {
                // The looked-up entry is cast, so an entry of another type raises
                // ClassCastException, which is wrapped below.
                shape = (TextureLoader) (TagSlot.findById(RenderState.getRenderModes(-151911925), buffer.readUnsignedByte(), (byte) 2));
            } else if (5 == opcode) {
                scale = buffer.readSmartNullable(1235052657);
            } else if (6 == opcode) {
                // value is read and discarded
                buffer.readSmartNullable(0);
            }
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, String.valueOf(StringTable.instance.getString(24914)) + ')');
        }
    }

    /**
     * The 0 terminator is consumed too, so on return the buffer sits just past this definition.
     */
    final void readAll(PacketBuffer buffer, byte unused) {
        try {
            // opcodes follow until a terminating 0
            for (; ; ) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0)
                    break;

                readField(buffer, opcode, 1312976368);
            }
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, String.valueOf(StringTable.instance.getString(24908)) + ')');
        }
    }

    static final void pushResultField(ScriptVm vm, byte unused) {
        try {
            // One pop and one push, so the stack depth is unchanged; a null component would raise
            // NullPointerException, which is wrapped.
            ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) 55);
            vm.intStack[vm.intSp++] = component.resultValue;
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, String.valueOf(StringTable.instance.getString(14633)) + ')');
        }
    }

    static final void pushStringField(ScriptVm vm, int unused) {
        try {
            Submission record = PacketCodec.getRecord(vm.intStack[--vm.intSp], 1408826506);
            // The empty string is used when there is no record or no title, so the object pushed
            // is never null.
            String text = "";
            if (null != record && null != record.title)
                text = record.title;

            vm.objectStack[vm.objectSp++] = text;
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, String.valueOf(StringTable.instance.getString(11257)) + ')');
        }
    }

    public static final void activateHandler(int slot, int unused) {
        try {
            // Pops and pushes nothing; it only refreshes the expiry of the key looked up with 14
            // and the slot.
            ScriptOps10.getCachedKey(14, slot).updateExpiry(-1882192793);
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, String.valueOf(StringTable.instance.getString(14689)) + ')');
        }
    }

    static final void runScriptOp(ScriptVm stack, byte unused) {
        try {
            int index = stack.intStack[--stack.intSp];
            ObjectDefinition5 component = ScriptOps6.lookupComponent(index, (byte) 36);
            // The high 16 bits of the popped value pick the shared slot, e.g. 0x00030005 uses
            // sharedSlots[3], while the full value selects the component.
            ScriptHelpers.popIntoField(component, ModelCache6.sharedSlots[index >> 16], stack, 924787839);
        } catch (final RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, String.valueOf(StringTable.instance.getString(19112)) + ')');
        }
    }
}
