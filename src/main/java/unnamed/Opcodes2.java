/*
 * Static script operations and a colour helper on a class that cannot be instantiated, since its
 * constructor throws. The script operations read component item counts and store values into the
 * frame's context array.
 */
package unnamed;

public class Opcodes2 {

	Opcodes2() {
		throw new Error();
	}

	/**
	 * Pushes itemCount only when itemId is not -1; otherwise it pushes 0.
	 */
	static final void pushValue(ScriptVm frame, int ignored) {
		try {
			ObjectDefinition5 component = ScriptOps6.lookupComponent(frame.intStack[--frame.intSp], (byte) -49);
			if (component.itemId != -1) {
				frame.intStack[frame.intSp++] = component.itemCount;
			} else {
				frame.intStack[frame.intSp++] = 0;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8509) + ')');
		}
	}

	/**
	 * The two top values are dropped together: the deeper one is the index and the top one the
	 * value, e.g. a stack ending 5, 9 sets values[5] to 9.
	 */
	static final void storeValue(ScriptVm frame, byte ignored) {
		try {
			frame.intSp -= 2;
			int index = frame.intStack[frame.intSp];
			int value = frame.intStack[1 + frame.intSp];
			frame.context.values[index] = value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19378) + ')');
		}
	}

	/**
	 * -1 returns 12345678. Otherwise bits 7 to 15 are kept, bits above 15 are dropped, and the low
	 * 7 bits are scaled by scale/128, e.g. color 300 with scale 64 has low bits 44, which become
	 * 22, giving 256 + 22 = 278.
	 */
	public static final int clampScale(int color, int scale, int ignored) {
		try {
			if (-1 == color) {
				return 12345678;
			} else {
				// scales the low 7 bits and keeps them within 2..126
				int low = (color & 127) * scale >> 7;
				if (low < 2) {
					low = 2;
				} else if (low > 126) {
					low = 126;
				}

				return (color & 65408) + low;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15346) + ')');
		}
	}

	public static final void sendCommand(int id, int ignored) {
		try {
			ScriptOps10.getCachedKey(22, id).updateExpiry(-926641552);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12991) + ')');
		}
	}

	/**
	 * 63 covers bits 0 to 5, and 62 is the same without bit 0.
	 */
	static int MASK_NO_LOW_BIT = 62;
	static int FLAG_BIT_1 = 2;
	static int FLAG_BIT_4 = 16;
	static int FLAG_BIT_0 = 1;
	static int FLAG_BIT_3 = 8;
	static int MASK_ALL = 63;
}
