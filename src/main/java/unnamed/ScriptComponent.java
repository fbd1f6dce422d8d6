/*
 * Stores a component's layout object, handler, position, size, flags and minimum size, and answers
 * every lookup with null. Static script handlers pop a component id or flag from a ScriptVm and
 * show, hide or lock components, or push a 1/0 test result. Any RuntimeException is wrapped with a
 * StringTable label.
 */
package unnamed;

public class ScriptComponent implements EntryLookup {

	public ScriptExecutor2 layout;

	public Orientation handler;

	public int x;

	public int y;

	public int width;

	public int height;

	public int flags;

	public int minWidth;

	public int minHeight;

	public static VarpStore cache;

	@Override
	public BufferType lookup(int type) {
		// No type ever resolves here, so callers always receive null.
		return null;
	}

	ScriptComponent(ScriptExecutor2 layout, Orientation handler, int height, int x, int width, int flags, int minWidth, int minHeight, int y) {
		this.layout = layout;
		this.handler = handler;
		this.height = height;
		this.x = x;
		this.width = width;
		this.flags = flags;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.y = y;
	}

	static final void runSetVisible(boolean visible, ScriptVm script, int dummy) {
		try {
			// The popped id packs the group in its high 16 bits. For example, 0x00050003 selects
			// sharedSlots[5], while the full id is used to look up the component.
			int combinedId = script.intStack[--script.intSp];
			ObjectDefinition5 type = ScriptOps6.lookupComponent(combinedId, (byte) 53);
			EntityGroup group = ModelCache6.sharedSlots[combinedId >> 16];

			if (visible) {
				ModelCache3.updateLinks(group, type, -1270501871);
			} else {
				Material.hide(group, type, (byte) -21);
			}
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(22794) + ')');
		}
	}

	static final void runSetLocked(ObjectDefinition5 type, EntityGroup group, ScriptVm script, int dummy) {
		try {
			// Only a popped value of exactly 1 locks; any other value unlocks.
			type.locked = script.intStack[--script.intSp] == 1;
			LocalizedText.markRegionDirty(type, 100999784);

			// Reset runs only for a slot of -1 on a group that is not shared.
			if (-1 == type.slot && !group.isShared) {
				ConfigSlot.refresh(type.id, -285766228);
			}
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(10810) + ')');
		}
	}

	public static final boolean isValidMode(int mode, int dummy) {
		try {
			// Accepts exactly the modes 0, 1 and 2; negative or larger values return false.
			if (mode == 0 || 1 == mode || mode == 2) {
				return true;
			} else {
				return false;
			}
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(-8840) + ')');
		}
	}

	static final void runIsKnownType(ScriptVm script, int dummy) {
		try {
			int componentId = script.intStack[--script.intSp];
			// Pops one id and pushes one flag, so the stack depth is unchanged. The flag is 1 only
			// when the layer is 2.
			int type = Client2.indexEntries[componentId].getLayer(-574288948);
			script.intStack[script.intSp++] = type == 2 ? 1 : 0;
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(18150) + ')');
		}
	}

}
