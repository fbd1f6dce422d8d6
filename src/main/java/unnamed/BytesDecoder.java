/*
 * Groups a decoder that turns raw bytes into a text renderer with unrelated static helpers:
 * handing out PoolNode instances from a shared free list, copying script runtime arguments into
 * statics, reading an entry record from a packet buffer, and a script op that inserts a child into
 * a component. Each method catches RuntimeException and rethrows it through
 * ErrorHelper.wrapException with a string-table label followed by a closing parenthesis.
 */
package unnamed;

final class BytesDecoder implements ByteDecoder {
	
	@Override
	public final Object decode(byte[] raw, TextMetrics metrics, boolean perserveCharacters, int characterLimit) {
		try {
			return LocDefinition.caches.createTextRenderer(metrics, Sprite.decode(raw), perserveCharacters);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1655) + ')');
		}
	}
	
	static final PoolNode obtainNode(TileRegion region, byte i) {
		try {
			PoolNode node;
			if(PoolNode.freeListHead == null) {
				node = new PoolNode();
			} else {
				// reuse a node from the free list
				node = PoolNode.freeListHead;
				// Unlinks the head and clears its nextFree so the returned node carries no stale
				// link; poolSize drops by one to match the shorter list.
				PoolNode.freeListHead = PoolNode.freeListHead.nextFree;
				node.nextFree = null;
				PoolNode.poolSize--;
			}
			node.payload = region;
			return node;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1655) + ')');
		}
	}
	
	/**
	 * Writes every argument into statics across the script runtime, clears the event log, frame
	 * and settings, and resets the timer, setting WidgetOps.ready only after all of these; note
	 * that mouseY lands in selectedIndex.
	 */
	public static final void initGlobals(ScriptExecutor2 executor, Orientation orientation, int frameCount, int lastOpcode, int stackDepth, int mouseY, int lastIndex, int mouseX, int modeValue, int counter, int pendingCount, int i) {
		try {
			ScriptRuntime2.activeSlot = executor;
			ScriptRuntime2.lastTarget = orientation;
			ScriptRuntime2.frameCount = frameCount;
			ScriptRuntime2.lastOpcode = lastOpcode;
			ScriptRuntime2.stackDepth = stackDepth;
			ScriptRuntime2.selectedIndex = mouseY;
			ScriptOps10.lastIndex = lastIndex;
			ScriptRuntime2.mouseX = mouseX;
			AbstractStream.modeValue = modeValue;
			GameScripts.eventLog = null;
			BorderFrame.frame = null;
			Keyframe.settings = null;
			SlotType.counter = counter;
			ScriptRuntime2.pendingCount = pendingCount;
			GameApplet.timer.reset(-1268692886);
			WidgetOps.ready = true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1655) + ')');
		}
	}
	
	static final EntryRecord readEntry(PacketBuffer buffer, int i) {
		try {
			// Layout is three unsigned bytes, then count more; a count of 0 gives an empty array.
			// For example bytes 4, 1, 2, 9, 7 yield size 4, flag 1 and substitutions {9, 7}.
			int singleEntrySize = buffer.readUnsignedByte();
			int flag = buffer.readUnsignedByte();
			int count = buffer.readUnsignedByte();
			int[] substitutions = new int[count];
			
			for (int index = 0; index < count; ++index) {
				substitutions[index] = buffer.readUnsignedByte();
			}
			
			return new EntryRecord(singleEntrySize, flag, substitutions);
			
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-9626) + ')');
		}
	}
	
	static final void callNative(ScriptVm vm, int i) {
		try {
			vm.intSp -= 3;
			int componentHash = vm.intStack[vm.intSp];
			int childType = vm.intStack[vm.intSp + 1];
			int childSlot = vm.intStack[2 + vm.intSp];
			// The hash splits into a shared-slot index in its upper 16 bits and a child id in its
			// lower 16; 0x00050003 selects sharedSlots[5] and child 3.
			ScriptOps6.lookupComponent(componentHash, (byte) 83);
			TypeFilter.insertChild(ModelCache6.sharedSlots[componentHash >>> 16], componentHash & 65535, childType, childSlot, vm.useAlternate, vm, -782842809);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13834) + ')');
		}
	}
}
