/*
 * Static script-VM handlers that pop operands from a ScriptVm's int stack and push results onto
 * its int or object stack, plus a CRC-32 routine over a byte range and a reset of music and glyph
 * state. The stack handlers move intSp directly, so they rely on the caller having pushed the
 * right number of operands. Every method catches RuntimeException and rethrows it through
 * ErrorHelper.wrapException, with a message taken from StringTable and followed by ')'.
 */
package unnamed;

public class ScriptHandlers2 {
	static int limitJ = 20074;
	static int limitZ = 5030;
	static int limitExtra = 503;
	static long stampExtra = 64425238954L;
	static int limitI3 = 12010;
	static int limitC = 5033;
	static int limitB = 2018;
	static float ratioD = 1.1F;
	static int limitF = 10033;
	static int limitS = 1003;
	static int limitA = 101;
	static long stampE = 60129613779L;
	public static boolean enabledG = false;
	public static boolean enabledH = false;
	public static boolean enabledK = false;
	public static int counterL;

	/**
	 * Always throws, so the class is used only through its static members.
	 */
	ScriptHandlers2() {
		throw new Error();
	}

	static final void runCallOp(ScriptVm state, byte opaque) {
		try {
			// The high 16 bits of the popped id pick the shared slot; for example 0x00050003 >> 16
			// gives slot 5.
			int componentId = state.intStack[--state.intSp];
			VarpStore.setIntField(ScriptOps6.lookupComponent(componentId, (byte) -80), ModelCache6.sharedSlots[componentId >> 16], state, -2017048321);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16396) + ')');
		}
	}

	static final void compareAndPush(ScriptVm state, short opaque) {
		try {
			// Pops two ints: the deeper one is the owner id, and the top one is the definition id.
			// The string branch leaves the int stack two shorter, while the int branch pushes one
			// back, for a net change of one.
			state.intSp -= 2;
			int ownerId = state.intStack[state.intSp];
			int definitionId = state.intStack[1 + state.intSp];
			Definition definition = DateFormatter.stateStore.loadEntry(definitionId, 831421944);
			// Special-kind definitions give a string result on the object stack, passing the
			// definition's name; all others give an int, passing the definition's size.
			if (definition.isSpecialKind(1883696427)) {
				state.objectStack[state.objectSp++] = TileKey.keyCache.get(ownerId, -1801093114).getParamString(definitionId, definition.name, (byte) -38);
			} else {
				state.intStack[state.intSp++] = TileKey.keyCache.get(ownerId, -183647434).getParamInt(definitionId, definition.size, 1379930702);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22353) + ')');
		}
	}

	static final int crc32(byte[] data, int start, int end, int opaque) {
		try {
			// The checksum starts from all ones and is inverted at the end. An empty range (start
			// == end) therefore returns ~(-1) = 0.
			int crc = -1;
			for (int index = start; index < end; ++index) {
				// XOR-ing with the signed byte can set high bits, but the & 0xFF keeps the table
				// index in 0..255.
				crc = crc >>> 8 ^ PacketBuffer.crc32Table[(crc ^ data[index]) & 0xFF];
			}
			return ~crc;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12057) + ')');
		}
	}

	static final void resetCaches(int opaque) {
		try {
			// Only zeroes or nulls these shared fields and frees nothing else; callers that need
			// the values again must set them anew.
			TimeFormat.musicState = 0;
			ModelInfo.sharedCache = null;
			NetworkGlobals.glyphCache = null;
			TimeFormat.musicArchive = null;
			TimeFormat.pendingSynthesizer = null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14507) + ')');
		}
	}

	static final void pushActiveId(ScriptVm state, byte opaque) {
		try {
			// Pushes -1 when no entity is current, so the int stack always grows by exactly one.
			state.intStack[state.intSp++] = EntityLookup.current != null ? EntityLookup.current.id : -1;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21748) + ')');
		}
	}

	static final void pushClockValues(ScriptVm state, int opaque) {
		try {
			// Pushes three values in order, leaving the flag on top. Both times are divided by
			// 60000 and truncated toward zero; for example, 150000 gives 2.
			state.intStack[state.intSp++] = (int) (BaseNetworkHandler.lastTime / 60000L);
			// This is negative whenever lastTime is below the current clock plus IntNode.sequence.
			state.intStack[state.intSp++] = (int) ((BaseNetworkHandler.lastTime - Clock.now((byte) 1) - IntNode.sequence) / 60000L);
			state.intStack[state.intSp++] = ClientCommands.secondaryFlag ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13789) + ')');
		}
	}
}
