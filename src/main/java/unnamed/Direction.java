/*
 * Defines eight direction constants, each with a distinct kind and a distinct level in 0–7, plus
 * two script handlers that read from a ScriptVm. Each method wraps any RuntimeException with a
 * StringTable message before rethrowing.
 */
package unnamed;

public class Direction implements Directional {

	/**
	 * Pairs kinds 0↔4, 1↔6, 2↔7 and 3↔5, so applying it twice gives the start back. EAST (kind 2)
	 * yields NONE (kind 7), which yields EAST again. Any kind outside 0–7 throws.
	 */
	public final Direction getOpposite(final byte unused) {
		try {
			switch (kind) {
				case 0:
					return ORIGIN;
				case 1:
					return UP;
				case 2:
					return NONE;
				case 3:
					return WEST;
				case 4:
					return DOWN;
				case 5:
					return NORTH;
				case 6:
					return SOUTH;
				case 7:
					return EAST;
				default:
					throw new IllegalStateException();
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(24689) + ')');
		}
	}

	@Override
	public final int getId(final int unused) {
		try {
			// The id is level, not kind: EAST has kind 2 but id 4.
			return this.level;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7007) + ')');
		}
	}

	static final void executeOp(final ScriptVm vm, final int unused) {
		try {
			int ref = vm.intStack[--vm.intSp];
			// The arithmetic shift keeps the top 16 bits as the slot, so ref 0x00030005 picks
			// sharedSlots[3]. The full ref still goes to lookupComponent.
			int slot = ref >> 16;
			ObjectDefinition5 component = ScriptOps6.lookupComponent(ref, (byte) -68);
			EntityGroup listener = ModelCache6.sharedSlots[slot];
			Dispatcher.dispatch(component, listener, vm, 783841228);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22870) + ')');
		}
	}

	static final void executeInterface(final ScriptVm vm, final int unused) {
		try {
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			ScriptRunner3.run(scope.entry, scope.owner, vm, -1683091614);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14164) + ')');
		}
	}

	public int kind;
	int level;

	public static Direction EAST = new Direction(2, 4);
	static Direction NORTH = new Direction(3, 1);
	static Direction NONE= new Direction(7, 0);
	static Direction UP = new Direction(6, 2);
	static Direction DOWN = new Direction(0, 3);
	static Direction WEST = new Direction(5, 5);
	static Direction SOUTH = new Direction(1, 6);
	static Direction ORIGIN = new Direction(4, 7);
	static SpriteRenderer spriteCache;

	Direction(int kind, int level) {
		this.kind = kind;
		this.level = level;
	}
}
