/*
 * Wraps the arguments of one right-click option in a TextEntry and hands it to
 * BlendMode2.cacheEntry. The class also keeps three statics that other classes set and read.
 */
package unnamed;

/**
 * Adds options to the right-click menu; also holds the tinted sprite set that ErrorHelper.loadModels loads.
 */
public class OpcodeHandlers3 {

    static SpriteRenderer[] tintedSprites;
    static int loadStage;
    static int baselineWeight;

    /**
     * Builds one menu option from its texts, cursor, action code, target key and tile, and files
     * it into the menu list and its label group.
     */
    static final void addMenuOption(String option, String target, int cursor, int action, int x, long key, int tileX, int tileZ, boolean visible, boolean enabled, long groupKey, boolean locked, int unused) {
        // All arguments except unused go into the TextEntry in the order given; unused is dropped.
        BlendMode2.cacheEntry(new TextEntry(option, target, cursor, action, x, key, tileX, tileZ, visible, enabled, groupKey, locked), 1921095656);
    }
}
