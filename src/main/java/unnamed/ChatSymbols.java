/*
 * One static string, which stays null until it is assigned.
 */
package unnamed;

/**
 * The text piece that the loading message puts between a title and its note.
 */
public class ChatSymbols {
    static String separator;
}
