/*
 * Holds a width, a height and an int array behind the SlotTarget interface, where close does
 * nothing. Static helpers add three more things: a script handler that sends a popped string, a
 * percent-encoder for text, and a decoder that builds a SizedResource from a decoded component
 * spec plus one extra short.
 */
package unnamed;

public class SizedRegion implements SlotTarget {

    int width;
    int height;
    int[] data;
    public static int instanceCount;

    @Override
    public final int getWidth() {
        try {
            return width;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(5569) + ')');
        }
    }

    @Override
    public final int getHeight() {
        try {
            return height;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1004) + ')');
        }
    }

    @Override
    public final void close() {
    }

    SizedRegion(int width, int height, int[] data) {
        this.width = width;
        this.height = height;
        // data is kept as passed; its length is not checked against width times height.
        this.data = data;
    }

    static final void executeCommand(ScriptVm vm, int i) {
        try {
            RouteFinder.sendMessage((String) vm.objectStack[--vm.objectSp], (short) -2610);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(8309) + ')');
        }
    }

    // Percent-encodes everything outside [A-Za-z0-9.-*_]; spaces become '+'
    public static final String urlEncode(CharSequence string, int i) {
        try {
            int len = string.length();
            StringBuilder stringbuilder = new StringBuilder(len);
            for (int index = 0; index < len; index++) {
                char c = string.charAt(index);
                if ((c < 97 || c > 122) && (c < 65 || c > 90) && (c < 48 || c > 57) && c != 46 && '-' != c && c != 42 && c != 95) {
                    if (' ' == c)
                        stringbuilder.append('+');
                    else {
                        // Any other character is turned into one byte by toCp1252Byte and written
                        // as '%' followed by two hex digits.
                        byte b = PingThread.toCp1252Byte(c, 1088430238);
                        stringbuilder.append('%');
                        // The high nibble is masked after the shift, so a negative byte still
                        // gives 0 to 15; byte 0xE9 gives E, then 9.
                        int nibble = b >> 4 & 0xf;
                        // Values 10 to 15 become 'A' to 'F' through 55 + n, and 0 to 9 become '0'
                        // to '9' through 48 + n; for example 12 gives 67, which is 'C'.
                        if (nibble >= 10)
                            stringbuilder.append((char) (55 + nibble));
                        else
                            stringbuilder.append((char) (48 + nibble));
                        nibble = b & 0xf;
                        if (nibble >= 10)
                            stringbuilder.append((char) (55 + nibble));
                        else
                            stringbuilder.append((char) (48 + nibble));
                    }
                } else
                    stringbuilder.append(c);
            }
            return stringbuilder.toString();
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1004) + ')');
        }
    }

    public static final ScriptComponent decodeDefinition(PacketBuffer buffer, int i) {
        try {
            // The decoded spec must be a ScriptComponentData, or the cast throws.
            ScriptComponentData spec = (ScriptComponentData) BlendMode.decode(buffer, (byte) -97);
            // The extra short is read after the spec, so it must follow the spec in the buffer.
            int extra = buffer.readShort(1551160069);
            return new SizedResource(spec.layout, spec.handler, spec.height, spec.y, spec.width, spec.flags, spec.minWidth, spec.minHeight, spec.x, spec.firstValue, spec.secondValue, spec.thirdValue, spec.fourthValue, spec.fifthValue, spec.sixthValue, extra);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-9028) + ')');
        }
    }
}
