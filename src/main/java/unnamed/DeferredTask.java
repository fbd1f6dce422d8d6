/*
 * Runs the shared ping dispatcher once and then clears it, and holds static script-VM handlers
 * that push values onto the VM's int and object stacks. It also has a synchronized factory that
 * picks a RasterContext builder by a numeric type. Each method catches RuntimeException and
 * rethrows it through ErrorHelper.wrapException, with a message taken from StringTable plus a
 * closing parenthesis.
 */
package unnamed;

import java.awt.Canvas;

final class DeferredTask implements Runnable {
	@Override
	public final void run() {
		try {
		// The inner catch absorbs every Throwable from the dispatcher, including a
		// NullPointerException when no instance is set, so the reset below always runs.
		try {
			PingEventDispatcher.instance.run();
		} catch (Throwable throwable) {
			;
		}

		// Clearing the instance here means each dispatcher runs at most once per scheduling of
		// this task.
		PingEventDispatcher.instance = null;
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6016) + ')');
		}
	}

	/**
	 * Both branches push five ints and three objects in the same interleaved order, so the script
	 * that consumes them pops the same layout whether or not a pending entry exists.
	 */
	static final void pushWorldInfo(ScriptVm vm, int unused) {
		try {
		EntityDefinition2 def = PlayerView.nextPending(-1844616011);
		if (null != def) {
			vm.intStack[vm.intSp++] = def.value;
			vm.intStack[vm.intSp++] = def.flags;
			vm.objectStack[vm.objectSp++] = def.description;
			ScriptValue value = def.getDefinition(275518730);
			vm.intStack[vm.intSp++] = value.number;
			vm.objectStack[vm.objectSp++] = value.text;
			vm.intStack[vm.intSp++] = def.count;
			vm.intStack[vm.intSp++] = def.anchorIndex;
			vm.objectStack[vm.objectSp++] = def.label;
		} else {
			// With no pending entry, -1 takes the place of the value, 0 fills the other ints and
			// empty strings fill the text slots.
			vm.intStack[vm.intSp++] = -1;
			vm.intStack[vm.intSp++] = 0;
			vm.objectStack[vm.objectSp++] = "";
			vm.intStack[vm.intSp++] = 0;
			vm.objectStack[vm.objectSp++] = "";
			vm.intStack[vm.intSp++] = 0;
			vm.intStack[vm.intSp++] = 0;
			vm.objectStack[vm.objectSp++] = "";
		}
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10640) + ')');
		}
	}

	/**
	 * Pops the model id from the int stack, sets model type 2 and drops any cached model data.
	 */
	static final void resetActor(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, byte unused) {
		try {
		component.modelType = 2;
		component.modelData = null;
		component.modelId = vm.intStack[--vm.intSp];
		// Animation is loaded only when slot is -1 and the group is not shared.
		if (component.slot == -1 && !group.isShared) {
			ScriptOperand.loadAnimation(component.id, 2026838544);
		}
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16934) + ')');
		}
	}

	/**
	 * Types 0 and 2 use x and y, type 1 uses option, and types 5 and 3 also take the archive. Any
	 * other type throws IllegalArgumentException, which the catch then wraps.
	 */
	static final synchronized RasterContext createWidget(int type, Canvas canvas, ModelLoader4 frame, ResourceCache3 archive, int option, int x, int y, int unused) {
		try {
		if (type == 0) {
			return TimerReset.create(canvas, frame, x, y, (byte) 88);
		} else if (type == 2) {
			return SessionHelper.create(canvas, frame, x, y, (byte) -28);
		} else if (1 == type) {
			return SoftRenderFactory.create(canvas, frame, option);
		} else if (5 == type) {
			return GLContextFactory.createContext(canvas, frame, archive, option);
		} else if (3 != type) {
			throw new IllegalArgumentException("");
		} else {
			return AppletLauncher.createApplet(canvas, frame, archive, option);
		}
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2701) + ')');
		}
	}

	/**
	 * The component comes from the alternate scope when vm.useAlternate is set, otherwise from the
	 * default scope.
	 */
	static final void pushSequence(ScriptVm vm, byte unused) {
		try {
		ObjectDefinition5 component = (vm.useAlternate ? vm.alternateScope : vm.defaultScope).entry;
		vm.intStack[vm.intSp++] = component.modelAnimId;
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8164) + ')');
		}
	}

	/**
	 * Pops the exponent (top) and the base beneath it, then pushes one result. Math.pow is
	 * truncated toward zero: base 2 with exponent 10 gives 1024, and exponent -1 gives 0.5, which
	 * becomes 0. Results beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
	 */
	static final void pushPower(ScriptVm vm, int unused) {
		try {
		vm.intSp -= 2;
		int baseValue = vm.intStack[vm.intSp];
		int exponent = vm.intStack[vm.intSp + 1];
		// A zero base always yields 0, including exponent 0, where Math.pow would return 1.
		if (baseValue == 0) {
			vm.intStack[vm.intSp++] = 0;
		} else {
			vm.intStack[vm.intSp++] = (int) Math.pow((double) baseValue, (double) exponent);
		}
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16547) + ')');
		}
	}

	static final void pushStatValue(ScriptVm vm, int unused) {
		try {
		// Pops a component id and pushes its scrollX times a constant; the product wraps in 32-bit
		// int arithmetic.
		ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -21);
		vm.intStack[vm.intSp++] = 684246511 * component.scrollX;
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8030) + ')');
		}
	}

	/**
	 * Reads one nullable smart-encoded value from the buffer and wraps it in a new IdEntry.
	 */
	public static final IdEntry readPacket(PacketBuffer buffer, byte unused) {
		try {
		int id = buffer.readSmartNullable(1235052657);
		return new IdEntry(id);
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9022) + ')');
		}
	}
}
