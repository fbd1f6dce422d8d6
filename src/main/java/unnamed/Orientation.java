/*
 * Defines three alignment constants that are compared by identity and used to place content within
 * a span. Static script-VM handlers sit alongside them: they push a definition flag, dispatch ops
 * through the active scope, or move the camera to a packed tile. These handlers read and write the
 * VM's int stack and shared client state directly.
 */
package unnamed;

public class Orientation {
	Orientation() {
	}

	/**
	 * Pushes 1 only when the actor's definition exists and is enabled; if it has an alternate, it
	 * is first resolved through the component cache. A null resolution pushes 0.
	 */
	static final void pushBooleanFlag(final ScriptVm vm, final int dummy) {
		try {
			ActorRef actor = (ActorRef) vm.script;
			boolean enabled = false;
			ScriptDef def = actor.definition;
			if (def.alternate != null) {
				def = def.resolve(ScriptComponent.cache, 1885989341);
			}
			if (def != null) {
				enabled = def.enabled;
			}
			vm.intStack[vm.intSp++] = enabled ? 1 : 0;
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22008) + ')');
		}
	}

	/**
	 * span is the larger of available and ParameterNode.canvasHeight. With span 100 and size 40, CENTER
	 * gives 60, EDGE gives 30, and UNSET or any other instance gives 0. The result is negative
	 * when size exceeds span.
	 */
	public final int distanceTo(final int size, final int available, final int dummy) {
		try {
			int span = available;
			if (ParameterNode.canvasHeight > available) {
				span = ParameterNode.canvasHeight;
			}
			if (this == Orientation.UNSET) {
				return 0;
			} else {
				if (Orientation.CENTER == this) {
					return span - size;
				} else {
					return Orientation.EDGE != this ? 0 : (span - size) / 2;
				}
			}
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20590) + ')');
		}
	}

	/**
	 * Makes the same scope choice as the other ops: alternateScope when useAlternate is set,
	 * defaultScope otherwise.
	 */
	static final void runPlayerOp(final ScriptVm vm, final int dummy) {
		try {
			ModelLookup lookup;
			if (vm.useAlternate) {
				lookup = vm.alternateScope;
			} else {
				lookup = vm.defaultScope;
			}
			WidgetOps.runOp(lookup.entry, lookup.owner, vm, 1567634168);
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10775) + ')');
		}
	}

	static final void runInterfaceOp(final ScriptVm vm, final byte dummy) {
		try {
			ModelLookup lookup;
			if (vm.useAlternate) {
				lookup = vm.alternateScope;
			} else {
				lookup = vm.defaultScope;
			}
			ScriptComponent.runSetLocked(lookup.entry, lookup.owner, vm, -588058138);
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10803) + ')');
		}
	}

	/**
	 * Pops a tile packed with X in bits 14 to 27 and Y in bits 0 to 13: 3200 << 14 | 3210 gives X
	 * 3200 and Y 3210.
	 */
	static final void centerOnTile(final ScriptVm vm, final byte dummy) {
		try {
			int packed = vm.intStack[--vm.intSp];
			int tileX = (packed >> 14) & 16383;
			int tileY = packed & 16383;
			Movement origin = Client2.world.getPosition(681479919);
			// Offsets from the scene origin are clamped to the range 0 through the scene width or
			// height, including that upper value.
			int localX = tileX - origin.x;
			if (localX < 0) {
				localX = 0;
			} else if (localX >= Client2.world.getSceneWidth(-1870653657)) {
				localX = Client2.world.getSceneWidth(-2106000427);//width
			}
			int localY = tileY - origin.y;
			if (localY < 0) {
				localY = 0;
			} else if (localY >= Client2.world.getSceneHeight(787275205)) {//height
				localY = Client2.world.getSceneHeight(11403406);
			}
			// Each tile spans 512 units and 256 is half of that, so the camera lands at a tile
			// centre: local X 10 gives 5376.
			Client2.cameraX = 256 + (localX << 9);
			Client2.cameraY = 256 + (localY << 9);
			WidgetNode.state = 2;
			ScriptHelpers.nextId = -1;
			HintState.hintX = -1;
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18500) + ')');
		}
	}

	static Orientation UNSET;
	static Orientation CENTER;
	static Orientation EDGE;
	public static ResourceCache3 fileStore;

	static {
		UNSET = new Orientation();
		EDGE = new Orientation();
		CENTER = new Orientation();
	}
}
