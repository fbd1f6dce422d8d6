/*
 * Parses a keyed header and a list of named entries from a buffer. Callers can then search, append
 * and remove entries, and get entry indices ordered by text. entries may be longer than count, and
 * only the first count slots are live. sortedIndices is a lazy cache that addEntry and removeEntry
 * clear, so the next getSortedIndices call rebuilds it. Three static handlers serve the script VM:
 * one delegates to ProtocolHandler, one pushes a zone description, and one pushes a client
 * variable as a long.
 */
package unnamed;

import java.util.BitSet;

public class Environment extends CacheNode {

	boolean hasFlag;
	boolean hasNames = true;
	public byte kind;
	public int count = 0;
	int[] sortedIndices;
	public String name = null;
	public ScriptOps14[] entries;
	public byte type;
	long sequence;

	static {
		new BitSet(65536);
	}

	public Environment(PacketBuffer buffer) {
		readHeader(buffer, (byte) -94);
	}

	public final int[] getSortedIndices(int j) {
		try {
			// Builds the identity sequence 0..count-1 and hands it to sortByKeys with the entry
			// texts as keys, then keeps the result until the list changes.
			if (sortedIndices == null) {
				String[] names = new String[count];
				sortedIndices = new int[count];
				for (int i = 0; i < count; i++) {
					names[i] = entries[i].text;
					sortedIndices[i] = i;
				}
				ResizableBuffer.sortByKeys(names, sortedIndices, 715814355);
			}
			return sortedIndices;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(21870) + ')');
		}
	}

	final void addEntry(ScriptOps14 entry, int dummy) {
		try {
			// Grows to count + 5 when the array is missing or full. Example: count 3 in a length-3
			// array grows to length 8, and the new entry lands at index 3.
			if (entries == null || count >= entries.length)
				ensureCapacity(5 + count, (byte) 26);
			entries[count++] = entry;
			sortedIndices = null;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(-11319) + ')');
		}
	}

	public final int indexOfName(String target, byte junk) {
		try {
			// A case-insensitive linear scan that returns the first match, or -1 when there is
			// none.
			for (int i = 0; i < count; i++) {
				if (entries[i].text.equalsIgnoreCase(target))
					return i;
			}
			return -1;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(14417) + ')');
		}
	}

	private final void readHeader(PacketBuffer buffer, byte dummy) {
		try {
			// Bit 0 means each entry carries an extra 64-bit value that is read and discarded. Bit
			// 1 means each entry carries a name.
			int flags = buffer.readUnsignedByte();
			if ((flags & 1) != 0)
				hasFlag = true;
			if ((flags & 2) != 0)
				hasNames = true;
			// key is the field inherited from CacheNode.
			key = buffer.readLong40((short) 1568);
			sequence = buffer.readLong40((short) 25426);
			name = buffer.readCString(1262859658);
			// One byte between the name and kind is read and dropped so the later fields line up.
			buffer.readUnsignedByte();
			kind = buffer.readByte();
			type = buffer.readByte();
			count = buffer.readUnsignedShort();
			// With count 0, entries stays null and addEntry allocates it later.
			if (count > 0) {
				entries = new ScriptOps14[count];
				for (int i = 0; i < count; i++) {
					ScriptOps14 entryDef = new ScriptOps14();
					if (hasFlag)
						buffer.readLong40((short) 26032);
					if (hasNames)
						entryDef.text = buffer.readCString(254031265);
					entryDef.kind = buffer.readByte();
					entryDef.index = buffer.readUnsignedShort();
					entries[i] = entryDef;
				}
			}
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(-10969) + ')');
		}
	}

	private final void ensureCapacity(int capacity, byte dummy) {
		try {
			if (entries != null) {
				// Arguments are evaluated left to right, so the old array is taken as the source
				// before entries is replaced. Only the first count slots are carried over.
				ArrayCopier.arraycopy(entries, 0, entries = new ScriptOps14[capacity], 0, count);
			} else {
				entries = new ScriptOps14[capacity];
			}
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(-11312) + ')');
		}
	}

	final void removeEntry(int index, int junk) {
		try {
			// Shifts the entries after index down by one. Example: count 5 and index 1 give count
			// 4, and the 3 entries at 2..4 move to 1..3. The destination lies before the source,
			// so ArrayCopier takes its forward path.
			count--;
			if (count == 0) {
				entries = null;
			} else {
				ArrayCopier.arraycopy(entries, 1 + index, entries, index, count - index);
			}
			sortedIndices = null;
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(-11374) + ')');
		}
	}

	static final void dispatchOp(ScriptVm vm, int dummy) {
		try {
			ProtocolHandler.dispatch(vm, -807637826);
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(11207) + ')');
		}
	}

	static final void pushName(ScriptVm vm, int dummy) {
		try {
			Zone zone = EntityLookup.find(vm.intStack[--vm.intSp]);
			// A missing zone or a missing description both push an empty string, so the object
			// stack always grows by one.
			if (zone != null && zone.description != null) {
				vm.objectStack[vm.objectSp++] = zone.description;
			} else {
				vm.objectStack[vm.objectSp++] = "";
			}
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(14101) + ')');
		}
	}

	static final void pushLong(ScriptVm vm, int dummy) {
		try {
			// The operand at pc indexes VarCache.clientVars, and an unset variable pushes -1.
			int index = vm.constantPool[vm.pc];
			Long value = (Long) VarCache.clientVars[index];
			if (value == null) {
				vm.longStack[vm.longSp++] = -1L;
			} else {
				vm.longStack[vm.longSp++] = value;
			}
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(7164) + ')');
		}
	}

}
