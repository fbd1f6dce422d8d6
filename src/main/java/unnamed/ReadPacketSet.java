/*
 * Decodes a list of typed entries from a packet. The first unsigned byte gives the count. Each
 * entry then has a type byte that indexes EntryTypeTable's values, and createEntry hands the
 * buffer to the reader for that type. The class also has two static script helpers.
 */
package unnamed;

public class ReadPacketSet {

    public EntryLookup[] entries;

    ReadPacketSet() {
    }

    final void readEntries(PacketBuffer buffer, int unused) {
        try {
            // The count is an unsigned byte, so it ranges from 0 to 255. A count of 0 leaves an
            // empty array.
            this.entries = new EntryLookup[buffer.readUnsignedByte()];
            BufferType[] types = EntryTypeTable.getAllValues(1755655127);
            for(int index = 0; this.entries.length > index; index++) {
                // Each entry's type byte comes right before its body. A type byte at or past the
                // end of the types array raises ArrayIndexOutOfBoundsException, which is then
                // wrapped.
                this.entries[index] = this.createEntry(buffer, types[buffer.readUnsignedByte()], -1580077477);
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-9040) + ')');
        }
    }

    private final EntryLookup createEntry(PacketBuffer buffer, BufferType type, int unused) {
        try {
            // Types are matched by identity against the BufferType constants. A type with no
            // reader returns null, which is stored in entries, and no further bytes are read for
            // it.
            if (BufferType.typeTinyB == type) {
                return NamedSource.readSetting(buffer, 791939430);
            } else if (BufferType.typeSmallB == type) {
                return ScriptDef.read(buffer, 1486124265);
            } else if (BufferType.typeTinyA == type) {
                return ColorBlend.read(buffer, -1734441948);
            } else if (BufferType.typeTinyE == type) {
                return Block.read(buffer, 931476429);
            } else if (BufferType.typeTinyD == type) {
                return ShortEntryReader.read(buffer, (short) 172);
            } else if (BufferType.typeSmallC == type) {
                return CharEntryReader.readHeader(buffer, -970414625);
            } else if (BufferType.typeSmallD == type) {
                return BlendMode.decode(buffer, (byte) -19);
            } else if (BufferType.typeSmallA == type) {
                return Clock.read(buffer, (byte) -71);
            } else if (BufferType.typeTinyC == type) {
                return DeferredTask.readPacket(buffer, (byte) 8);
            } else {
                return BufferType.typeSmallE != type ? null : SizedRegion.decodeDefinition(buffer, -24258340);
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-9034) + ')');
        }
    }

    static final void pushStringOperand(ScriptVm vm, byte unused) {
        try {
            vm.intSp -= 2;
            int itemId = vm.intStack[vm.intSp];
            int optionIndex = vm.intStack[1 + vm.intSp];
            ItemDef item = RenderHost.platform.getDefinition(itemId);
            // optionIndex is 1-based and covers 1 to 5. For example, 3 reads options[2].
            // Out-of-range or null options push "" so the object stack always grows by one.
            if (optionIndex >= 1 && optionIndex <= 5 && null != item.options[optionIndex - 1]) {
                vm.objectStack[vm.objectSp++] = item.options[optionIndex - 1];
            } else {
                vm.objectStack[vm.objectSp++] = "";
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13107) + ')');
        }
    }

    public static final void dispatchCommand(int command, int unused) {
        try {
            // Looks up the cached key for group 8 and this command, then refreshes its expiry.
            ScriptOps10.getCachedKey(8, command).updateExpiry(-1712153653);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10065) + ')');
        }
    }
}
