package unnamed;

/**
 * The text pieces that menu lines put after a selected item's name and between a title and its note.
 */
public class ChatSymbols {
    static String selectionSuffix;
    static String separator;
}
