package unnamed;

/**
 * Holds the quick-chat record that scripts copy into their VM.
 */
public class ClearHelper {
	/**
	 * The active quick-chat record; TileType.pushTileFlag copies it into ScriptVm.context when set.
	 * No writer in the tree.
	 */
	static Context activeObject;
}
