/*
 * Defines shared FieldFormat constants, each pairing a type id with a bit width, and instance
 * methods that use that width to size, shift off and mask packed integer values. The static
 * helpers do not use these constants: a timed comment lookup, a model cache reset, a length
 * helper, a session restore, a height-map trace and a script option toggle. The helpers, like the
 * bit methods, rethrow any RuntimeException through ErrorHelper.wrapException with a tag string
 * from StringTable.
 */
package unnamed;

public class FieldFormat {

	public static FieldFormat FORMAT_1;

	static FieldFormat FORMAT_2;

	public static FieldFormat FORMAT_3;

	public static FieldFormat FORMAT_4;

	public static FieldFormat FORMAT_5;

	public static FieldFormat FORMAT_6;

	static FieldFormat FORMAT_7;

	public static FieldFormat FORMAT_8;

	public static FieldFormat FORMAT_9;

	public static FieldFormat FORMAT_10;

	public static FieldFormat FORMAT_11;

	public static FieldFormat FORMAT_12;

	public static FieldFormat FORMAT_13;

	public static FieldFormat FORMAT_14;

	public static FieldFormat FORMAT_15;

	public static FieldFormat FORMAT_16;

	static FieldFormat FORMAT_17;

	static FieldFormat FORMAT_18;

	public static FieldFormat FORMAT_19;

	static FieldFormat FORMAT_20;

	static FieldFormat FORMAT_21;

	static FieldFormat FORMAT_22;

	static FieldFormat FORMAT_23;

	public static FieldFormat FORMAT_24;

	public static FieldFormat FORMAT_25;

	public static FieldFormat FORMAT_26;

	static FieldFormat FORMAT_27;

	static FieldFormat FORMAT_28;

	public static FieldFormat FORMAT_29;

	public static FieldFormat FORMAT_30;

	public static FieldFormat FORMAT_31;

	public static FieldFormat FORMAT_32;

	public static FieldFormat FORMAT_33;

	public static FieldFormat FORMAT_34;

	public static FieldFormat FORMAT_35;

	public static FieldFormat FORMAT_36;

	static FieldFormat FORMAT_37;

	static FieldFormat FORMAT_38;

	static FieldFormat FORMAT_39;

	static FieldFormat FORMAT_40;

	static FieldFormat FORMAT_41;

	static FieldFormat FORMAT_42;

	static FieldFormat FORMAT_43;

	static FieldFormat FORMAT_44;

	static FieldFormat FORMAT_45;

	public static FieldFormat FORMAT_46;

	public static FieldFormat FORMAT_47;

	static FieldFormat FORMAT_48;

	static FieldFormat FORMAT_49;

	static FieldFormat FORMAT_50;

	static FieldFormat FORMAT_51;

	public static FieldFormat FORMAT_54;

	/**
	 * Identifier given at construction; each constant below uses the number in its name.
	 */
	public int typeId;

	/**
	 * Bit width of the packed field; 0 unless the two-argument constructor set it.
	 */
	int bits;

	public static String label;

	public static Handler handler;

	static FieldFormat FORMAT_53;

	static FieldFormat FORMAT_70;

	/**
	 * Created by its field initializer, which runs before the static block below.
	 */
	public static FieldFormat FORMAT_77 = new FieldFormat(77);

	static {
		// Only formats 6, 8, 9, 10, 12, 13 and 14 get a nonzero bit width; every other format
		// keeps 0.
		FORMAT_1 = new FieldFormat(1);
		FORMAT_2 = new FieldFormat(2);
		FORMAT_3 = new FieldFormat(3);
		FORMAT_4 = new FieldFormat(4);
		FORMAT_5 = new FieldFormat(5);
		FORMAT_6 = new FieldFormat(6, 8);
		FORMAT_7 = new FieldFormat(7);
		FORMAT_8 = new FieldFormat(8, 8);
		FORMAT_9 = new FieldFormat(9, 7);
		FORMAT_10 = new FieldFormat(10, 8);
		FORMAT_11 = new FieldFormat(11);
		FORMAT_12 = new FieldFormat(12, 7);
		FORMAT_13 = new FieldFormat(13, 8);
		FORMAT_14 = new FieldFormat(14, 10);
		FORMAT_15 = new FieldFormat(15);
		FORMAT_16 = new FieldFormat(16);
		FORMAT_17 = new FieldFormat(17);
		FORMAT_18 = new FieldFormat(18);
		FORMAT_19 = new FieldFormat(19);
		FORMAT_20 = new FieldFormat(20);
		FORMAT_21 = new FieldFormat(21);
		FORMAT_22 = new FieldFormat(22);
		FORMAT_23 = new FieldFormat(23);
		FORMAT_24 = new FieldFormat(24);
		FORMAT_25 = new FieldFormat(25);
		FORMAT_26 = new FieldFormat(26);
		FORMAT_27 = new FieldFormat(27);
		FORMAT_28 = new FieldFormat(28);
		FORMAT_29 = new FieldFormat(29);
		FORMAT_30 = new FieldFormat(30);
		FORMAT_31 = new FieldFormat(31);
		FORMAT_32 = new FieldFormat(32);
		FORMAT_33 = new FieldFormat(33);
		FORMAT_34 = new FieldFormat(34);
		FORMAT_35 = new FieldFormat(35);
		FORMAT_36 = new FieldFormat(36);
		FORMAT_37 = new FieldFormat(37);
		FORMAT_38 = new FieldFormat(38);
		FORMAT_39 = new FieldFormat(39);
		FORMAT_40 = new FieldFormat(40);
		FORMAT_41 = new FieldFormat(41);
		FORMAT_42 = new FieldFormat(42);
		FORMAT_43 = new FieldFormat(43);
		FORMAT_44 = new FieldFormat(44);
		FORMAT_45 = new FieldFormat(45);
		FORMAT_46 = new FieldFormat(46);
		FORMAT_47 = new FieldFormat(47);
		FORMAT_48 = new FieldFormat(48);
		FORMAT_49 = new FieldFormat(49);
		FORMAT_50 = new FieldFormat(50);
		FORMAT_51 = new FieldFormat(51);
		FORMAT_53 = new FieldFormat(53);
		FORMAT_54 = new FieldFormat(54);
		FORMAT_70 = new FieldFormat(70);
	}

	FieldFormat(int typeId) {
		this(typeId, 0);
	}

	FieldFormat(int typeId, int bits) {
		this.typeId = typeId;
		this.bits = bits;
	}

	/**
	 * Number of distinct values the field can hold: bits 8 gives 256, bits 0 gives 1.
	 */
	public final int rangeSize(short dummy) {
		try {
			return 1 << this.bits;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17067) + ')');
		}
	}

	/**
	 * The unsigned shift drops the low field: with bits 8, 0x1234 becomes 0x12, and a negative
	 * value comes out non-negative.
	 */
	public final int shiftValue(int value, int dummy) {
		try {
			return value >>> this.bits;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7031) + ')');
		}
	}

	/**
	 * Keeps only the low bits: with bits 8 the mask is 0xFF, so 0x1234 gives 0x34; with bits 0 the
	 * mask is 0 and the result is always 0.
	 */
	public final int maskValue(int value, int dummy) {
		try {
			return value & (1 << this.bits) - 1;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7025) + ')');
		}
	}

	/**
	 * Looks up the node for id, then its owner's tag, and returns the tag's comment only while the
	 * owner's current value lies between the tag's start and end times inclusive; any missing
	 * piece gives null.
	 */
	public static final String findComment(int id, byte dummy) {
		try {
			ScriptNode2 node = (ScriptNode2)LinkedQueue.table.find((long)id);
			if (node == null) {
				return null;
			} else {
				VorbisCommentDecoder tag = node.owner.findTag((byte)-78);
				if (tag == null) {
					return null;
				} else {
					double position = node.owner.getValue((short)4615);
					return tag.getStartTime((byte)8) <= position && tag.getEndTime(-327557193) >= position ? tag.getComment(-700699994) : null;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15875) + ')');
		}
	}

	static final void clearModelCache(byte dummy) {
		try {
			ModelLoader.modelCache.clear();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25214) + ')');
		}
	}

	/**
	 * Text length plus two; a null text raises a NullPointerException that is wrapped and
	 * rethrown.
	 */
	public static final int paddedLength(String text, byte dummy) {
		try {
			return text.length() + 2;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6644) + ')');
		}
	}

	/**
	 * Points the script state at the lobby connection, then, when a saved session blob exists,
	 * reloads the timestamp and the elapsed time from it as two 40-bit reads.
	 */
	static final void restoreSession(int dummy) {
		try {
			ScriptOpcodes5.zeroCounter = -1058684408;
			ScriptOpcodes5.activeScript = Client2.lobbyConnection;
			if (Client2.sessionBlob != null) {
				PacketBuffer buffer = new PacketBuffer(Client2.sessionBlob);
				ScriptOpcodes5.frameTimestamp = buffer.readLong40((short)19840);
				ScriptOpcodes5.elapsedTime = buffer.readLong40((short)15472);
			}

			// A negative timestamp, whether read from the blob or already in the field, sets
			// hovered slot 35 instead of starting a session.
			if (ScriptOpcodes5.frameTimestamp < 0L) {
				IntBounds.setHoveredSlot(35, 1176559477);
			} else {
				NodeIterator.startSession(false, true, "", "", ScriptOpcodes5.frameTimestamp);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6644) + ')');
		}
	}

	// steps along the segment and returns the fraction at which it first passes below the ground, or -1
	static final float traceDistance(float fromX, float fromY, float fromZ, float toX, float toY, float toZ, int depth, int dummy) {
		try {
			float dx = toX - fromX;
			float dy = toY - fromY;
			float dz = toZ - fromZ;
			float prevX = 0.0F;
			float prevY = 0.0F;
			float prevZ = 0.0F;
			CollisionGrid grid = Client2.world.getRenderer(-1611682495);
			// Samples the segment at steps 0, 0.1 and so on up to about 1.0, each point placed by
			// linear interpolation between the two ends.
			for (float step = 0.0F; step < 1.1F; step += 0.1F) {
				float x = dx * step + fromX;
				float y = fromY + step * dy;
				float z = step * dz + fromZ;
				// Shifting by 9 gives tiles 512 units wide; a sample in tile row or column 0, or
				// outside the scene, is skipped but still becomes the previous point.
				int tileX = (int)x >> 9;
				int tileZ = (int)z >> 9;
				if (tileX > 0 && tileZ > 0 && tileX < Client2.world.getSceneWidth(-1954958237) && tileZ < Client2.world.getSceneHeight(-1173220944)) {
					int level = Client2.localPlayer.plane;
					// Below level 3, value 2 in the level-1 collision flags at this tile makes the
					// trace sample the height map one level up.
					if (level < 3 && (Client2.world.getCollision(936952439).flags[1][tileX][tileZ] & 2) != 0) {
						++level;
					}
					if (grid.heightMaps[level].sampleHeight((int)x, (int)z, -1328298083) < y) {
						// With depth 2 or more, the last tenth is traced again at one lower depth
						// and its fraction is scaled into that tenth: a hit at step 0.5 whose
						// sub-trace returns 0.3 gives 0.4 + 0.03 = 0.43.
						if (depth >= 2) {
							return step - 0.1F + traceDistance(prevX, prevY, prevZ, x, y, z, depth - 1, 1869450178) * 0.1F;
						}
						return step;
					}
				}
				prevX = x;
				prevY = y;
				prevZ = z;
			}
			return -1.0F;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13243) + ')');
		}
	}

	static final void toggleSession(ScriptVm vm, int dummy) {
		try {
			// Pops one int; only exactly 1 passes 1, and any other value passes 0, before the
			// options are saved and the ready flag is cleared.
			IntState.owner2.process(IntState.owner2.slot, vm.intStack[--vm.intSp] == 1 ? 1 : 0, -1686668837);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16055) + ')');
		}
	}
}
