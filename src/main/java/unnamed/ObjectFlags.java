/*
 * Wraps a packed int of flags and a secondary value as a cache node, with readers for single bits
 * and for a three-bit field. Static script helpers alongside push values onto a ScriptVm stack,
 * send a string message packet, and reset selection state.
 */
package unnamed;

public final class ObjectFlags extends CacheNode {

    /**
     * activeMask holds 16, the mask that falls between FLAG_3 and FLAG_5; together they cover the
     * single-bit masks 1 through 64.
     */
    public static int activeMask = 16;
    public static int FLAG_1 = 2;
    public int secondaryValue;
    public static int FLAG_6 = 64;
    public static int FLAG_2 = 4;
    public static int FLAG_5 = 32;
    public static int FLAG_3 = 8;
    /**
     * A shared instance with no bits set and secondaryValue -1.
     */
    static ObjectFlags EMPTY = new ObjectFlags(0, -1);
    public int flags;
    public static int FLAG_0 = 1;

    public final boolean isEnabled(byte hash) {
        try {
            // Bit 0 alone decides the result.
            if((flags & 1) != 0) {
                return true;
            }
            return false;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12800) + ')');
        }
    }

    public final int getSlotType(byte hash) {
        try {
            // Bits 18 to 20 read as a number from 0 to 7; for example, flags 0x000C0000 gives 3.
            return flags >> 18 & 0x7;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12230) + ')');
        }
    }

    public final boolean hasBit21(int hash) {
        try {
            if((flags >> 21 & 0x1) != 0) {
                return true;
            }
            return false;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13218) + ')');
        }
    }

    public final boolean hasBit22(int hash) {
        try {
            if((flags >> 22 & 0x1) != 0) {
                return true;
            }
            return false;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13183) + ')');
        }
    }

    public final boolean hasBit23(int hash) {
        try {
            if((flags >> 23 & 0x1) != 0) {
                return true;
            }
            return false;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12237) + ')');
        }
    }

    public final int countSetBits(byte hash) {
        try {
            // Counts the set bits over the whole flags word, bit 0 included, through BitUtil.
            return BitUtil.bitCount(flags, (byte) 105);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9081) + ')');
        }
    }

    public final boolean hasBitAt(int bitIndex, byte hash) {
        try {
            // The index is offset by one, so bit 0 is never reached: bitIndex 2 tests bit 3 (mask
            // 8).
            if((flags >> bitIndex + 1 & 0x1) != 0) {
                return true;
            }
            return false;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10580) + ')');
        }
    }

    public ObjectFlags(int flags, int secondaryValue) {
        this.flags = flags;
        this.secondaryValue = secondaryValue;
    }

    static final void pushMembersFlag(ScriptVm vm, int dummy) {
        try {
            // Pushes 1 only when EntityLookup.mode is 100, otherwise 0.
            vm.intStack[vm.intSp++] = ((EntityLookup.mode == 100) ? 1 : 0);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16978) + ')');
        }
    }

    public static final void dispatchInput(int value, int dummy) {
        try {
            TileArray.process(value, (byte) -33);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10580) + ')');
        }
    }

    static final void pushValueCheck(ScriptVm vm, short dummy) {
        try {
            // Reads the two top ints, a log entry id below a test argument, and writes 1 or 0 over
            // the lower one. The top is then dropped, so the net effect is a pop of one.
            vm.intStack[vm.intSp - 2] = ((BufferedStreamReader.sharedLog.getEntry(vm.intStack[vm.intSp - 2], 245040087).test(ScriptComponent.cache, vm.intStack[vm.intSp - 1], 910416159)) ? 1 : 0);
            vm.intSp--;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20240) + ')');
        }
    }

    public static final void sendStringMessage(String text, int destType, int hash) {
        try {
            StreamBuffer connection = CharInfo.getConnection((short) 512);
            ViewLayout packet = Transform2.createBuffer(EntityType.messagePacket, connection.outputQueue, (byte) 82);
            // The size byte is the encoded length of text plus one, written ahead of the string
            // and the destType byte. The packet is then queued on the connection.
            packet.renderer.writeByte(1 + ColorBlend.encodedLength(text, 986937694));
            packet.renderer.writeCString(text, 2107789256);
            packet.renderer.writeByteOffset(destType, 1999137832);
            connection.enqueue(packet, (byte) -112);
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22453) + ')');
        }
    }

    public static final void resetState(int hash) {
        try {
            // Selection goes back to mode 1 with both coordinates at -2.
            SelectionState.mode = 1;
            SelectionState.selectedX = -2;
            SelectionState.selectedY = -2;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9081) + ')');
        }
    }
}
