/*
 * Keeps a decoded table of entries in parallel per-entry arrays (optional longs, optional strings,
 * flag bytes, int bit fields and extra ints), plus a second list of optional longs and strings,
 * and a map of int, long and string properties keyed by int. The constructor reads everything from
 * a PacketBuffer, then recomputeIndices picks the top and secondary entries from the flag bytes.
 * Appends and removals keep the parallel arrays in step and clear the cached sort order. The
 * header's storage flags decide whether longs and strings are kept, and every append must match
 * them.
 */
package unnamed;

public class DataTable {

	/**
	 * Index of the entry with the highest flag, which recomputeIndices marks TOP; -1 while the
	 * table is empty.
	 */
	public int topIndex;

	/**
	 * Set by bit 1 of the header's storage byte; appends then need a positive long, and without it
	 * they need zero or below.
	 */
	boolean keepLongs;

	/**
	 * Set by bit 2 of the storage byte; appends then need a non-empty string, and without it the
	 * text must be null or empty.
	 */
	boolean keepStrings;

	/**
	 * Entry indices ordered by getSortedIndices, built on first use and set back to null by each
	 * append or removal.
	 */
	int[] sortedIndices;

	int headerFlags = 0;

	public String name = null;

	int length = 0;

	public boolean flag;

	/**
	 * One flag byte per entry; recomputeIndices ranks entries by it and setEntryFlag changes it.
	 */
	public byte[] entryFlags;

	public byte kindB;

	public byte kindC;

	public byte kindD;

	public int size;

	long[] longValues;

	long lastLong;

	/**
	 * Property map, created with capacity 4 by the first setter call or sized from the stream;
	 * null means no properties.
	 */
	NodeHashTable2 nodes;

	/**
	 * Per-entry int holding bit fields; new entries start at zero, and version 1 streams do not
	 * write it.
	 */
	int[] intValues;

	public int[] extraInts;

	/**
	 * Optional longs of the second list; the list's length is arraySize, not the array length.
	 */
	long[] arrayLongs;

	public String[] arrayStrings;

	public int arraySize;

	/**
	 * Index of an entry with flag MID other than the top one, chosen by recomputeIndices, or -1.
	 */
	public int secondaryIndex;

	public String[] stringValues;

	public byte kindA;

	/**
	 * Flag written onto the top entry; setEntryFlag refuses both this and MAX.
	 */
	static byte TOP = 0x7e;

	static byte MAX = 0x7f;

	/**
	 * Slots added each time an append finds its arrays full.
	 */
	static int GROW_STEP = 5;

	static byte MID = 125;

	static byte NONE = 0;

	public static byte ANY = -1;

	static int zoneX;

	public static int instanceCount;

	/**
	 * Reallocates the per-entry arrays to capacity and copies the first size elements of each;
	 * long and string arrays are touched only when the table keeps them, while flags, ints and
	 * extras are always allocated, so appendEntry can write them all. capacity must be at least
	 * size or the copy throws.
	 */
	private final void ensureCapacity(final int capacity, final byte dummy) {
		try {
			if (this.keepLongs) {
				if (this.longValues != null) {
					final long[] oldLongs = this.longValues;
					this.longValues = new long[capacity];
					ArrayCopier.arraycopy(oldLongs, 0, this.longValues, 0, this.size);
				} else {
					this.longValues = new long[capacity];
				}
			}
			if (this.keepStrings) {
				if (this.stringValues != null) {
					final String[] oldStrings = this.stringValues;
					this.stringValues = new String[capacity];
					ArrayCopier.arraycopy(oldStrings, 0, this.stringValues, 0, this.size);
				} else {
					this.stringValues = new String[capacity];
				}
			}
			if (this.entryFlags != null) {
				final byte[] oldFlags = this.entryFlags;
				this.entryFlags = new byte[capacity];
				ArrayCopier.arraycopy(oldFlags, 0, this.entryFlags, 0, this.size);
			} else {
				this.entryFlags = new byte[capacity];
			}
			if (this.intValues != null) {
				final int[] oldInts = this.intValues;
				this.intValues = new int[capacity];
				ArrayCopier.arraycopy(oldInts, 0, this.intValues, 0, this.size);
			} else {
				this.intValues = new int[capacity];
			}
			if (this.extraInts != null) {
				final int[] oldExtras = this.extraInts;
				this.extraInts = new int[capacity];
				ArrayCopier.arraycopy(oldExtras, 0, this.extraInts, 0, this.size);
			} else {
				this.extraInts = new int[capacity];
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10541) + ')');
		}
	}

	/**
	 * Same growth for the second list, copying arraySize elements; that list has no flag or int
	 * arrays.
	 */
	private final void ensureArrayCapacity(final int capacity) {
		try {
			if (this.keepLongs) {
				if (this.arrayLongs != null) {
					final long[] oldLongs = this.arrayLongs;
					this.arrayLongs = new long[capacity];
					ArrayCopier.arraycopy(oldLongs, 0, this.arrayLongs, 0, this.arraySize);
				} else {
					this.arrayLongs = new long[capacity];
				}
			}
			if (this.keepStrings) {
				if (this.arrayStrings != null) {
					final String[] oldStrings = this.arrayStrings;
					this.arrayStrings = new String[capacity];
					ArrayCopier.arraycopy(oldStrings, 0, this.arrayStrings, 0, this.arraySize);
				} else {
					this.arrayStrings = new String[capacity];
				}
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10586) + ')');
		}
	}

	/**
	 * Linear scan from index 0, so the first match wins; null or empty input returns -1 without
	 * reading stringValues.
	 */
	public final int indexOfString(final String value, final int dummy) {
		try {
			if (value == null || value.length() == 0) {
				return -1;
			} else {
				for (int index = 0; index < this.size; ++index) {
					if (this.stringValues[index].equals(value)) {
						return index;
					}
				}
				return -1;
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21701) + ')');
		}
	}

	public final int extractBits(final int index, final int lowBit, final int highBit, final int dummy) {
		try {
			// highBit 31 is special-cased because Java masks shift counts to five bits, so 1 << 32
			// would give 1 and a mask of 0. Example: lowBit 4, highBit 7 gives mask 0xFF, and
			// 0x1234 yields 0x34 >>> 4 = 3.
			final int mask = 31 == highBit ? -1 : (1 << highBit + 1) - 1;
			return (mask & this.intValues[index]) >>> lowBit;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19914) + ')');
		}
	}

	public final Integer getIntProperty(final int key, final byte dummy) {
		try {
			// Null when there is no map, no node for the key, or a node of another type.
			if (this.nodes == null) {
				return null;
			} else {
				final CacheNode node = this.nodes.find(key);
				if (node != null && node instanceof IntNode) {
					return new Integer(((IntNode) node).value);
				} else {
					return null;
				}
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12315) + ')');
		}
	}

	public final Integer getBitsProperty(final int key, final int lowBit, final int highBit, final int dummy) {
		try {
			if (this.nodes == null) {
				return null;
			} else {
				final CacheNode node = this.nodes.find(key);
				if (node != null && node instanceof IntNode) {
					// Same field extraction as extractBits, applied to the property's value.
					final int mask = highBit == 31 ? -1 : (1 << 1 + highBit) - 1;
					return new Integer((((IntNode) node).value & mask) >>> lowBit);
				} else {
					return null;
				}
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19819) + ')');
		}
	}

	public final String getStringProperty(final int key, final int dummy) {
		try {
			if (this.nodes == null) {
				return null;
			} else {
				final CacheNode node = this.nodes.find(key);
				if (node != null && node instanceof ConstantValue) {
					return (String) ((ConstantValue) node).value;
				} else {
					return null;
				}
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19542) + ')');
		}
	}

	public final int[] getSortedIndices(final byte dummy) {
		try {
			if (this.sortedIndices == null) {
				// Starts from the identity order 0..size-1 and passes a copy of the strings, so
				// the sort never receives stringValues itself; the result is cached until the next
				// append or removal.
				final String[] keys = new String[this.size];
				this.sortedIndices = new int[this.size];
				for (int index = 0; index < this.size; ++index) {
					keys[index] = this.stringValues[index];
					this.sortedIndices[index] = index;
				}
				ResizableBuffer.sortByKeys(keys, this.sortedIndices, -43867253);
			}
			return this.sortedIndices;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14242) + ')');
		}
	}

	/**
	 * Adds one entry at index size. Example: with size 5 and full arrays of length 5,
	 * ensureCapacity(10) runs before the write, and size becomes 6.
	 */
	final void appendEntry(String text, final long longValue, final int extra, final int dummy) {
		try {
			if (text != null && text.length() == 0) {
				text = null;
			}
			// A positive long is required exactly when longs are kept, and a non-empty string
			// exactly when strings are kept; a mismatch throws.
			if (this.keepLongs != longValue > 0L) {
				throw new RuntimeException("");
			} else if ((text != null) != this.keepStrings) {
				throw new RuntimeException("");
			} else {
				// Growth is keyed to the long or string array being full because ensureCapacity
				// and decodeHeader give the flag, int and extra arrays the same capacity.
				if (longValue > 0L && (this.longValues == null || this.size >= this.longValues.length) || text != null && (this.stringValues == null || this.size >= this.stringValues.length)) {
					this.ensureCapacity(this.size + GROW_STEP, (byte) 1);
				}
				if (this.longValues != null) {
					this.longValues[this.size] = longValue;
				}
				if (this.stringValues != null) {
					this.stringValues[this.size] = text;
				}
				// the first entry added to an empty table becomes the top entry
				if (-1 == this.topIndex) {
					this.topIndex = this.size;
					this.entryFlags[this.size] = TOP;
				} else {
					this.entryFlags[this.size] = 0;
				}
				this.intValues[this.size] = 0;
				this.extraInts[this.size] = extra;
				this.size += 1;
				this.sortedIndices = null;
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10547) + ')');
		}
	}

	/**
	 * Scans flags from index 0 and keeps the first entry with the strictly greatest value as top.
	 * secondaryIndex becomes a previous best with flag MID when it is overtaken, else the first
	 * later MID entry. Example: flags [125, 0, 126] give top 2 and secondary 0, and flag 126 is
	 * written back onto index 2.
	 */
	private final void recomputeIndices() {
		try {
			if (this.size != 0) {
				this.topIndex = -1;
				this.secondaryIndex = -1;
				int bestIndex = 0;
				byte bestFlag = this.entryFlags[0];
				for (int index = 1; index < this.size; ++index) {
					if (this.entryFlags[index] > bestFlag) {
						if (bestFlag == MID) {
							this.secondaryIndex = bestIndex;
						}
						bestIndex = index;
						bestFlag = this.entryFlags[index];
					} else if (-1 == this.secondaryIndex && this.entryFlags[index] == MID) {
						this.secondaryIndex = index;
					}
				}
				this.topIndex = bestIndex;
				if (-1 != this.topIndex) {
					this.entryFlags[this.topIndex] = TOP;
				}
			} else {
				this.secondaryIndex = -1;
				this.topIndex = -1;
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11432) + ')');
		}
	}

	/**
	 * Appends to the second list under the same long and string rules as appendEntry, growing by
	 * GROW_STEP; it sets no flags and leaves the top and secondary indices alone.
	 */
	final void appendArrayEntry(final long longValue, String text, final int dummy) {
		try {
			if (text != null && text.length() == 0) {
				text = null;
			}
			if (this.keepLongs != longValue > 0L) {
				throw new RuntimeException("");
			} else if ((text != null) != this.keepStrings) {
				throw new RuntimeException("");
			} else {
				if (longValue > 0L && (this.arrayLongs == null || this.arraySize >= this.arrayLongs.length) || text != null && (this.arrayStrings == null || this.arraySize >= this.arrayStrings.length)) {
					this.ensureArrayCapacity(this.arraySize + GROW_STEP);
				}
				if (this.arrayLongs != null) {
					this.arrayLongs[this.arraySize] = longValue;
				}
				if (this.arrayStrings != null) {
					this.arrayStrings[this.arraySize] = text;
				}
				this.arraySize += 1;
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10592) + ')');
		}
	}

	final boolean setStringProperty(final int key, String text, final byte dummy) {
		try {
			// Null is stored as the empty string, and text is cut to its first 80 characters
			// before comparing.
			if (text == null) {
				text = "";
			} else if (text.length() > 80) {
				text = text.substring(0, 80);
			}
			if (this.nodes != null) {
				final CacheNode node = this.nodes.find(key);
				if (node != null) {
					// An equal string returns false; a different one replaces the node with a
					// fresh ConstantValue under the same key.
					if (node instanceof ConstantValue && (((ConstantValue) node).value instanceof String)) {
						final ConstantValue constant = (ConstantValue) node;
						if (text.equals(constant.value)) {
							return false;
						} else {
							constant.unlink(-1460969981);
							constant.unlink(-1460969981);
							this.nodes.put(new ConstantValue(text), constant.key);
							return true;
						}
					} else {
						// A node of another type for the key is unlinked and a string node put in
						// its place.
						node.unlink(-1460969981);
					}
				}
			} else {
				this.nodes = new NodeHashTable2(4);
			}
			this.nodes.put(new ConstantValue(text), key);
			return true;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10411) + ')');
		}
	}

	/**
	 * Returns true only when the stored value changed; an existing int node is updated in place,
	 * and any other node type for the key is replaced.
	 */
	final boolean setIntProperty(final int key, final int value, final byte dummy) {
		try {
			if (this.nodes != null) {
				final CacheNode node = this.nodes.find(key);
				if (node != null) {
					if (node instanceof IntNode) {
						final IntNode intNode = (IntNode) node;
						if (value == intNode.value) {
							return false;
						} else {
							intNode.value = value;
							return true;
						}
					} else {
						node.unlink(-1460969981);
					}
				}
			} else {
				this.nodes = new NodeHashTable2(4);
			}
			this.nodes.put(new IntNode(value), key);
			return true;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10573) + ')');
		}
	}

	final boolean setBitsProperty(final int key, final int value, final int lowBit, final int highBit, final int dummy) {
		try {
			final int upperMask = highBit == 31 ? -1 : (1 << highBit + 1) - 1;
			// bits lowBit..highBit inclusive
			final int fieldMask = (1 << lowBit) - 1 ^ upperMask;
			// Bits of value above the field width are dropped. Example: lowBit 4, highBit 7, value
			// 0x1F: upper mask 0xFF, field mask 0x0F ^ 0xFF = 0xF0, and 0x1F0 & 0xF0 = 0xF0.
			final int shiftedValue = value << lowBit & fieldMask;
			if (this.nodes != null) {
				final CacheNode node = this.nodes.find(key);
				if (node != null) {
					if (!(node instanceof IntNode)) {
						node.unlink(-1460969981);
					} else {
						final IntNode intNode = (IntNode) node;
						if (shiftedValue == (fieldMask & intNode.value)) {
							return false;
						} else {
							// Clears the field, then ORs in the new bits, leaving the other bits
							// as they were.
							intNode.value &= ~fieldMask;
							intNode.value |= shiftedValue;
							return true;
						}
					}
				}
			} else {
				this.nodes = new NodeHashTable2(4);
			}
			// A new node holds only this field; the other bits start at zero.
			this.nodes.put(new IntNode(shiftedValue), key);
			return true;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10605) + ')');
		}
	}

	final boolean setLongProperty(final int key, final long value) {
		try {
			if (this.nodes != null) {
				final CacheNode node = this.nodes.find(key);
				if (node != null) {
					if (node instanceof LongNode) {
						final LongNode longNode = (LongNode) node;
						if (longNode.value == value) {
							return false;
						} else {
							longNode.value = value;
							return true;
						}
					} else {
						node.unlink(-1460969981);
					}
				}
			} else {
				this.nodes = new NodeHashTable2(4);
			}
			this.nodes.put(new LongNode(value), key);
			return true;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10398) + ')');
		}
	}

	/**
	 * Reads, in order: a version byte (1 to 5, else it throws), storage flags, two ints, the entry
	 * count as an unsigned short, the second-list count as a byte, a name, an int that is skipped
	 * in version 4 and up, the flag byte, four kind bytes, then the entries, the second list and,
	 * from version 3, the properties.
	 */
	private final void decodeHeader(final PacketBuffer buffer, final byte dummy) {
		try {
			final int version = buffer.readUnsignedByte();
			if (version < 1 || version > 5) {
				throw new RuntimeException(StringTable.instance.getString(-11473) + version);
			}
			final int storageFlags = buffer.readUnsignedByte();
			if ((storageFlags & 1) != 0) {
				this.keepLongs = true;
			}
			if ((storageFlags & 2) != 0) {
				this.keepStrings = true;
			}
			if (!this.keepLongs) {
				this.longValues = null;
				this.arrayLongs = null;
			}
			if (!this.keepStrings) {
				this.stringValues = null;
				this.arrayStrings = null;
			}
			this.headerFlags = buffer.readInt(-76);
			this.length = buffer.readInt(-65);
			// older versions store this value with a fixed offset removed
			if (version <= 3 && this.length != 0) {
				this.length += 16912800;
			}
			this.size = buffer.readUnsignedShort();
			this.arraySize = buffer.readUnsignedByte();
			this.name = buffer.readCString(-1963300431);
			if (version >= 4) {
				buffer.readInt(83);
			}
			this.flag = buffer.readUnsignedByte() == 1;
			this.kindA = buffer.readByte();
			this.kindB = buffer.readByte();
			this.kindC = buffer.readByte();
			this.kindD = buffer.readByte();
			if (this.size > 0) {
				// Existing arrays are reused when already large enough; only missing or short ones
				// are replaced.
				if (this.keepLongs && (this.longValues == null || this.longValues.length < this.size)) {
					this.longValues = new long[this.size];
				}
				if (this.keepStrings && (this.stringValues == null || this.stringValues.length < this.size)) {
					this.stringValues = new String[this.size];
				}
				if (this.entryFlags == null || this.entryFlags.length < this.size) {
					this.entryFlags = new byte[this.size];
				}
				if (this.intValues == null || this.intValues.length < this.size) {
					this.intValues = new int[this.size];
				}
				if (this.extraInts == null || this.extraInts.length < this.size) {
					this.extraInts = new int[this.size];
				}
				for (int index = 0; index < this.size; ++index) {
					if (this.keepLongs) {
						this.longValues[index] = buffer.readLong40((short) 10823);
					}
					if (this.keepStrings) {
						this.stringValues[index] = buffer.readNullableString(-517364695);
					}
					this.entryFlags[index] = buffer.readByte();
					if (version >= 2) {
						this.intValues[index] = buffer.readInt(-36);
					}
					if (version >= 5) {
						this.extraInts[index] = buffer.readUnsignedShort();
					} else {
						this.extraInts[index] = 0;
					}
				}
				// Runs after all flags are read, so top and secondary reflect the stream; it is
				// skipped when size is 0, leaving the constructor's -1 values.
				this.recomputeIndices();
			}
			if (this.arraySize > 0) {
				if (this.keepLongs && (this.arrayLongs == null || this.arrayLongs.length < this.arraySize)) {
					this.arrayLongs = new long[this.arraySize];
				}
				if (this.keepStrings && (this.arrayStrings == null || this.arrayStrings.length < this.arraySize)) {
					this.arrayStrings = new String[this.arraySize];
				}
				for (int index = 0; index < this.arraySize; ++index) {
					if (this.keepLongs) {
						this.arrayLongs[index] = buffer.readLong40((short) 4192);
					}
					if (this.keepStrings) {
						this.arrayStrings[index] = buffer.readNullableString(-517364695);
					}
				}
			}
			if (version >= 3) {
				int propertyCount = buffer.readUnsignedShort();
				if (propertyCount > 0) {
					// Fewer than 16 properties size the map with BufferPool.nextPowerOfTwo; 16 or
					// more use 16.
					this.nodes = new NodeHashTable2(propertyCount < 16 ? BufferPool.nextPowerOfTwo(propertyCount, (byte) 16) : 16);
					while (propertyCount-- > 0) {
						// low 30 bits are the key, top 2 bits the value type
						final int header = buffer.readInt(-32);
						final int key = header & 1073741823;
						final int type = header >>> 30;
						// Type 3 adds no node and reads nothing more.
						if (type == 0) {
							final int intValue = buffer.readInt(-111);
							this.nodes.put(new IntNode(intValue), key);
						} else if (type == 1) {
							final long longValue = buffer.readLong40((short) 2486);
							this.nodes.put(new LongNode(longValue), key);
						} else if (type == 2) {
							final String text = buffer.readCString(478616247);
							this.nodes.put(new ConstantValue(text), key);
						}
					}
				}
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11438) + ')');
		}
	}

	public DataTable(final PacketBuffer buffer) {
		// Both indices start at -1 because decodeHeader only recomputes them when entries exist.
		this.topIndex = -1;
		this.secondaryIndex = -1;
		this.decodeHeader(buffer, (byte) -58);
	}

	/**
	 * Shifts later items down by one; removing the last item drops both arrays. Example: arraySize
	 * 4, index 1 copies two items down from index 2.
	 */
	final void removeArrayEntry(final int index) {
		try {
			--this.arraySize;
			if (this.arraySize == 0) {
				this.arrayLongs = null;
				this.arrayStrings = null;
			} else {
				if (this.arrayLongs != null) {
					ArrayCopier.arraycopy(this.arrayLongs, index + 1, this.arrayLongs, index, this.arraySize - index);
				}
				if (this.arrayStrings != null) {
					ArrayCopier.arraycopy(this.arrayStrings, index + 1, this.arrayStrings, index, this.arraySize - index);
				}
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10372) + ')');
		}
	}

	public final Long getLongProperty(final int key, final int dummy) {
		try {
			if (this.nodes == null) {
				return null;
			} else {
				final CacheNode node = this.nodes.find(key);
				if (node != null && node instanceof LongNode) {
					return new Long(((LongNode) node).value);
				} else {
					return null;
				}
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22256) + ')');
		}
	}

	/**
	 * Returns index when the field changed and -1 when it already held the value, using the same
	 * masks as setBitsProperty.
	 */
	final int setBitsInPlace(final int index, final int value, final int lowBit, final int highBit, final int dummy) {
		try {
			final int upperMask = 31 == highBit ? -1 : (1 << highBit + 1) - 1;
			final int fieldMask = (1 << lowBit) - 1 ^ upperMask;
			final int shiftedValue = value << lowBit & fieldMask;
			final int current = this.intValues[index];
			if (shiftedValue == (current & fieldMask)) {
				return -1;
			} else {
				this.intValues[index] = (~fieldMask & current | shiftedValue);
				return index;
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10560) + ')');
		}
	}

	final void removeEntry(final int index, final byte dummy) {
		try {
			if (index < 0 || index >= this.size) {
				throw new RuntimeException("");
			} else {
				--this.size;
				this.sortedIndices = null;
				// The last removal drops all per-entry arrays, so the next append reallocates
				// them.
				if (this.size == 0) {
					this.longValues = null;
					this.stringValues = null;
					this.entryFlags = null;
					this.intValues = null;
					this.extraInts = null;
					this.topIndex = -1;
					this.secondaryIndex = -1;
				} else {
					ArrayCopier.arraycopy(this.entryFlags, index + 1, this.entryFlags, index, this.size - index);
					ArrayCopier.arraycopy(this.intValues, index + 1, this.intValues, index, this.size - index);
					ArrayCopier.arraycopy(this.extraInts, 1 + index, this.extraInts, index, this.size - index);
					if (this.longValues != null) {
						ArrayCopier.arraycopy(this.longValues, 1 + index, this.longValues, index, this.size - index);
					}
					if (this.stringValues != null) {
						ArrayCopier.arraycopy(this.stringValues, 1 + index, this.stringValues, index, this.size - index);
					}
					// Removing the top or secondary entry needs a full rescan to pick a
					// replacement.
					if (index == this.topIndex || this.secondaryIndex == index) {
						this.recomputeIndices();
					} else {
						// Otherwise indices above the removed entry shift down with it.
						if (index < this.topIndex) {
							--this.topIndex;
						}
						if (index < this.secondaryIndex) {
							--this.secondaryIndex;
						}
					}
				}
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10385) + ')');
		}
	}

	/**
	 * Returns index when the flag changed, else -1. TOP and MAX cannot be set, and the top entry's
	 * flag is kept unless a secondary entry with flag at least MID exists.
	 */
	final int setEntryFlag(final int index, final byte flagValue, final byte dummy) {
		try {
			if (TOP == flagValue || flagValue == MAX) {
				return -1;
			} else if (index == this.topIndex && (-1 == this.secondaryIndex || this.entryFlags[this.secondaryIndex] < MID)) {
				return -1;
			} else if (flagValue == this.entryFlags[index]) {
				return -1;
			} else {
				this.entryFlags[index] = flagValue;
				this.recomputeIndices();
				return index;
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10528) + ')');
		}
	}

	/**
	 * Sets the reload flag, then sends a report through ClientHandler; the VM is not read.
	 */
	static final void opSetRedraw(final ScriptVm vm, final int dummy) {
		try {
			Client2.reloadRequested = true;
			ClientHandler.sendReport((byte) 12);
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20162) + ')');
		}
	}

	/**
	 * Walks the first counter entries of indexBuffer, each an index into Client2.players, and
	 * updates the map region of each non-null one.
	 */
	static final void refreshActors(final int dummy) {
		try {
			final int count = ConnectionBuffers.counter;
			final int[] npcIndices = ConnectionBuffers.indexBuffer;
			for (int i = 0; i < count; ++i) {
				final Npc npc = Client2.players[npcIndices[i]];
				if (npc != null) {
					ActorUtil.updateMapRegion(npc, false, -1941477240);
				}
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12291) + ')');
		}
	}

	static final void opPopAndCall(final ScriptVm vm, final int dummy) {
		try {
			// Pops one int. The boolean passed is whether the current frame is environment.
			final int value = vm.intStack[--vm.intSp];
			InterpreterOps.sendLoadRequest(ObjectDefinition3.environment == vm.frame, value, (byte) 1);
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22373) + ')');
		}
	}

}
