/*
 * A lone static field; no code here sets or reads it.
 */
package unnamed;

/**
 * Holds the green channel of the colour that the background fade starts from (ComponentView).
 */
public class PaletteBuilder {
    static int fadeStartGreen;
}
