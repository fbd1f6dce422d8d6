/*
 * Maps one CP1252 byte to a char.
 */
package unnamed;

/**
 * Turns one CP1252 byte into its char, with the same mapping as Utf8Decoder.
 */
public class CharDecoder {

    /**
     * Bytes 128 to 159 go through ScriptCaller.printableChars, whose empty entries give '?'; every
     * other byte is its own char.
     */
    public static final char decode(byte b, int unused) {
        // Masking makes the byte unsigned first; for example -128 becomes 128 and lands in the
        // remapped range.
        int value = b & 0xff;
        if (value >= 128 && value < 160) {
            char mapped = ScriptCaller.printableChars[value - 128];
            // A zero entry marks a byte with no mapping.
            if (mapped == 0) {
                mapped = '?';
            }
            value = mapped;
        }
        return (char) value;
    }
}
