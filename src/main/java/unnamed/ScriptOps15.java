/*
 * Static-only holder of five element type codes and script helpers: unpacking a length-prefixed,
 * optionally compressed byte buffer, and several VM and lookup operations that pop arguments off
 * the int stack or choose a scope or entry.
 */
package unnamed;

public class ScriptOps15 {

	public static int ELEMENT_TYPE_A;

	public static int ELEMENT_TYPE_B;

	public static int ELEMENT_TYPE_C;

	public static int ELEMENT_TYPE_D;

	public static int ELEMENT_TYPE_E;

	static ObjectDefinition5 handlerTable;

	static {
		ELEMENT_TYPE_A = 4;
		ELEMENT_TYPE_B = 1;
		ELEMENT_TYPE_C = 3;
		ELEMENT_TYPE_D = 0;
		ELEMENT_TYPE_E = 2;
	}

	/**
	 * Throws so the class is never instantiated; all its members are static.
	 */
	ScriptOps15() {
		throw new Error();
	}

	static final byte[] decompressBuffer(byte[] data, int dummy) {
		try {
			PacketBuffer buffer = new PacketBuffer(data);
			// Header: one compression byte, a four-byte stored length and, for compressed data, a
			// four-byte output length; a nonzero defaultFlags caps both lengths.
			int compression = buffer.readUnsignedByte();
			int compressedLength = buffer.readInt(-98);
			if (compressedLength < 0 || ResourceCache3.defaultFlags != 0 && compressedLength > ResourceCache3.defaultFlags) {
				throw new RuntimeException();
			} else if (compression == 0) {
				byte[] raw = new byte[compressedLength];
				buffer.readBytes(raw, 0, compressedLength, -953523806);
				return raw;
			} else {
				int length = buffer.readInt(-15);
				if (length < 0 || ResourceCache3.defaultFlags != 0 && length > ResourceCache3.defaultFlags) {
					throw new RuntimeException();
				} else {
					byte[] output = new byte[length];
					// Type 1 goes to Decompressor; every other nonzero type is decoded by the
					// shared decoder while holding its lock.
					if (1 == compression) {
						Decompressor.decompress(output, length, data, compressedLength, 9);
					} else {
						synchronized(ResourceCache3.sharedLock) {
							ResourceCache3.sharedLock.decodeInto(buffer, output, -2006263589);
						}
					}

					return output;
				}
			}
		} catch (Throwable e) {
			// Any failure, including the length checks above, yields a 100-byte zero-filled array
			// instead of an exception.
			return new byte[100];
		}
	}

	static final void popAndStore(ScriptVm vm, byte dummy) {
		try {
			// Pops three ints at once; the first two pack into one word, high 16 bits then low, so
			// 3 and 5 give 0x30005.
			vm.intSp -= 3;
			GameState.dispatchMenuAction(8, vm.intStack[vm.intSp] << 16 | vm.intStack[vm.intSp + 1], vm.intStack[vm.intSp + 2], "", 1153707798);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10557) + ')');
		}
	}

	public static final ConfigSlot lookupEntry(int dummy) {
		try {
			if (GameState.lookupKey == null || GameState.messageQueue == null) {
				return null;
			}

			GameState.messageQueue.resetIterator(GameState.lookupKey, 1595014600);
			// Only the first node queued under lookupKey is checked; if its definition is missing,
			// disabled or not visible, the result comes from ClientHandler.findActiveEntry.
			ConfigSlot slot = (ConfigSlot)GameState.messageQueue.takeNextNode(1453357547);
			if (slot == null) {
				return null;
			} else {
				ObjectDefinition4 definition = TileKey.keyCache.get(slot.defaultValue, -113320818);
				if (definition != null && definition.enabled && definition.checkVisible(ScriptComponent.cache, 391184195)) {
					return slot;
				} else {
					return ClientHandler.findActiveEntry(-20548648);
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17741) + ')');
		}
	}

	static final void runPendingJob(ScriptVm vm, byte dummy) {
		try {
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			GameApplet.popStackValue(scope.entry, scope.owner, vm, 2047482896);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10833) + ')');
		}
	}
}
