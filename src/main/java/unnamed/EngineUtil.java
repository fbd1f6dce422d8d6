/*
 * Static script and engine helpers: most pop their arguments from a ScriptVm int stack, change
 * shared engine state and sometimes push a result back. Each static method catches any
 * RuntimeException and rethrows it through ErrorHelper.wrapException, tagged with a string looked
 * up from StringTable.instance. The class has no instances, because its constructor throws an
 * Error.
 */
package unnamed;

public class EngineUtil {

	EngineUtil() {
		throw new Error();
	}

	static int pendingCountA;

	static int pendingCountB;

	static int pendingCountC;

	static boolean flagInitialized = false;

	/**
	 * The track is started through ModelStore.startTrack before the synthesizer is stored, so if
	 * startTrack throws, TimeFormat.pendingSynthesizer keeps its old value.
	 */
	public static final void playTrack(ResourceCache3 cache, int groupId, int fileId, int startVolume, boolean loaded, MidiSynthesizer synthesizer, int unused) {
		try {
			ModelStore.startTrack(cache, groupId, fileId, startVolume, loaded, -2042287938);
			TimeFormat.pendingSynthesizer = synthesizer;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12278) + ')');
		}
	}

	static final void updateSceneNode(ObjectDefinition5 node, EntityGroup group, boolean stackable, int depth, ScriptVm vm, int unused) {
		try {
			// Pops two ints at once: itemId comes from the lower slot and itemCount from the slot
			// above it.
			vm.intSp -= 2;
			int itemId = vm.intStack[vm.intSp];
			int itemCount = vm.intStack[vm.intSp + 1];
			// A node with slot -1 outside a shared group has its id released before the item is
			// replaced.
			if (-1 == node.slot && !group.isShared) {
				OpcodeRegistry.sendCommand(node.id, 1388671560);
				ReadPacketSet.dispatchCommand(node.id, 106150101);
				IntCache2.markOffsetsChanged(node.id, 2057190103);
			}
			// An itemId of -1 empties the node, giving model type 1 with no model and no item.
			// itemCount, the rotations and the zoom keep whatever values they had.
			if (-1 == itemId) {
				node.modelType = 1;
				node.modelId = -1;
				node.itemId = -1;
			} else {
				node.itemId = itemId;
				node.itemCount = itemCount;
				node.stackable = stackable;
				// Rotation, offsets and zoom are copied from the item definition, and the zoom is
				// then rescaled against the node's source size below.
				ItemDef def = RenderHost.platform.getDefinition(itemId);
				node.yaw = def.rotationX;
				node.pitch = def.rotationY;
				node.roll = def.rotationZ;
				node.offsetX = def.offsetX;
				node.offsetY = def.offsetY;
				node.zoom = def.zoom2d;
				node.itemFlag = depth;
				// sourceWidth takes precedence over sourceHeight. E.g. zoom 64 with sourceWidth 16
				// becomes 128; neither base positive leaves zoom as given.
				if (node.sourceWidth > 0) {
					node.zoom = node.zoom * 32 / node.sourceWidth;
				} else if (node.sourceHeight > 0) {
					node.zoom = 32 * node.zoom / node.sourceHeight;
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10052) + ')');
		}
	}

	static final void executeUnit(ScriptVm vm, int unused) {
		try {
			// Pops one component id. Its upper 16 bits pick the EntityGroup in
			// ModelCache6.sharedSlots that is passed along with the component it names.
			int componentId = vm.intStack[--vm.intSp];
			ModelCache4.applyState(ScriptOps6.lookupComponent(componentId, (byte) -54), ModelCache6.sharedSlots[componentId >> 16], vm, -1611318497);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22439) + ')');
		}
	}

	static final void pushArrayElement(ScriptVm vm, int unused) {
		try {
			// Pops an entry id and an index, then writes the chosen element of the entry's values
			// into the slot the entry id came from. The stack therefore shrinks by one overall.
			vm.intSp -= 2;
			int entryId = vm.intStack[vm.intSp];
			int index = vm.intStack[1 + vm.intSp];
			vm.intStack[vm.intSp++] = RasterContext.sharedStore.getEntry(entryId, -1634888229).values[index];
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13237) + ')');
		}
	}

	static final void setPerspective(ScriptVm vm, int unused) {
		try {
			// Only counter values 1, 2 and 3 set a flag, and any other value changes nothing. The
			// vm argument is never read.
			if (ScriptHandlers2.counterL == 2) {
				ScriptHandlers2.enabledG = true;
			} else if (ScriptHandlers2.counterL == 1) {
				ScriptHandlers2.enabledH = true;
			} else if (ScriptHandlers2.counterL == 3) {
				ScriptHandlers2.enabledK = true;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18199) + ')');
		}
	}

	static final void resetFrameState(int unused) {
		try {
			// The frame count goes back to zero while the index, active id and pending mode return
			// to -1, their "none" values.
			ScriptRuntime.frameCount = 0;
			ScriptRuntime.lastIndex = -1;
			ScriptRuntime.activeId = -1;
			ScriptRuntime.pendingMode = -1;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10230) + ')');
		}
	}
}
