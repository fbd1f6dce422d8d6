/*
 * Defines exactly four fixed instances with ids 0 to 3, with defaultInfo pointing to the first.
 * all returns a fresh array on every call, so callers may change it. getValue gives the id,
 * getLocale ignores the instance, and getConnection forwards Client2.connection.
 */
package unnamed;

import java.util.Locale;

/** A client language: one of the four that LocalizedText holds text for, with the id sent to the server; also hands out the live server connection. */
public class CharInfo {

    public static final CharInfo KEY_1 = new CharInfo(0);

    public static final CharInfo KEY_2 = new CharInfo(1);

    public static final CharInfo KEY_3 = new CharInfo(2);

    public static final CharInfo KEY_4 = new CharInfo(3);

    static final CharInfo defaultInfo = KEY_1;

    /** The language whose collation compares the tie-break from the end of the word (NumberSeparators); which one is guessed. */
    static final CharInfo reversed = KEY_3;

    final int id;

    /**
     * Package-private, so code outside the package cannot create more instances.
     */
    CharInfo(int id) {
        this.id = id;
    }

    static final CharInfo[] all(int unused) {
        // A new array on every call, in id order 0 to 3.
        return new CharInfo[] { KEY_1, KEY_2, KEY_3, KEY_4 };
    }

    public final int getValue(int unused) {
        return this.id;
    }

    /** The locale that dates are formatted in: no caller shows a locale per language, so the platform's. */
    final Locale getLocale(int unused) {
        return Locale.getDefault();
    }

    /** The live server connection that outgoing packets are queued on. */
    static final StreamBuffer getConnection(short unused) {
        return Client2.connection;
    }
}
