/*
 * A plain holder: the constructor stores its five arguments, rangeEnd going to alpha and
 * rangeStart to size, and special keeps its default of false.
 */
package unnamed;

/**
 * An NPC's particle colour override (Npc.overlay2): the colour, alpha and size that SpriteBatcher puts in place of each
 * sprite's own. Nothing in the tree sets special. Guessed: the order of alpha and size.
 */
public class CyclingColor {
    byte red;
    byte green;
    byte blue;
    int alpha;
    int size;
    boolean special;

    CyclingColor(byte red, byte green, byte blue, int rangeEnd, int rangeStart) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = rangeEnd;
        this.size = rangeStart;
    }
}
