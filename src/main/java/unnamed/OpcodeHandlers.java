/*
 * Static opcode handlers that pop arguments from a ScriptVm's stacks and either push results or
 * apply them to definitions. The constructor throws, so no instance can be created. The STATE_
 * integers and the handler and depth fields are plain statics that the code here does not read.
 */
package unnamed;

public class OpcodeHandlers {
	
	OpcodeHandlers() {
        throw new Error();
    }
	
	static int STATE_IDLE = 1;
	
	static int STATE_READY = 4;
	
	static int STATE_NONE = 0;
	
	static int STATE_PENDING = 3;
	
	static int STATE_LOADING = 2;
	
	static int STATE_DONE = 6;
	
	static int STATE_ERROR = 7;
	
	static final void callFromStack(ScriptVm vm, int i) {
		try {
			// The top int is a component id whose upper 16 bits index sharedSlots, e.g. 0x00030005
			// selects slot 3.
			int componentId = vm.intStack[--vm.intSp];
			ResourceCache3.runStringAssign(ScriptOps6.lookupComponent(componentId, (byte) -1), ModelCache6.sharedSlots[componentId >> 16], vm, 1204631441);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(17129) + ')');
		}
	}
	
	/**
	 * Pushes four ints and three objects whether or not a definition is found, so the stack shape
	 * after this opcode is fixed; -1, zeros and empty strings fill in when none is found.
	 */
	static final void pushNodeInfo(ScriptVm vm, int i) {
		try {
		    EntityDefinition2 defn = PackedIndex.lookupPending(vm.intStack[--vm.intSp], (byte) -81);
		    if (defn != null) {
		        vm.intStack[vm.intSp++] = defn.value;
		        vm.objectStack[vm.objectSp++] = defn.description;
		        ScriptValue slot = defn.getDefinition(-1575528470);
		        vm.intStack[vm.intSp++] = slot.number;
		        vm.objectStack[vm.objectSp++] = slot.text;
		        vm.intStack[vm.intSp++] = defn.count;
		        vm.intStack[vm.intSp++] = defn.anchorIndex;
		        vm.objectStack[vm.objectSp++] = defn.label;
		    } else {
		        vm.intStack[vm.intSp++] = -1;
		        vm.objectStack[vm.objectSp++] = "";
		        vm.intStack[vm.intSp++] = 0;
		        vm.objectStack[vm.objectSp++] = "";
		        vm.intStack[vm.intSp++] = 0;
		        vm.intStack[vm.intSp++] = 0;
		        vm.objectStack[vm.objectSp++] = "";
		    }
		} catch (RuntimeException e) {
		    throw ErrorHelper.wrapException(e, StringTable.instance.getString(16226) + ')');
		}
	}
	
	public static ResourceCache3 handler;
    public static int depth;
	
	static final void pushFeatureFlag(ScriptVm vm, int i) {
		try {
		    // Pushes 1 or 0 for the boolean.
		    vm.intStack[vm.intSp++] = IntState.owner2.options.isEnabled(-391880689) ? 1 : 0;
		} catch (RuntimeException e) {
		    throw ErrorHelper.wrapException(e, StringTable.instance.getString(13301) + ')');
		}
	}
	
	static final void applyStateChange(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, short word) {
		try {
		    // Pops an index and two values; an index outside 0..4 is ignored, but the three ints
		    // are still consumed.
		    vm.intSp -= 3;
		    int index = vm.intStack[vm.intSp];
		    // The casts keep only the low 16 bits of each popped int.
		    short newShortA = (short) vm.intStack[1 + vm.intSp];
		    short newShortB = (short) vm.intStack[vm.intSp + 2];
		    if (index >= 0 && index < 5) {
		        definition.setRecolor(index, newShortA, newShortB, -1261920411);
		        LocalizedText.markRegionDirty(definition, 1064187264);
		        // Queued only for slot -1 in an unshared group.
		        if (definition.slot == -1 && !group.isShared) {
		            ObjectPlacement.queueCommand(definition.id, index, (byte) 1);
		        }

		    }
		} catch (RuntimeException e) {
		    throw ErrorHelper.wrapException(e, StringTable.instance.getString(14612) + ')');
		}
	}
	
}
