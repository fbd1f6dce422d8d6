/*
 * Holds a static archive reference and an int check that rejects any text outside the int range.
 */
package unnamed;

/**
 * Static helpers reached under this name: the decimal check used on the JVM version and an archive.
 */
public class SettingDefaults {

    static ResourceCache3 defaults;

    /**
     * True when the whole text is a base-10 int, such as the update number "20" of "1.6.0_20".
     * Empty text, a lone sign or any other character gives false.
     */
    static final boolean isInteger(CharSequence text, int unused) {
        int length = text.length();
        int index = 0;
        boolean negative = false;
        if (length > 0 && (text.charAt(0) == '-' || text.charAt(0) == '+')) {
            negative = text.charAt(0) == '-';
            index = 1;
        }
        // A lone sign leaves no digits, so the text is rejected here.
        if (index >= length) {
            return false;
        }
        // A long holds each partial value, which is at most one digit past the int range.
        long value = 0L;
        for (; index < length; index++) {
            char c = text.charAt(index);
            if (c < '0' || c > '9') {
                return false;
            }
            value = value * 10L + (c - '0');
            // The limit is checked after each digit, so the long never overflows. "-2147483648"
            // passes, and "2147483648" fails at its last digit.
            if (value > (negative ? 2147483648L : 2147483647L)) {
                return false;
            }
        }
        return true;
    }
}
