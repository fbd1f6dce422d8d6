/*
 * Keys map to text by prefixing "s": key 12 gives "s12" and -5 gives "s-5". instance is the one
 * shared holder.
 */
package unnamed;

/**
 * Holder of the client's hidden strings. It holds no text and decodes nothing: each key stands for
 * itself, so that the same key always gives the same string and two keys never give the same one.
 */
public class StringTable {

    public static StringTable instance = new StringTable();

    public String getString(int key) {
        return "s" + key;
    }
}
