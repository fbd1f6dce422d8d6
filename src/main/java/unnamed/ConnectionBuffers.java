/*
 * Static holder of fixed 2048-entry work arrays and scalar modes, plus helpers. fillRandomKey
 * writes a 24-byte block read from the start of the shared data store into a packet buffer. The
 * three script handlers each pop one operand from the ScriptVm stacks and pass it on. Every method
 * rethrows runtime failures through ErrorHelper with a StringTable message. The constructor
 * throws, so the class only serves its static members.
 */
package unnamed;

import java.io.IOException;

public class ConnectionBuffers {

	static int counter = 0;
	static int index;
	static byte[] byteBuffer;
	static PacketBuffer[] packetBuffers;
	static int[] indexBuffer;
	static int[] flagBuffer;
	static int modeA;
	static int modeB;
	static ScriptOps10[] lookupBuffers;
	static int size;
	static int[] valueBuffer;
	static float x;
	static float y;
	static float z;

	static {
		byteBuffer = new byte[2048];
		packetBuffers = new PacketBuffer[2048];
		indexBuffer = new int[2048];
		flagBuffer = new int[2048];
		modeA = 1;
		modeB = 2;
		lookupBuffers = new ScriptOps10[2048];
		size = 0;
		valueBuffer = new int[2048];
	}

	ConnectionBuffers() {
		throw new Error();
	}

	/**
	 * Output length is fixed at 24 bytes whatever happens while reading, so the packet layout
	 * never changes.
	 */
	public static final void fillRandomKey(PacketBuffer buffer,
			byte dummy) {
		try {
			byte[] random = new byte[24];
			try {
				GameApplet.dataStore.seek(0L);
				GameApplet.dataStore.readFully(random,
						430767444);
				int i;
				// Stops at the first nonzero byte; i reaches 24 only when every byte read was
				// zero, and that case is handled as a failed read.
				for (i = 0; i < 24 && random[i] == 0; ++i) {}
				if (i >= 24) {
					throw new IOException();
				}
			} catch (Exception exception) {
				// The fallback fills all 24 bytes with -1, replacing anything partly read before
				// the failure.
				for (int i = 0; i < 24; ++i) {
					random[i] = (byte) -1;
				}
			}
			buffer.writeBytes(random, 0, 24, (short) -371);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-10137) + ')');
		}
	}

	static final void pushMapped(ScriptVm state, int unused) {
		try {
			// The popped value is used twice: whole, to look up the component, and shifted right
			// by 16 to index sharedSlots. For example 0x00030005 picks sharedSlots[3]. A negative
			// value gives a negative index, and the resulting exception is wrapped below.
			int depth = state.intStack[--state.intSp];
			ScriptOpcodes9.setSlotFromStack(
					ScriptOps6.lookupComponent(depth, (byte) -13),
					ModelCache6.sharedSlots[depth >> 16],
					state, (byte) -123);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(13550) + ')');
		}
	}

	static final void popAndApplyFilter(ScriptVm state, int unused) {
		try {
			int index = state.intStack[--state.intSp];
			TypeFilter.setHoverSlot(index, (byte) 0);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(8098) + ')');
		}
	}

	static final void printStringLocal(ScriptVm state, byte dummy) {
		try {
			// The top object must be a String or the cast throws; a null entry prints as "null".
			String message = (String) state.objectStack[--state.objectSp];
			System.out.println(message);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(20972) + ')');
		}
	}
}
