/*
 * One static string shared by the whole client; nothing here sets it.
 */
package unnamed;

/**
 * Holds a lower-cased system property read at start-up.
 */
public class SystemInfo {
    static String lowerProperty;
}
