package unnamed;

/**
 * The text pieces that menu and chat lines put around a detail, after a selected item's name, and between a title and its note.
 */
public class ChatSymbols {
    static String detailPrefix;
    static String detailSuffix;
    static String selectionSuffix;
    static String separator;
}
