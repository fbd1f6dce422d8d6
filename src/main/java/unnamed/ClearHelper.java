package unnamed;

/**
 * Static holder of the quick-chat record that scripts copy into their VM; the other members that
 * callers use under this name (clear, clearWidget, runClearOp, buffer, create) are not
 * written yet.
 */
public class ClearHelper {
	/**
	 * The active quick-chat record; TileType.pushTileFlag copies it into ScriptVm.context when set.
	 * No writer in the tree.
	 */
	static Context activeObject;
}
