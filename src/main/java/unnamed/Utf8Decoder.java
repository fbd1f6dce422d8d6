/*
 * Turns a byte range into a String with one char per nonzero byte, so the result can be shorter
 * than length; the archive field is separate shared storage.
 */
package unnamed;

/**
 * Turns CP1252 bytes from the cache and the network into a String.
 */
public class Utf8Decoder {

    /**
     * The synth sound-effect archive that SoundEffect.loadSound reads (IntrusiveList, WorldUpdater);
     * ScriptOps2.initSettings sends its file count. No writer in the tree.
     */
    public static ResourceCache3 soundEffectArchive;

    /**
     * Reads length bytes from start. Zero bytes are skipped; bytes 128 to 159 go through
     * ScriptCaller.printableChars, whose empty entries give '?'; every other byte is its own char.
     */
    public static final String decode(byte[] bytes, int start, int length, int unused) {
        // Sized for the case where no byte is zero; count falls behind index by one for each zero
        // skipped.
        char[] chars = new char[length];
        int count = 0;
        for (int index = 0; index < length; index++) {
            // Masking turns the signed byte into 0 to 255, so 0x80 reads as 128, not -128.
            int value = bytes[start + index] & 0xff;
            if (value != 0) {
                if (value >= 128 && value < 160) {
                    char mapped = ScriptCaller.printableChars[value - 128];
                    if (mapped == 0) {
                        mapped = '?';
                    }
                    value = mapped;
                }
                chars[count++] = (char) value;
            }
        }
        // Only the first count chars are used: bytes 65, 0, 66 give "AB". start + length must stay
        // within bytes or the read throws.
        return new String(chars, 0, count);
    }
}
