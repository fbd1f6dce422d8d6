/*
 * Holds seven int bounds (start x, y, z, a plane, end x, y, z) that are compared field by field as
 * a key. Static helpers for image decoding, the hovered slot and a script opcode share the class.
 */
package unnamed;

import java.io.FileOutputStream;

public class IntBounds {

	public int startY;
	public int startX;
	public int startZ;
	int plane;
	public int endX;
	public int endY;
	public int endZ;
	static FileOutputStream logStream;
	protected static int windowWidth;

	public IntBounds(int startX, int startY, int startZ, int plane, int endX, int endY, int endZ) {
		this.startX = startX;
		this.startY = startY;
		this.startZ = startZ;
		this.plane = plane;
		this.endX = endX;
		this.endY = endY;
		this.endZ = endZ;
	}

	/**
	 * True only when all seven fields are equal. A null key throws, and the error is wrapped.
	 */
	public final boolean equalsKey(IntBounds key, byte dummy) {
		try {
			if(key.startX == this.startX && key.startY == this.startY && this.startZ == key.startZ && this.plane == key.plane && this.endX == key.endX && this.endY == key.endY && key.endZ == this.endZ) {
				return true;
			} else {
				return false;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24741) + ')');
		}
	}

	/**
	 * Leaves every bound at 0.
	 */
	public IntBounds() {
	}

	/**
	 * Any Exception from unpacking or decoding gives false. On success the decoded image is thrown
	 * away.
	 */
	static final boolean tryDecodeImage(byte dummy) {
		try {
			try {
				ScriptOpcodes3.decodeImage(new SyncLock().unpack(LoadingLayout.compressedData, (short)23578), -161656424);
				return true;
			} catch (Exception e) {
				return false;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8884) + ')');
		}
	}

	static final void setHoveredSlot(int slot, int dummy) {
		try {
			ScriptOpcodes5.hoveredSlot = slot;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6633) + ')');
		}
	}

	static final void pushTableValue(ScriptVm vm, short dummy) {
		try {
			// Pops an index and pushes tableValues at that index. An index out of range throws,
			// and the error is wrapped.
			int index = vm.intStack[--vm.intSp];
			vm.intStack[vm.intSp++] = Client2.tableValues[index];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13062) + ')');
		}
	}

}
