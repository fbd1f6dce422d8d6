/*
 * Script VM handlers that pop arguments from the VM's int stack and push results onto its int or
 * object stack, plus helpers over shared static state for selection, session, loading and list
 * linking. The scope-based handlers pick the alternate or default scope by the VM's useAlternate
 * flag and pass on its entry and owner. Every method rethrows a RuntimeException wrapped with its
 * own message string, and the constructor throws, so the class is never instantiated.
 */
package unnamed;

public class ScriptOps11 {

	ScriptOps11() {
		throw new Error();
	}

	static final void invokeCommand(ScriptVm vm, int dummy) {
		try {
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			TierSlot.setTextSlot(scope.entry, scope.owner, vm, 540861135);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14157) + ')');
		}
	}

	static final void invokeMenu(ScriptVm vm, byte dummy) {
		try {
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			Bounds2.setStringParam(scope.entry, scope.owner, vm, 39715579);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17507) + ')');
		}
	}

	static final void pushConstantString(ScriptVm vm, int dummy) {
		try {
			// The pop decrements intSp before reading; an index outside layerFlags throws, and
			// that exception is wrapped like any other.
			int index = vm.intStack[(--vm.intSp)];
			vm.objectStack[vm.objectSp++] = vm.location.layerFlags[index];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7855) + ')');
		}
	}

	static final void pushPlayerName(ScriptVm vm, int dummy) {
		try {
			String text;
			// Without a local player or its name an empty string is pushed, so the object stack
			// always grows by exactly one.
			if (Client2.localPlayer != null && Client2.localPlayer.name != null) {
				text = Client2.localPlayer.getName(true, -1868785236);
			} else {
				text = "";
			}

			vm.objectStack[vm.objectSp++] = text;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14560) + ')');
		}
	}

	static final void pushMinutes(ScriptVm vm, byte dummy) {
		try {
			int value = vm.intStack[(--vm.intSp)];
			// Pops a day number (day 0 is 2002-02-27, day 11745 from 1970) and pushes the minutes
			// from 1970 to the start of that day: day 0 pushes 16,912,800 and day 1 16,914,240.
			vm.intStack[vm.intSp++] = (int) (DisplayMode2.dayToMillis(value, 251900723) / 60000L);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16130) + ')');
		}
	}

	static final void resetSelection(int x, int y, int dummy) {
		try {
			// Only offsetIndex 1 and 2 act. In every case the index and sharedEntry are cleared
			// afterwards, so a second call with no new selection does nothing.
			if (ScriptState.offsetIndex == 1) {
				DisplayMode.dispatchEvent(DisplayMode2.sharedEntry, x, y, (short) 916);
			} else if (2 == ScriptState.offsetIndex) {
				AbstractCanvas.placeTooltip(x, y, (byte) 20);
			}

			ScriptState.offsetIndex = 0;
			DisplayMode2.sharedEntry = null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14737) + ')');
		}
	}

	public static final void restoreState(int dummy) {
		try {
			// Only the value 100 is moved to 117; every other value is left as it is.
			if (ScriptOpcodes5.loadCounter == 100) {
				ScriptOpcodes5.loadCounter = 117;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17782) + ')');
		}
	}

	static final boolean hasPending(int dummy) {
		try {
			// Zero and negative display counts both report nothing pending.
			if (ScriptState.currentDisplay > 0) {
				return true;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13508) + ')');
		}

		return false;
	}

	public static final void setSession(String path, String name, int dummy) {
		try {
			// A path longer than 320 characters, or a world that is not special, leaves all state
			// unchanged, and a null path throws and is wrapped. The cache is reset before the path
			// and name are stored and the game state is set to 3.
			if (path.length() <= 320 && LocationResolver.isSpecialWorld((byte) 36)) {
				ObjectPlacement.resetCache(1405885355);
				ScriptOpcodes5.pathText = path;
				ScriptOpcodes5.nameText = name;
				ActionDispatcher.setGameState(3, 907269288);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14737) + ')');
		}
	}

	// Inserts the node directly after the given one, unlinking it first if needed.
	public static final void linkAfter(CacheBase node, CacheBase previous, byte dummy) {
		try {
			// Unlinking first keeps the node from staying in its old list.
			if (node.nextSecondary != null) {
				node.unlinkSecondary(-1977881593);
			}

			// The previous node must already be linked, or setting node.nextSecondary.previous throws.
			node.nextSecondary = previous.nextSecondary;
			node.previous = previous;
			// These two writes use the fields just set, so their order matters: the old successor
			// points back to node, then previous points forward to it.
			node.nextSecondary.previous = node;
			node.previous.nextSecondary = node;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10957) + ')');
		}
	}
}
