/*
 * Holds a text and number pair, plus script handlers that pop arguments from a ScriptVm stack and
 * push results or change state.
 */
package unnamed;

public class ScriptValue {


	public String text;
	public int number;

	ScriptValue() {}

	static final void setLocked(ScriptVm vm, byte dummy) {
		try {
			int id = vm.intStack[--vm.intSp];
			ObjectDefinition5 component = ScriptOps6.lookupComponent(id, (byte)-11);
			// The top 16 bits of the component id pick the shared slot.
			EntityGroup slot = ModelCache6.sharedSlots[id >> 16];
			ScriptComponent.runSetLocked(component, slot, vm, -61919931);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(22156) + ')');
		}
	}

	static final void pushNodeCount(ScriptVm vm, byte dummy) {
		try {
			vm.intStack[vm.intSp++] = ScriptOpcodes5.nodeCount;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(12968) + ')');
		}
	}

	static final void pushName(ScriptVm vm, int dummy) {
		try {
			int id = vm.intStack[--vm.intSp];
			// Pops an int id and pushes a string onto the object stack, so the two stacks change
			// by one each.
			vm.objectStack[vm.objectSp++] = BufferedStreamReader.sharedLog.getEntry(id, 245040087).defaultName;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(18929) + ')');
		}
	}

	/**
	 * Picks a tier from the score and resets state to match it, then adjusts the toggles and saves
	 * options. Example: 12011 gives 4, 5034 gives 3, 2019 gives 2, and 2018 gives 1.
	 */
	static final int selectTier(int score, int dummy) {
		try {
			int tier;
			if (score > 12010) {
				NodeTable.resetNodes(976671472);
				tier = 4;
			} else if (score > 5033) {
				DoublyLinkedNode.resetSettings((short)16862);
				tier = 3;
			} else if (score > 2018) {
				TextureLoader.resetLoader(-476807021);
				tier = 2;
			} else {
				GameUtils.resetRenderState(true, -930644451);
				tier = 1;
			}

			// When the primary toggle already reads 2, it is processed again; otherwise the
			// secondary toggle is set and interface 2 is opened.
			if (IntState.owner2.togglePrimary.getCurrentValue(-1158457222) == 2) {
				IntState.owner2.process(IntState.owner2.togglePrimary, true, -1871094786);
			} else {
				IntState.owner2.process(IntState.owner2.toggleSecondary, 2, 1051550423);
				ModelCache2.openInterface(2, false, 622850291);
			}

			ScriptRuntime.saveOptions(656179282);
			return tier;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(22775) + ')');
		}
	}
}
