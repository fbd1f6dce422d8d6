/*
 * Static helpers that copy a byte range out of a byte array or ByteBuffer, choose one coordinate
 * for a quarter-turn rotation, and trim and filter a name against a length limit. Every method
 * rethrows a RuntimeException through ErrorHelper.wrapException with a tag string.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public class DataUtil {
    static {
        new HashMap<>();
    }

    /**
     * Construction always throws, so the class is used only through its static methods.
     */
    DataUtil() {
        throw new Error();
    }

    public static final byte[] toBytes(Object arr, int offset, int count, byte dummy) {
        try {
            if (arr == null) {
                return null;
            }
            // The result is a fresh copy from offset to offset + count, and an out-of-range
            // request throws into the catch below.
            if (arr instanceof byte[]) {
                return Arrays.copyOfRange((byte[]) arr, offset, offset + count);
            }
            if (!(arr instanceof ByteBuffer)) {
                throw new IllegalArgumentException();
            }
            ByteBuffer byteBuffer = (ByteBuffer) arr;
            byte[] bytes = new byte[count];
            // The position is moved to offset and the bulk get advances it by count, so the
            // caller's buffer ends at offset + count.
            byteBuffer.position(offset);
            byteBuffer.get(bytes, 0, count);
            return bytes;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(4571) + ')');
        }
    }

    public static final int rotate(int x, int y, int rotation, int sizeX, int sizeY, int orientation, int dummy) {
        try {
            if ((orientation & 1) == 1) {
                int swap = sizeX;
                sizeX = sizeY;
                sizeY = swap;
            }
            // Only the low two bits of rotation count, and an odd orientation has already swapped
            // the sizes. With rotation 2, x = 3 and sizeX = 2, the result is (7 - 3) - 1 = 3.
            switch (rotation & 3) {
                case 0:
                    return x;
                case 1:
                    return y;
                case 2:
                    return (7 - x) - (sizeX - 1);
                default:
                    return (7 - y) - (sizeY - 1);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9734) + ')');
        }
    }

    static final String filterName(CharSequence chars, OptionType type, byte dummy) {
        try {
            if (null == chars) {
                return null;
            }
            // Leading separators are skipped here and trailing ones by the next loop. For "  ab "
            // with spaces as separators, i ends at 2 and length at 4.
            int i = 0;
            int length = chars.length();
            while (true) {
                if (i >= length) {
                    break;
                }
                if (!StreamLoader.isSeparator(chars.charAt(i), 185580898)) {
                    break;
                }
                i++;
            }
            while (length > i && StreamLoader.isSeparator(chars.charAt(length - 1), -1519613648)) {
                length--;
            }
            int trimmedLength = length - i;
            if (trimmedLength < 1 || trimmedLength > ScriptRuntime.sizeFor(type, 1677499576)) {
                return null;
            }
            StringBuilder sb = new StringBuilder(trimmedLength);
            for (int index = i; index < length; index++) {
                char charAt = chars.charAt(index);
                // Characters that fail isValidChar, or that map to 0, are dropped, so an input
                // whose characters are all dropped returns null.
                if (ScriptOperand.isValidChar(charAt, -1788323982)) {
                    char map = EventQueue2.map(charAt, 1232009783);
                    if (0 != map) {
                        sb.append(map);
                    }
                }
            }
            if (0 == sb.length()) {
                return null;
            }
            return sb.toString();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9734) + ')');
        }
    }
}
