/*
 * Node read from a packet that carries a key and an int value, and on update writes that value
 * into AnimationSet2.table. An existing IntNode under the key is changed in place; otherwise a new
 * one is inserted. The static methods are script handlers and helpers working on shared stacks,
 * slots and ModelLoader pools.
 */
package unnamed;

public class ScriptEventNode extends RenderableBase {

	long key;
	int value;
	public static SpriteRenderer cacheTable;
	public static String tag;

	@Override
	public final void update(int dummy) {
		try {
			IntNode node = (IntNode) AnimationSet2.table
					.find(key);
			if (node != null) {
				// Updating in place keeps other references to the same node current.
				node.value = value;
			} else {
				AnimationSet2.table.put(new IntNode(value), key);
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-12434) + ')');
		}
	}

	ScriptEventNode(PacketBuffer packet, boolean wide) {
		super(packet);
		int keyValue = packet.readUnsignedShort();
		if (wide) {
			// The unsigned short is at most 65535, so setting bit 32 keeps wide keys apart from
			// narrow ones; key 5 becomes 0x100000005.
			key = keyValue | 4294967296L;
		} else {
			key = keyValue;
		}
		value = packet.readInt(-88);
	}

	static final void pushCaretPosition(ScriptVm state, byte dummy) {
		try {
			int componentId = state.intStack[--state.intSp];
			ScriptOps.pushScreenPoint(
					ScriptOps6.lookupComponent(componentId, (byte) -30), state
						,
					(byte) 24);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(14110) + ')');
		}
	}

	public static final void clearSlot(int index, int dummy) {
		try {
			// The flag is cleared before the slot is released.
			PathFlagger.flagSet[index] = false;
			EntityLookup.releaseSlot(index, -175879726);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(23171) + ')');
		}
	}

	static final void pushTypeFlag(ScriptVm state, int dummy) {
		try {
			int flag = state.intStack[--state.intSp];
			// Pops one value and pushes one result, leaving stack depth unchanged.
			state.intStack[state.intSp++] = IntState.owner2.togglePrimary.computeMode(flag,
					1352882135);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(17558) + ')');
		}
	}

	static final void setLocalSlot(int value, int local, int unused) {
		try {
			LinkableEntry slot = ScriptOps10.getCachedKey(6,
					value);
			// Marked pending before depth is set on the cached entry.
			slot.markPending((byte) 15);
			slot.depth = local;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-11508) + ')');
		}
	}

	static final void storeIntoList(int key, int index, int value,
			int scratchValue, boolean shared,
			int unused) {
		try {
			// For a non-negative key, shared sets the int sign bit, so widening gives a negative
			// long and shared keys never match plain ones.
			long fullKey = key | (shared ? Integer.MIN_VALUE : 0);
			ModelLoader state = (ModelLoader) ModelLoader.modelPool
					.find(fullKey);
			if (state == null) {
				state = new ModelLoader();
				ModelLoader.modelPool.put(state, fullKey);
			}
			// Grows both arrays to index+1, copying old entries and filling the gap with -1 and 0.
			// With length 2 and index 4, entries 2 and 3 get -1 and 0 before entry 4 is written.
			if (state.defaultIndexes.length <= index) {
				int[] primary = new int[index + 1];
				int[] secondary = new int[index + 1];
				for (int i = 0; i < state.defaultIndexes.length; i++) {
					primary[i] = state.defaultIndexes[i];
					secondary[i] = state.scratchIndexes[i];
				}
				for (int i = state.defaultIndexes.length; i < index; i++) {
					primary[i] = -1;
					secondary[i] = 0;
				}
				state.defaultIndexes = primary;
				state.scratchIndexes = secondary;
			}
			state.defaultIndexes[index] = value;
			state.scratchIndexes[index] = scratchValue;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-11407) + ')');
		}
	}

	static final void checkPlayerState(ScriptVm state, byte dummy) {
		try {
			// Always pushes exactly one int. In game state 14 with isNotPaused false: pending gives 0, a
			// request within the last 1000 ms gives 1, and otherwise a request is sent, marked
			// pending, and 0 is pushed. Any other case gives 1.
			if (Client2.gameState == 14 && !MapLoader2.isNotPaused((byte) 9)) {
				if (ModelRegistry.dirty) {
					state.intStack[state.intSp++] = 0;
				} else if (ObjectDefinition.counter > Clock.now((byte) 1) - 1000L) {
					state.intStack[state.intSp++] = 1;
				} else {
					// Set before the request is built so later calls push 0 until it is cleared.
					ModelRegistry.dirty = true;
					ViewLayout packet = Transform2
							.createBuffer(EntityType.type87,
									Client2.connection.outputQueue, (byte) 42);
					// The request carries only SessionState.requestId as an int before it is
					// queued.
					packet.renderer.writeInt(SessionState.requestId,
							-933492277);
					Client2.connection.enqueue(packet, (byte) -36);
					state.intStack[state.intSp++] = 0;
				}
			} else {
				state.intStack[state.intSp++] = 1;
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(18411) + ')');
		}
	}
}
