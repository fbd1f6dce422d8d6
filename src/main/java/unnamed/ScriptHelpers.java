package unnamed;

public final class ScriptHelpers {
	
	/* static */
	
	public static int nextId;

	static Link cache = new Link();
	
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
			
			if (widget.childrenAlt != null) {
				// Starts at the array length, which is what gets pushed when every slot is taken.
				// With a length of 4 and slot 2 null, 2 is pushed.
				int newSlotId = widget.childrenAlt.length;
								
				for (int slotId = 0; slotId < widget.childrenAlt.length; slotId++) {
					if (widget.childrenAlt[slotId] == null) {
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
			final ObjectDefinition6 definition = BufferedStreamReader.sharedLog.getEntry(vm.intStack[--vm.intSp], 245040087);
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
			ScriptOpcodes5.activeScript = Client2.connection;

			// Without session data, frameTimestamp keeps its earlier value, and that value decides
			// the check below. The timestamp is read before the elapsed time.
			if (Client2.sessionData != null) {
				final PacketBuffer buffer = new PacketBuffer(Client2.sessionData);
				ScriptOpcodes5.frameTimestamp = buffer.readLong40((short) 16837);
				ScriptOpcodes5.elapsedTime = buffer.readLong40((short) 3310);
			}

			// A negative timestamp selects index 35 and returns without starting a session.
			if (ScriptOpcodes5.frameTimestamp < 0L) {
				IntBounds.setHoveredSlot(35, 1368689895);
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
			ScriptOps3.assignTextField(ScriptOps6.lookupComponent(componentHash, (byte) 84), ModelCache6.sharedSlots[componentHash >> 16], vm, -750827082);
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
			final LinkableEntry entry = ScriptOps10.getCachedKey(17, entryId);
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
			ModelLoader.modelPool.clear((byte) -68);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(-10255) + ')');
		}
	}

	/**
	 * Always pops one int. Only the three recognised values are stored in def.kind; any other
	 * value is consumed and dropped.
	 */
	static final void popIntoField(ObjectDefinition5 def, EntityGroup unused, ScriptVm vm, int idx) {
		try {
			int value = vm.intStack[--vm.intSp];
			if (value == ObjectDefinition5.DEFAULT_FLAGS || ObjectDefinition5.MAX_ID_OFFSET == value || ObjectDefinition5.VALUE_2 == value)
				def.kind = value;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(19119) + ')');
		}
	}

	/**
	 * Case-insensitive search over the first Client2.nameCount names. Returns the first match, or
	 * -1 for null input or no match.
	 */
	public static final int indexOfIgnoreCase(String name, int dummy) {
		try {
			if (name == null)
				return -1;
			for (int ix = 0; ix < Client2.nameCount; ix++) {
				if (name.equalsIgnoreCase(Client2.names[ix]))
					return ix;
			}
			return -1;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(12492) + ')');
		}
	}

	static final void dispatchCall(ResourceCache3 file, int depth, int operation, int categoryID, boolean forceUpdate, long totalWork) {
		try {
			Movement.dispatch(file, depth, operation, categoryID, forceUpdate, totalWork, 0, -1584646162);
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(11703) + ')');
		}
	}

}
