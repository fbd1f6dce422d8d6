/*
 * A single static sprite field with no logic; it is null until assigned.
 */
package unnamed;

/**
 * Holds the edge sprite of the tooltip box frame, tiled along each side by ScriptExecutor2.drawTextBox.
 */
public class BorderFrame {
    static Sprite frame;
}
