/*
 * Holds shared static values only. Nothing here fills statusText, lookupTable or count, so they
 * start as null or zero.
 */
package unnamed;

/**
 * Loading status text, the shared 256-entry short lookup table, and the 100 most recent submission records (newest first).
 */
public class Dispatcher4 {
    static String statusText;
    static short[] lookupTable;
    static Submission[] records = new Submission[100];
    static int count;
}
