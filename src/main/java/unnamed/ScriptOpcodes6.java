/*
 * Script VM opcode handlers, plus a SampleSink that queues packed values. writeValue splits its
 * packed argument and appends the result of AudioManager.create to NameTable.entries while holding
 * that list's lock. markFlag ignores its input. The static handlers pop operands from ScriptVm's
 * int or object stack and push results back. restoreFrame reloads twelve saved values into shared
 * statics.
 */
package unnamed;

final class ScriptOpcodes6 implements SampleSink {

	@Override
	public final void writeValue(int packed, int first, int second, short guard) {
		try {
			// The arithmetic shift keeps the sign: 0x00030005 gives high 3 and low 5. A negative
			// packed value gives a negative high, while low is always read unsigned, 0..65535.
			int high = packed >> 16;
			int low = packed & 65535;
			synchronized(NameTable.entries) {
				NameTable.entries.add(AudioManager.create(high, low, first, second, (byte)15));
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16885) + ')');
		}
	}

	@Override
	public final void markFlag(boolean flag, byte guard) {
	}

	// counter in the high word, all bits set in the low word
	static final long nextId(int guard) {
		try {
			// A counter of 5 gives 0x00000005FFFFFFFF. The counter advances only after its value
			// is read.
			return (long)ScriptVarOps.counter++ << 32 | 0xffffffffL;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12301) + ')');
		}
	}

	static final void restoreFrame(ScriptVm vm, int guard) {
		try {
			// Pops twelve ints at once. Slot intSp + 0 is the deepest, so a script must push the
			// values in the order they are assigned below.
			vm.intSp -= 12;
			ScriptOpcodes9.resetClientState(2025307040);
			SceneLocation2.clearCaches(313309588);
			LevelState.savedLevel = vm.intStack[vm.intSp];
			XClanMember.savedMode = vm.intStack[vm.intSp + 1];
			InputState.savedMouse = vm.intStack[vm.intSp + 2];
			AudioState.savedRange = vm.intStack[vm.intSp + 3];
			SpriteArchive.loadedCount = vm.intStack[vm.intSp + 4];
			ToggleComponent.activeCount = vm.intStack[vm.intSp + 5];
			DataTable.instanceCount = vm.intStack[vm.intSp + 6];
			ColorPalette.groupId = vm.intStack[vm.intSp + 7];
			OpcodeHandlers.depth = vm.intStack[vm.intSp + 8];
			ScriptExecutor.savedScript = vm.intStack[vm.intSp + 9];
			CycleState.savedCycle = vm.intStack[vm.intSp + 10];
			ScriptExecutor.index = vm.intStack[vm.intSp + 11];
			// The restored values are passed to hasChildFile only after all twelve are assigned,
			// so each call sees the restored statics.
			ScriptWidgetOps.dispatcher.hasChildFile(SpriteArchive.loadedCount, -457216440);
			ScriptWidgetOps.dispatcher.hasChildFile(ToggleComponent.activeCount, -457216440);
			ScriptWidgetOps.dispatcher.hasChildFile(DataTable.instanceCount, -457216440);
			ScriptWidgetOps.dispatcher.hasChildFile(ColorPalette.groupId, -457216440);
			ScriptWidgetOps.dispatcher.hasChildFile(OpcodeHandlers.depth, -457216440);
			ScriptWidgetOps.dispatcher.hasChildFile(ScriptExecutor.index, -457216440);
			MapObjectDef.sharedSprite.hasChildFile(ScriptExecutor.index, -457216440);
			ScriptOps2.sharedStream = null;
			LocDefinition.defs = null;
			MouseTask.middleTile = null;
			WidgetTable.leftCap = null;
			RenderState.activeDisplay = null;
			ScriptEventNode.cacheTable = null;
			TileType.renderer = null;
			WeakCache.sceneStore = null;
			ScriptState.soundReady = true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14284) + ')');
		}
	}

	static final void pushMax(ScriptVm vm, int guard) {
		try {
			// Pops two and pushes the larger, leaving the stack one shorter: 3 then 9 pushes 9.
			vm.intSp -= 2;
			int first = vm.intStack[vm.intSp];
			int second = vm.intStack[vm.intSp + 1];
			vm.intStack[vm.intSp++] = first > second?first:second;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14311) + ')');
		}
	}

	static final void concatString(ScriptVm vm, int guard) {
		try {
			// Pops one string and one int and pushes them joined, with the int in decimal: "Lv "
			// and 5 give "Lv 5". A null string gives "null5".
			String text = (String)vm.objectStack[--vm.objectSp];
			int number = vm.intStack[--vm.intSp];
			vm.objectStack[vm.objectSp++] = text + number;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10242) + ')');
		}
	}
}
