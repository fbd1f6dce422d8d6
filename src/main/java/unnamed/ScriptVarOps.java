/*
 * Holds static state initialised once in the static block, including a 4-slot NodeCache, plus
 * three script ops that read or write ScriptVm stacks.
 */
package unnamed;

import java.util.ArrayList;

public final class ScriptVarOps {

	static int[] buffer;
	static int position;
	static int counter;
	static int index;
	static ArrayList pendingList;
	static int pendingMax;
	static int pendingLimit;
	static String pendingName;
	static boolean ready;
	public static NodeCache sharedTable;

	static {
		buffer = new int[3];
		position = 0;
		counter = 0;
		index = 0;
		pendingList = new ArrayList();
		pendingMax = 2000000;
		pendingLimit = 200000;
		sharedTable = new NodeCache(4);
		ready = false;
		pendingName = null;
	}

	ScriptVarOps() {
		// Throwing Error makes every construction attempt fail, so only the static members are
		// usable.
		throw new Error();
	}

	static final void opGetTable(ScriptVm vm, byte unused) {
		try {
			// The slot is not range-checked. An out-of-range slot throws
			// ArrayIndexOutOfBoundsException, which is then wrapped below.
			int slot = vm.intStack[--vm.intSp];
			vm.intStack[vm.intSp++] = Client2.tableValues[slot];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19126) + ')');
		}
	}

	static final void opSetFlag(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, byte unused) {
		try {
			// Only the value 1 enables. Any other value, such as 0 or 2, disables.
			definition.enabled = vm.intStack[--vm.intSp] == 1;
			LocalizedText.markRegionDirty(definition, 37472514);
			// A request is sent only for a definition with slot -1 whose group is not shared.
			if(-1 == definition.slot && !group.isShared) {
				RegionLoader.sendRequest20(definition.id, 473698218);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12890) + ')');
		}
	}

	static final void opGetBool(ScriptVm vm, int unused) {
		try {
			// The boolean is pushed as 1 or 0, with nothing popped.
			vm.intStack[vm.intSp++] = IntState.owner2.options.isEnabled(1452563063)?1:0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22817) + ')');
		}
	}
}
