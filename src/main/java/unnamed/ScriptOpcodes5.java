/*
 * Holds static script-VM opcode handlers plus a block of static counters and settings. Three
 * handlers first choose the active scope from `vm.useAlternate`, or decode a packed component id,
 * and then pass the work to other helpers. The rest mark every redraw region dirty or build a
 * frame timer, falling back to a second implementation if the first cannot be created.
 */
package unnamed;

public class ScriptOpcodes5 {

	static int appendOpcode = 264;
	static int zeroCounter = 0;
	static int toStringOpcode = 186;
	static boolean traceEnabled = false;
	public static int lastBranchTarget = -2;
	static int regionStart = 176;
	static int pendingSlot = -1;
	static long frameTimestamp = -1L;
	static int stackSize = 193;
	static int activeDepth = 1;
	static int maxRetries = 12;
	static int gridWidth = 30;
	static int gridHeight = 44;
	static int fadeTime = 58;
	static int lightLevel = 62;
	static int menuWidth = 72;
	static int menuHeight = 82;
	static int offsetX = 94;
	static int offsetY = 100;
	static boolean dirtyFlag = false;
	static int cursorLimit = 125;
	public static int selectedIndex = -1;
	static int[] valueBuffer;
	static int colorBase = 158;
	static int colorStep = 163;
	public static int hoveredSlot = -2;
	static int textOffset = 117;
	public static int pendingCount = -2;
	static int scaleFactor = 203;
	static int loadCounter = 1;
	static int baseValue = 137;
	static String pathText = "";
	static String nameText = "";
	static int tickCount = 0;
	static int sampleRate = 136;
	static int scriptCounter = 0;
	static int errorCount = 4;
	static int resetCount = 0;
	static StreamBuffer activeScript;
	public static int selectedSlot = -1;
	static int loopBase = 148;
	public static int selectedCount = 0;
	public static int nodeCount = -1;
	public static int targetSlot = -1;
	static long elapsedTime = 0L;
	public static int cycleCount = 0;
	static boolean paused = false;

	ScriptOpcodes5() {
			throw new Error();
		}

	static final void compareOpcode(ScriptVm vm, int dummy) {
		try {
			// Pops two operands in one step: `first` lies deeper on the stack and `second` above
			// it.
			vm.intSp -= 2;
			int first = vm.intStack[vm.intSp];
			int second = vm.intStack[1 + vm.intSp];
			ModelLookup frame;
			if (vm.useAlternate) {
				frame = vm.alternateScope;
			} else {
				frame = vm.defaultScope;
			}

			// Short-circuiting means `bindByIndex` is never called when `second` is -1, and the
			// result is then always 0.
			if (second != -1 && frame.bindByIndex(first, second, -574024132)) {
				vm.intStack[vm.intSp++] = 1;
			} else {
				vm.intStack[vm.intSp++] = 0;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21674) + ')');
		}
	}

	static final void dispatchCall(ScriptVm vm, byte dummy) {
		try {
			vm.intSp -= 1;
			int packedId = vm.intStack[vm.intSp];
			// the upper 16 bits hold the interface id
			int interfaceId = packedId >> 16;
			// The full packed id is passed for the lookup, while only the upper half selects the
			// shared slot.
			ObjectDefinition5 component = ScriptOps6.lookupComponent(packedId, (byte) 52);
			EngineUtil.updateSceneNode(component, ModelCache6.sharedSlots[interfaceId], false, 2, vm, -1533080700);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21505) + ')');
		}
	}

	static final void invokeCurrentHandler(ScriptVm vm, byte dummy) {
		try {
			ModelLookup frame;
			if (vm.useAlternate) {
				frame = vm.alternateScope;
			} else {
				frame = vm.defaultScope;
			}

			ActionDispatch.dispatch(frame.entry, frame.owner, vm, -2106555824);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20261) + ')');
		}
	}

	public static final void markAllRegionsDirty(int dummy) {
		try {
			// The count is fixed at 113, so `Client2.redrawFlags` must hold at least 113 entries.
			for (int index = 0; index < 113; ++index) {
				Client2.redrawFlags[index] = true;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1577) + ')');
		}
	}

	public static final TimedResource createPlatformSource(int dummy) {
		try {
			// Catching `Throwable` also covers `Error`s raised while creating the first timer,
			// such as linkage failures, and in every such case the method returns a `FrameTimer`
			// instead.
			try {
				return new FrameTimer2();
			} catch (Throwable failure) {
				return new FrameTimer();
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8330) + ')');
		}
	}
}
