package unnamed;

import java.util.Locale;

/** A client language: one of the four that LocalizedText holds text for, with the id sent to the server and the Locale dates are formatted in. */
public class CharInfo {

    public static final CharInfo KEY_1 = new CharInfo(0, Locale.ENGLISH);

    public static final CharInfo KEY_2 = new CharInfo(1, Locale.GERMAN);

    public static final CharInfo KEY_3 = new CharInfo(2, Locale.FRENCH);

    public static final CharInfo KEY_4 = new CharInfo(3, new Locale("pt", "BR"));

    static final CharInfo defaultInfo = KEY_1;

    /** The language whose collation compares accents from the end of the word. */
    static final CharInfo reversed = KEY_3;

    final int id;

    final Locale locale;

    CharInfo(int id, Locale locale) {
        this.id = id;
        this.locale = locale;
    }

    static final CharInfo[] all(int unused) {
        return new CharInfo[] { KEY_1, KEY_2, KEY_3, KEY_4 };
    }

    public final int getValue(int unused) {
        return this.id;
    }

    final Locale getLocale(int unused) {
        return this.locale;
    }
}
