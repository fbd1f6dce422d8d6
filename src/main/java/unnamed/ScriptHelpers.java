package unnamed;

public final class ScriptHelpers {
	
	/* static */
	
	public static int nextId;
	
	/**
	 * Constructors
	 */
	
	ScriptHelpers() {
		throw new Error();
	}
	
	/**
	 * Static Methods
	 */
	
	/**
	 * Pushes the first free slot of the target widget, or the slot count
	 * when none is free, or 0 when it has no slots.
	 *
	 * @param vm - the ScriptVm to use
	 * @param i - unused
	 */
	static final void pushFirstFreeSlot(ScriptVm vm, byte i) {
		try {
			final ObjectDefinition5 widget = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -64);
			
			if (widget.childNames != null) {
				// Starts at the array length, which is what gets pushed when every slot is taken.
				// With a length of 4 and slot 2 null, 2 is pushed.
				int newSlotId = widget.childNames.length;
								
				for (int slotId = 0; slotId < widget.childNames.length; slotId++) {
					if (widget.childNames[slotId] == null) {
						newSlotId = slotId;
						break;
					}
				}
				
				vm.intStack[vm.intSp++] = newSlotId;
			} else {
				vm.intStack[vm.intSp++] = 0;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(21087) + ')');
		}
	}

	/**
	 * Pushes the length of the definition's pair ranges, or 0 when there are none.
	 *
	 * @param vm - the ScriptVm to use
	 * @param i - unused
	 */
	static final void pushArraySize(ScriptVm vm, byte i) {
		try {
			final ObjectDefinition6 definition = BufferedStreamReader.sharedLog.hasAvailable(vm.intStack[--vm.intSp], 245040087);
			vm.intStack[vm.intSp++] = definition.pairRanges == null ? 0 : definition.pairRanges.length;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(10271) + ')');
		}
	}
	
	/**
	 * Reads the stored session data and starts the session when its timestamp is valid.
	 *
	 * @param i - unused
	 */
	static final void loadSettings(byte i) {
		try {
			ScriptOpcodes5.zeroCounter = 471358088;
			ScriptOpcodes5.activeScript = Client2.sessionToken;

			// Without session data, frameTimestamp keeps its earlier value, and that value decides
			// the check below. The timestamp is read before the elapsed time.
			if (Client2.sessionData != null) {
				final PacketBuffer buffer = new PacketBuffer(Client2.sessionData);
				ScriptOpcodes5.frameTimestamp = buffer.readLong40((short) 16837);
				ScriptOpcodes5.elapsedTime = buffer.readLong40((short) 3310);
			}

			// A negative timestamp selects index 35 and returns without starting a session.
			if (ScriptOpcodes5.frameTimestamp < 0L) {
				IntBounds.setSelectedIndex(35, 1368689895);
				return;
			}
			
			NodeIterator.startSession(false, true, "", "",
					ScriptOpcodes5.frameTimestamp);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(23287) + ')');
		}
	}
	
	/**
	 * Invokes a widget hook.
	 *
	 * @param vm - the ScriptVm to use
	 * @param i - unused
	 */
	static final void invokeHook(ScriptVm vm, int i) {
		try {
			--vm.intSp;
			final int componentHash = vm.intStack[vm.intSp];
			ScriptOps3.assignTextField(ScriptOps6.lookupComponent(componentHash, (byte) 84), InterfaceTable.sharedSlots[componentHash >> 16], vm, -750827082);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(16174) + ')');
		}
	}
	
	/**
	 * Sets the depth of a widget.
	 *
	 * @param entryId - the entry to look up
	 * @param depth - the new depth
	 * @param i - unused
	 */
	static final void configureWidget(int entryId, int depth, int i) {
		try {
			final LinkableEntry entry = ScriptOps10.lookupEntry(17, entryId);
			// The entry is marked pending before the new depth is stored.
			entry.markPending((byte) 28);
			entry.depth = depth;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-10860) + ')');
		}
	}
	
	/**
	 * Flushes pending models in the queue.
	 *
	 * @param i - unused
	 */
	static final void flushQueue(byte i) {
		try {
			ModelLoader.modelPool.flush((byte) -68);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-10255) + ')');
		}
	}
	
}
