/*
 * Static fields shared with other parts of the client, plus one parser; parseDecimal is the only
 * behaviour.
 */
package unnamed;

/**
 * The base folders that the cache folder search (GameApplet) and the data store file search (IsaacRandom) try, set once at start-up;
 * also holds the drag parent's x offset, the zone base y of the zone updates, an int of the lobby reply
 * and the decimal reader of text tags and version strings.
 */
public class ScriptOp2 {
    static String[] baseFolders;

    /**
     * The x offset of the dragged component's parent, stored by ComponentView.drawComponents; no
     * reader in the tree.
     */
    static int dragParentX;

    /**
     * The scene-local base tile y of the 8x8 zone that the following zone updates apply to (its x
     * is DataTable.zoneX, its plane PlayerIndex.plane).
     */
    static int zoneY;

    /**
     * The int that the lobby reply carries after the server type (NodeIterator 749); no reader in
     * the tree.
     */
    static int text;

    /**
     * Reads a decimal number, such as the sprite index of an image tag.
     */
    static final int parseDecimal(CharSequence text, short unused) {
        // Delegates to ScriptOperand.parseRadix with radix 10 and true; how signs and bad input
        // are handled is left to that method.
        return ScriptOperand.parseRadix(text, 10, true, 0);
    }
}
