/*
 * Decodes an opcode stream ending in 0 into text parts, flags, typed entry ids with their
 * sub-values, and a visibility flag. It then uses them to read or write a packed value record.
 * readOpcodes must run first: ids, subValues and nameParts stay null until opcodes 3 and 1 arrive,
 * and the getters answer -1, null or 0 in that case. buildText walks the entries in order, placing
 * each decoded value between consecutive text parts, and writeValues writes values back at each
 * entry's width. The type for an id is looked up through NumberSeparators.findByCode wherever it
 * is needed.
 */
package unnamed;

public class ModelData2 extends CacheBase {

    SpriteCache decoder;
    String[] nameParts;
    public int[] flags;
    int[][] subValues;
    public boolean visible = true;
    int[] ids;

    final void markFlags(int i) {
        try {
            // Sets bit 0x8000 on every flag; a null array, from a stream without opcode 2, is left
            // alone.
            if (flags != null) {
                for (int index = 0; index < flags.length; index++)
                    flags[index] |= 32768;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(6743) + ')');
        }
    }

    final void readOpcodes(PacketBuffer buffer, int i) {
        try {
            for (;;) {
                int opcode = buffer.readUnsignedByte();
                // Opcode 0 ends the stream. Any other value goes to readOpcode, which reads
                // nothing for codes it does not handle.
                if (opcode == 0)
                    break;
                readOpcode(buffer, opcode, 1762846725);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(6750) + ')');
        }
    }

    public final int getSubValue(int index, int subIndex, int i) {
        try {
            // The index is checked against ids, which opcode 3 gives the same length as subValues.
            if (ids == null || index < 0 || index >= ids.length)
                return -1;
            // A slot whose code had no type has a null sub-value array and so also yields -1.
            if (subValues[index] == null || subIndex < 0 || subIndex >= subValues[index].length)
                return -1;
            return subValues[index][subIndex];
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(18311) + ')');
        }
    }

    public final String buildText(PacketBuffer buffer, int i) {
        try {
            StringBuilder stringbuilder = new StringBuilder(80);
            // With no ids, only the final text part is appended.
            if (ids != null) {
                for (int index = 0; index < ids.length; index++) {
                    stringbuilder.append(nameParts[index]);
                    // The values are read from the buffer in entry order, each with the width
                    // of that entry's type, so the buffer must be laid out in the same order.
                    stringbuilder.append((decoder.describe(getEntry(index, -237770641), subValues[index], (buffer.readLongBE(NumberSeparators.findByCode(ids[index], -818645984).height, (byte) 67)))));
                }
            }
            // nameParts needs one more part than there are ids, with the last part closing the
            // text; with two ids, parts 0, 1 and 2 are used.
            stringbuilder.append(nameParts[nameParts.length - 1]);
            return stringbuilder.toString();
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-11093) + ')');
        }
    }

    public final TileType getEntry(int index, int i) {
        try {
            // Null comes back when ids is missing or the index is out of range. A slot that opcode
            // 3 left at 0 is still looked up with code 0.
            if (ids == null || index < 0 || index >= ids.length)
                return null;
            return NumberSeparators.findByCode(ids[index], -1627067354);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9984) + ')');
        }
    }

    public final int getCount(short i) {
        try {
            if (ids == null)
                return 0;
            return ids.length;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(6730) + ')');
        }
    }

    public final String joinNameParts(byte i) {
        try {
            StringBuilder stringbuilder = new StringBuilder(80);
            // An empty string is returned when opcode 1 never arrived.
            if (nameParts == null)
                return "";
            stringbuilder.append(nameParts[0]);
            for (int index = 1; index < nameParts.length; index++) {
                // Parts are joined with three dots, so "a" and "b" give "a...b".
                for (int dot = 0; dot < 3; dot++)
                    stringbuilder.append('.');
                stringbuilder.append(nameParts[index]);
            }
            return stringbuilder.toString();
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(16766) + ')');
        }
    }

    // Opcode 1: text parts, 2: flags, 3: typed entries with sub-values, 4: hidden
    private final void readOpcode(PacketBuffer buffer, int opcode, int i) {
        try {
            if (1 == opcode)
                nameParts = SceneObject2.splitString(buffer.readCString(1602597054), '<', 1942688210);
            else if (opcode == 2) {
                // Opcode 2 reads a one-byte count, followed by that many unsigned shorts.
                int count = buffer.readUnsignedByte();
                flags = new int[count];
                for (int index = 0; index < count; index++)
                    flags[index] = buffer.readUnsignedShort();
            } else if (3 == opcode) {
                int count = buffer.readUnsignedByte();
                ids = new int[count];
                subValues = new int[count][];
                for (int index = 0; index < count; index++) {
                    int code = buffer.readUnsignedShort();
                    TileType tileType = NumberSeparators.findByCode(code, -1170894592);
                    // A code with no type reads no sub-values and leaves that slot's id at 0 and
                    // its sub-value array null.
                    if (tileType != null) {
                        ids[index] = code;
                        // The type's id field gives the number of sub-values that follow; for
                        // example an id of 2 reads two shorts.
                        subValues[index] = new int[tileType.id];
                        for (int subIndex = 0; subIndex < tileType.id; subIndex++)
                            subValues[index][subIndex] = buffer.readUnsignedShort();
                    }
                }
            } else if (4 == opcode)
                visible = false;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(6757) + ')');
        }
    }

    ModelData2() {
    }

    public final void writeValues(PacketBuffer buffer, int[] values, int i) {
        try {
            if (ids != null) {
                // The loop stops at whichever of ids and values is shorter.
                for (int index = 0; index < ids.length && index < values.length; index++) {
                    int width = getEntry(index, -1152183855).width;
                    // Entries with a width of 0 or less write nothing for their value.
                    if (width > 0)
                        buffer.writeLongN(values[index], width, -211202833);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9970) + ')');
        }
    }
}
