/*
 * Shared statics for menu drawing, read and written by other classes; nothing here assigns them,
 * so they start as null and 0.
 */
package unnamed;

/**
 * Menu drawing state: the middle tile of the label box header, repeated between the two end caps
 * (Dispatcher3.drawLabelBox), the RGB colour of the hovered-entry highlight (WidgetRenderer), and
 * the callback advanced once the music that HeapNode.beginPlayback queued starts playing.
 */
public class MouseTask {
    static SpriteRenderer middleTile;
    static int rgb;
    static ScriptHelper callback;
}
