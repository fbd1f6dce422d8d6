package unnamed;

/**
 * Small string helpers that split strings on a separator character.
 */
public class TextUtil {
    /**
     * Returns how many times the separator occurs in the text.
     */
    static final int countChar(String text, char separator, int guard) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                count++;
            }
        }

        return count;
    }
}
