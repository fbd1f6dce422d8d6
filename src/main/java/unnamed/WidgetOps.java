/*
 * One static boolean, false until set.
 */
package unnamed;

/**
 * Holds the flag that BytesDecoder.initGlobals sets once the tooltip box style is configured.
 */
public class WidgetOps {
    static boolean ready;
}
