/*
 * Fixed set of six SlotType constants, each holding an integer id returned by getId. resetAll
 * ignores the script state and clears all ConfigDef data.
 */
package unnamed;

public class SlotType implements Directional {

	static SlotType SLOT_NEG_PREV;
	static SlotType SLOT_NEG_NEXT;
	public static SlotType SLOT_NEG_TWO;
	public static SlotType SLOT_POS_THREE;
	public static SlotType SLOT_NEG_THREE;
	static SlotType SLOT_POS_TWO;
	int id;
	static int counter = 0;

	static {
		SLOT_NEG_TWO = new SlotType(-2);
		SLOT_NEG_THREE = new SlotType(-3);
		SLOT_POS_TWO = new SlotType(2);
		SLOT_POS_THREE = new SlotType(3);
		// The ids are 21 for SLOT_NEG_PREV and 20 for SLOT_NEG_NEXT.
		SLOT_NEG_PREV = new SlotType(21);
		SLOT_NEG_NEXT = new SlotType(20);
	}

	@Override
	public final int getId(int dummy) {
		try {
			return id;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(6983) + ')');
		}
	}

	SlotType(int id) {
		this.id = id;
	}

	static final void resetAll(ScriptVm unused,
			byte dummy) {
		try {
			ConfigDef.clearAll(true, (byte) 97);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(19629) + ')');
		}
	}
}
