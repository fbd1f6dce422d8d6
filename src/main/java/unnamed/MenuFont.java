/*
 * A single static font slot, with no behaviour of its own.
 */
package unnamed;

/** The font of the right-click menu and tooltip boxes, loaded on first draw from the font id that scripts set. */
public class MenuFont {
    static AbstractTextRenderer font;
}
