/*
 * Decodes a definition from an opcode stream and then tells whether its conditions hold for a
 * ValueMapper. readAll reads one opcode byte at a time and passes each to readField until it reads
 * a 0 byte. applyDefaults then copies defaultName into name when the stream gave no name. The ids
 * in conditionRanges and tagIds are resolved through mapper.inverse, while those in
 * altConditionRanges and varIds go through mapper.forward. pairRanges are checked against an array
 * the caller supplies, and childIds through entries of ruleSet. Typed params from opcode 249 are
 * kept in paramTable and read back with getIntValue or getStringValue.
 */
package unnamed;

public class ObjectDefinition6 {

	public String defaultName;
	public String name;
	/**
	 * Each row is {id, lower value, upper value}. meetsMinimum compares against column 1 and
	 * meetsMaximum against column 2.
	 */
	int[][] conditionRanges;
	/**
	 * Same row layout as conditionRanges, but its ids are resolved with mapper.forward.
	 */
	int[][] altConditionRanges;
	public boolean hidden = false;
	public int threshold;
	/**
	 * Stays -1 unless opcode 17 appears.
	 */
	public int defaultIndex = -1;
	public int sizeHint;
	public int[] childIds;
	/**
	 * Each row is {index into the caller's pairIndices, minimum}; both are unsigned bytes, so each
	 * lies in 0..255.
	 */
	public int[][] pairRanges;
	/**
	 * Parallel to tagMins, tagMaxs and tagNames; opcode 18 fills all four with the same length.
	 */
	public int[] tagIds;
	int[] tagMins;
	int[] tagMaxs;
	public String[] tagNames;
	public int minWidth = 0;
	public int maxWidth = 0;
	SpriteArchive ruleSet;
	public int[] varIds;
	int[] varMins;
	int[] varMaxs;
	public String[] varNames;
	NodeHashTable2 paramTable;
	int[] exposes;
	
	final void readAll(PacketBuffer buffer, int dummy) {
		try {
			while (true) {
				int opcode = buffer.readUnsignedByte();
				// A 0 byte ends the record; any other byte is an opcode followed by its own
				// payload.
				if (opcode == 0) return;
				this.readField(buffer, opcode, -1109459912);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(-9656) + ')'));
		}
	}
	
	private final void readField(PacketBuffer buffer, int opcode, int dummy) {
		try {
			if (1 == opcode) this.defaultName = buffer.readStringMarked(681479919);
			else if (2 == opcode) this.name = buffer.readStringMarked(681479919);
			else if (opcode == 3) {
				int length = buffer.readUnsignedByte();
				this.conditionRanges = new int[length][3];
				for (int step = 0; step < length; ++step) {
					this.conditionRanges[step][0] = buffer.readUnsignedShort();
					this.conditionRanges[step][1] = buffer.readInt(34);
					this.conditionRanges[step][2] = buffer.readInt(72);
				}
			} else if (4 == opcode) {
				int length = buffer.readUnsignedByte();
				this.altConditionRanges = new int[length][3];
				for (int step = 0; step < length; ++step) {
					this.altConditionRanges[step][0] = buffer.readUnsignedShort();
					this.altConditionRanges[step][1] = buffer.readInt(-80);
					this.altConditionRanges[step][2] = buffer.readInt(-11);
				}
			} else if (opcode == 5) buffer.readUnsignedShort();
			else if (6 == opcode) this.minWidth = buffer.readUnsignedByte();
			else if (7 == opcode) this.maxWidth = buffer.readUnsignedByte();
			else if (8 == opcode) this.hidden = true;
			else if (9 == opcode) this.sizeHint = buffer.readUnsignedByte();
			else if (10 == opcode) {
				int length = buffer.readUnsignedByte();
				this.exposes = new int[length];
				for (int step = 0; step < length; step++) this.exposes[step] = buffer.readInt(87);
			} else if (12 == opcode) buffer.readInt(85);
			else if (opcode == 13) {
				int length = buffer.readUnsignedByte();
				this.childIds = new int[length];
				for (int step = 0; step < length; ++step) this.childIds[step] = buffer.readUnsignedShort();
			} else if (opcode == 14) {
				int length = buffer.readUnsignedByte();
				this.pairRanges = new int[length][2];
				for (int step = 0; step < length; ++step) {
					this.pairRanges[step][0] = buffer.readUnsignedByte();
					this.pairRanges[step][1] = buffer.readUnsignedByte();
				}
			} else if (15 == opcode) this.threshold = buffer.readUnsignedShort();
			else if (opcode == 17) this.defaultIndex = buffer.readSmartNullable(1235052657);
			else if (opcode == 18) {
				int length = buffer.readUnsignedByte();
				this.tagIds = new int[length];
				this.tagMins = new int[length];
				this.tagMaxs = new int[length];
				this.tagNames = new String[length];
				for (int step = 0; step < length; ++step) {
					this.tagIds[step] = buffer.readInt(8);
					this.tagMins[step] = buffer.readInt(-38);
					this.tagMaxs[step] = buffer.readInt(-23);
					this.tagNames[step] = buffer.readCString(-1449039258);
				}
			} else if (opcode == 19) {
				int length = buffer.readUnsignedByte();
				this.varIds = new int[length];
				this.varMins = new int[length];
				this.varMaxs = new int[length];
				this.varNames = new String[length];
				for (int step = 0; step < length; step++) {
					this.varIds[step] = buffer.readInt(111);
					this.varMins[step] = buffer.readInt(-1);
					this.varMaxs[step] = buffer.readInt(-36);
					this.varNames[step] = buffer.readCString(166034178);
				}
			} else if (opcode == 249) {
				int length = buffer.readUnsignedByte();
				// The table is created only once, sized by nextPowerOfTwo(length), so 5 entries
				// give 8. A later 249 block adds into the existing table.
				if (paramTable == null) {
					int maxParams = BufferPool.nextPowerOfTwo(length, (byte) 16);
					paramTable = new NodeHashTable2(maxParams);
				}
				for (int step = 0; step < length; step++) {
					// Each param is a type byte, where 1 means string and any other value means
					// int, then a key read with readMedium, then the value.
					boolean isString = buffer.readUnsignedByte() == 1;
					int paramKey = buffer.readMedium((byte) -5);
					CacheNode node;
					if (isString) node = new ConstantValue(buffer.readCString(-1573991402));
					else node = new IntNode(buffer.readInt(-24));
					paramTable.put(node, paramKey);
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(-9650) + ')'));
		}
	}
	
	final void applyDefaults(int dummy) {
		try {
			// Fills name only when opcode 2 did not set it; run before readAll, this would copy a
			// null defaultName.
			if (this.name == null) this.name = this.defaultName;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(-9662) + ')'));
		}
	}
	
	/**
	 * Returns true as soon as any row's current value reaches column 1, trying conditionRanges
	 * before altConditionRanges. It returns false when neither array is set or no row passes.
	 * Example: row {7, 10, 20} with inverse(7) = 15 passes here but fails meetsMaximum, since 15 <
	 * 20.
	 */
	public final boolean meetsMinimum(ValueMapper mapper, int dummy) {
		try {
			if (this.conditionRanges != null) {
				for (int index = 0; index < this.conditionRanges.length; ++index) {
					int currentValue = mapper.inverse(this.conditionRanges[index][0], (byte) 19);
					if (currentValue >= this.conditionRanges[index][1]) return true;
				}
			}
			if (this.altConditionRanges != null) {
				for (int index = 0; index < this.altConditionRanges.length; ++index) {
					int currentValue = mapper.forward(this.altConditionRanges[index][0], (byte) 36);
					if (currentValue >= this.altConditionRanges[index][1]) return true;
				}
				return false;
			}
			return false;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(15922) + ')'));
		}
	}
	
	/**
	 * Same scan as meetsMinimum, but each value is compared against column 2.
	 */
	public final boolean meetsMaximum(ValueMapper mapper, int dummy) {
		try {
			if (this.conditionRanges != null) {
				for (int index = 0; index < this.conditionRanges.length; index++) {
					int currentValue = mapper.inverse(this.conditionRanges[index][0], (byte) 99);
					if (currentValue >= this.conditionRanges[index][2]) return true;
				}
			}
			if (this.altConditionRanges != null) {
				for (int index = 0; index < this.altConditionRanges.length; ++index) {
					int currentValue = mapper.forward(this.altConditionRanges[index][0], (byte) 110);
					if (currentValue >= this.altConditionRanges[index][2]) return true;
				}
				return false;
			}
			return false;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(8189) + ')'));
		}
	}
	
	/**
	 * Checks in a fixed order and stops at the first failure: the matching count of ruleSet
	 * against threshold, each pairRanges minimum, each child's meetsMaximum, then tag and var
	 * values within their inclusive bounds. ruleSet is used without a null check, so it must be
	 * set, and a pairRanges index beyond pairIndices throws.
	 */
	public final boolean matchesAllConditions(ValueMapper mapper, int[] pairIndices, byte dummy) {
		try {
			if (this.ruleSet.countMatching(mapper, -2006575627) < this.threshold) return false;
			if (this.pairRanges != null) {
				for (int index = 0; index < this.pairRanges.length; ++index) {
					if (pairIndices[this.pairRanges[index][0]] < this.pairRanges[index][1]) return false;
				}
			}
			if (this.childIds != null) {
				for (int index = 0; index < this.childIds.length; ++index) {
					if (!this.ruleSet.getEntry(this.childIds[index], 245040087).meetsMaximum(mapper, -1717639697)) return false;
				}
			}
			if (this.tagIds != null) {
				for (int index = 0; index < this.tagIds.length; ++index) {
					int currentValue = mapper.inverse(this.tagIds[index], (byte) 22);
					if (currentValue < this.tagMins[index] || currentValue > this.tagMaxs[index]) return false;
				}
			}
			if (this.varIds != null) {
				for (int index = 0; index < this.varIds.length; index++) {
					int currentValue = mapper.forward(this.varIds[index], (byte) 25);
					if (currentValue < this.varMins[index] || currentValue > this.varMaxs[index]) return false;
				}
				return true;
			}
			return true;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(8990) + ')'));
		}
	}
	
	public final boolean matchesVariable(ValueMapper mapper, int index, int dummy) {
		try {
			// Checks one var row. No vars, or an index outside the array, returns false rather
			// than throwing; the pair, child and tag forms below follow the same rule.
			if (this.varIds == null || index < 0 || index >= this.varIds.length) return false;
			int currentValue = mapper.forward(this.varIds[index], (byte) 61);
			if (currentValue < this.varMins[index] || currentValue > this.varMaxs[index]) return false;
			return true;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(16368) + ')'));
		}
	}
	
	public final boolean matchesPair(int[] pairIndices, int index, byte dummy) {
		try {
			if (this.pairRanges == null || index < 0 || index >= this.pairRanges.length) return false;
			if (pairIndices[this.pairRanges[index][0]] >= this.pairRanges[index][1]) return true;
			return false;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(20726) + ')'));
		}
	}
	
	public final boolean matchesChild(ValueMapper mapper, int index, int dummy) {
		try {
			if (this.childIds == null || index < 0 || index >= this.childIds.length) return false;
			if (this.ruleSet.getEntry(this.childIds[index], 245040087).meetsMaximum(mapper, -1717639697)) return true;
			return false;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(20247) + ')'));
		}
	}
	
	public final boolean matchesTag(ValueMapper mapper, int index, int dummy) {
		try {
			if (this.tagIds == null || index < 0 || index >= this.tagIds.length) return false;
			int currentValue = mapper.inverse(this.tagIds[index], (byte) 126);
			if (currentValue < this.tagMins[index] || currentValue > this.tagMaxs[index]) return false;
			return true;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(14185) + ')'));
		}
	}
	
	ObjectDefinition6() {}
	
	/**
	 * If the key holds a string param, the cast throws ClassCastException and the catch wraps it.
	 * A missing table or key returns defaultValue.
	 */
	public final int getIntValue(int key, int defaultValue, byte dummy) {
		try {
			if (this.paramTable == null) {
				return defaultValue;
			} else {
				IntNode node = (IntNode) this.paramTable.find(key);
				if (node == null) return defaultValue;
				return node.value;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(13516) + ')'));
		}
	}
	
	public final boolean meetsThreshold(ValueMapper mapper, int dummy) {
		try {
			if (this.ruleSet.countMatching(mapper, -1427823636) >= this.threshold) return true;
			return false;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(8177) + ')'));
		}
	}
	
	public final String getStringValue(int key, String defaultValue, int dummy) {
		try {
			if (this.paramTable == null) {
				return defaultValue;
			} else {
				// The cast mirrors getIntValue, so an int param under this key throws rather than
				// returning defaultValue.
				ConstantValue node = (ConstantValue) this.paramTable.find(key);
				if (node == null) return defaultValue;
				return (String) node.value;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(13522) + ')'));
		}
	}
	
	static final void loadConstant(ScriptVm interpreterInterface, byte dummy) {
		try {
			// Replaces the top int, a slot number, with that local's value, so the stack height is
			// unchanged.
			int slot = interpreterInterface.intStack[--interpreterInterface.intSp];
			interpreterInterface.intStack[interpreterInterface.intSp++] = interpreterInterface.localsTable.slots[slot];
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(17944) + ')'));
		}
	}
	
	public static final void setPendingCount(int count, int dummy) {
		try {
			EngineUtil.pendingCountA = count;
			// The cache is cleared on every call, even when count has not changed.
			ObjectDefinition5.modelCache.clear();
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(1571) + ')'));
		}
	}
}
