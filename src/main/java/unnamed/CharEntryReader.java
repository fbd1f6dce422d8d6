/*
 * Static helpers for a script interpreter and a packet reader. Two opcode handlers pop a component
 * id from the VM's int stack, resolve the component and its shared slot, and pass both with the VM
 * to a handler. The other methods floor-divide, decode a component record from a buffer, and
 * format a timestamp. Every method catches RuntimeException and rethrows it wrapped with a message
 * looked up from the string table.
 */
package unnamed;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

public class CharEntryReader {

    static File cacheDir;
    static boolean initialized = false;
    static Hashtable cache = new Hashtable(16);

    /**
     * Construction always throws an Error, so only the static members are usable.
     */
    CharEntryReader() {
        throw new Error();
    }

    static final void executeOpA(ScriptVm state, int dummy) {
        try {
            // The id's upper 16 bits pick the shared slot, while the full id goes to the lookup.
            // For example, 0x00050003 uses sharedSlots[5].
            int componentId = state.intStack[--state.intSp];
            BufferedSeekableStream.applyRegisterValues(ScriptOps6.lookupComponent(componentId, (byte) 40), ModelCache6.sharedSlots[componentId >> 16], state, -721593745);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17522) + ')');
        }
    }

    static final void executeOpB(ScriptVm state, int dummy) {
        try {
            int componentId = state.intStack[--state.intSp];
            EngineUtil.updateSceneNode(ScriptOps6.lookupComponent(componentId, (byte) 99), ModelCache6.sharedSlots[componentId >> 16], true, 0, state, 1313790889);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11185) + ')');
        }
    }

    // For a positive divisor this rounds toward negative infinity.
    public static final int divideTruncated(int dividend, int divisor, int dummy) {
        try {
            int sign = dividend >>> 31;
            // Adding the sign bit and subtracting it again shifts negative dividends by one around
            // Java's toward-zero division. For example, -7 / 2 gives (-6)/2 - 1 = -4, while 7 / 2
            // gives 3.
            return (dividend + sign) / divisor - sign;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13857) + ')');
        }
    }

    public static final ScriptComponent readHeader(PacketBuffer buffer, int dummy) {
        try {
            // The base fields come first in the stream. The two ints and the nullable smart value
            // after them are read sequentially, so this order must be kept.
            ScriptComponent base = WorldUpdater.readUnitDefinition(buffer, -2147461076);
            int extra1 = buffer.readInt(-87);
            int extra2 = buffer.readInt(4);
            int extraId = buffer.readSmartNullable(1235052657);
            return new IdPairComponent(base.layout, base.handler, base.height, base.y, base.width, base.flags, base.minWidth, base.minHeight, base.x, extra1, extra2, extraId);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9004) + ')');
        }
    }

    static final String formatDate(long time) {
        try {
            // The pattern comes from the string table, and Date takes the time as milliseconds
            // since the epoch.
            return DateFormatter.formatDate(new Date(time), StringTable.instance.getString(-11177), -1799547908);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11148) + ')');
        }
    }

}
