/*
 * A renderable whose update only triggers Dispatcher4, plus static helpers. One fires scripts on a
 * shared slot group once it is loaded, one recomputes a component's size from its width and height
 * modes and queues a change event, and one replaces two int-stack entries with a table value.
 * Failures are rethrown wrapped with a StringTable label.
 */
package unnamed;

public class ScriptRenderOp extends RenderableBase {

	@Override
	public final void update(int dummy) {
		try {
			Dispatcher4.dispatch(true, (short) 12990);
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(-12770) + ')');
		}
	}

	ScriptRenderOp(PacketBuffer packet) {
		super(packet);
	}

	static final void runSetSlot(int npcTypeId, int typeId, int dummy) {
		try {
			EntityGroup entry;
			// If the group cannot be ensured as loaded, nothing runs and no error is raised.
			if (ArrayUtil.ensureLoaded(npcTypeId, null, -1864950961)) {
				entry = ModelCache6.sharedSlots[npcTypeId];
				HeapNode.triggerScripts(entry.baseArray, typeId, (byte) 65);
			}
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(11797) + ')');
		}
	}

	static final void updateBounds(ObjectDefinition5 component, int maxWidth, int maxHeight, boolean notifyChange, byte dummy) {
		try {
			int oldWidth = component.width;
			int oldHeight = component.height;
			// Mode 0 uses the value as is, and mode 1 subtracts it from the maximum. Mode 2 scales
			// by value/16384: a maximum of 400 with value 8192 gives 400*8192>>14 = 200. Other
			// modes leave the old size for now.
			if (component.widthMode == 0) {
				component.width = component.widthValue;
			} else if (1 == component.widthMode) {
				component.width = maxWidth - component.widthValue;
			} else if (2 == component.widthMode) {
				component.width = maxWidth * component.widthValue >> 14;
			}

			if (component.heightMode == 0) {
				component.height = component.heightValue;
			} else if (1 == component.heightMode) {
				component.height = maxHeight - component.heightValue;
			} else if (component.heightMode == 2) {
				component.height = maxHeight * component.heightValue >> 14;
			}

			// Mode 4 takes its size from the other dimension computed above, by aspect ratio. With
			// aspectNum 16, aspectDen 9 and height 90, the width becomes 16*90/9 = 160.
			if (component.widthMode == 4) {
				component.width = component.aspectNum * component.height / component.aspectDen;
			}

			if (component.heightMode == 4) {
				component.height = component.width * component.aspectDen / component.aspectNum;
			}

			// A minimum applies: if both sides are under 5 the size becomes 5x5. Otherwise only a
			// side at 0 or below becomes 5, so width 0 with height 20 gives 5x20.
			if (Client2.fadeEnabled && (Client2.getComponentSettings(component).flags != 0 || component.type == 0)) {
				if (component.height < 5 && component.width < 5) {
					component.height = 5;
					component.width = 5;
				} else {
					if (component.height <= 0) {
						component.height = 5;
					}

					if (component.width <= 0) {
						component.width = 5;
					}
				}
			}

			if (component.interactType == ObjectDefinition5.VALUE_1337) {
				Client2.focusedComponent = component;
			}

			// The old size was captured before any mode was applied, so an event is queued only
			// when a dimension actually changed, and only when the component has extraInfo.
			if (notifyChange && component.extraInfo != null && (oldWidth != component.width || component.height != oldHeight)) {
				Definition2 evt = new Definition2();
				evt.model = component;
				evt.extra = component.extraInfo;
				Client2.pendingUpdates.add(evt);
			}
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(12110) + ')');
		}
	}

	static final void runArrayLookup(ScriptVm script, byte dummy) {
		try {
			// Reads the table id (second from top) and the pair index (top) without popping, then
			// writes pairRanges[index][0] into the lower slot. Decrementing sp leaves one result
			// in place of the two inputs.
			script.intStack[script.intSp - 2] = BufferedStreamReader.sharedLog.getEntry(script.intStack[script.intSp - 2], 245040087).pairRanges[script.intStack[script.intSp - 1]][0];
			script.intSp--;
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(10012) + ')');
		}
	}

}
