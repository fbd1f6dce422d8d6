/*
 * Counts exact matches of separator in one pass over text, so an empty text gives 0; guard does
 * not affect the result.
 */
package unnamed;

/**
 * Counts a separator character in a string; SceneObject2.splitString sizes its parts with it.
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
