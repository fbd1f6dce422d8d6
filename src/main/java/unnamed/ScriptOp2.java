package unnamed;

/**
 * The base folders that the cache folder search (GameApplet) and the data store file search (IsaacRandom) try, set once at start-up;
 * also holds the drag parent's x offset.
 */
public class ScriptOp2 {
    static String[] names;

    /**
     * The x offset of the dragged component's parent, stored by ComponentView.drawComponents; no
     * reader in the tree.
     */
    static int flags;
}
