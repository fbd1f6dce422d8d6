package unnamed;

/**
 * Character tests used when parsing text.
 */
public class TextChars {

    /** True for the decimal digits 0 to 9. */
    static final boolean isDigit(char c, int unused) {
        return c >= '0' && c <= '9';
    }
}
