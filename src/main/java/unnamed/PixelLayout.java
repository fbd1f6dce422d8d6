/*
 * Holds three groups of four layout ints, plus shorts derived from them by the tile shift of a
 * CollisionGrid. The class also carries static handlers that the script VM calls to push values,
 * pop arguments, clear component slots and decode percent-encoded text. Each handler reads or
 * writes the stacks and stack pointers of ScriptVm directly.
 */
package unnamed;

public class PixelLayout {

	public static int FLAG_BIT2 = 1 << 2;
	public static int FLAG_BIT3 = 1 << 3;
	public static int FLAG_BIT4 = 1 << 4;
	public static int FLAG_BIT0 = 1 << 0;
	public static int FLAG_BIT1 = 1 << 1;
	byte xShift;
	byte yShift;
	short[] scratchShorts;
	int[] primaryValues;
	int[] secondaryValues;
	int[] tertiaryValues;
	short offsetX;
	short stepY;
	short stepX;
	short offsetY;
	short[] resultShorts;
	short[] cacheShorts;
	
	PixelLayout(CollisionGrid collisionGrid, int xShift, int yShift, int primaryX, int primaryY, int offsetX, int offsetY, int secondaryX, int secondaryY, int tileWidth, int tileHeight, int tertiaryX, int tertiaryY, int tertiaryWidth, int tertiaryHeight) {
		// xShift and yShift keep only their low 8 bits.
		this.xShift = (byte) xShift;
		this.yShift = (byte) yShift;
		this.primaryValues = new int[4];
		this.secondaryValues = new int[4];
		this.tertiaryValues = new int[4];
		this.primaryValues[0] = primaryX;
		this.primaryValues[1] = primaryY;
		this.primaryValues[2] = offsetX;
		this.primaryValues[3] = offsetY;
		this.secondaryValues[0] = secondaryX;
		this.secondaryValues[1] = secondaryY;
		this.secondaryValues[2] = tileWidth;
		this.secondaryValues[3] = tileHeight;
		this.tertiaryValues[0] = tertiaryX;
		this.tertiaryValues[1] = tertiaryY;
		this.tertiaryValues[2] = tertiaryWidth;
		this.tertiaryValues[3] = tertiaryHeight;
		// Each short is its argument shifted right by tileShift and cut to 16 bits; with tileShift
		// 7, a primaryX of 1024 gives offsetX 8. stepY comes from the offsetX argument and offsetY
		// from tertiaryWidth.
		this.offsetX = (short) (primaryX >> collisionGrid.tileShift);
		this.stepY = (short) (offsetX >> collisionGrid.tileShift);
		this.stepX = (short) (tertiaryX >> collisionGrid.tileShift);
		this.offsetY = (short) (tertiaryWidth >> collisionGrid.tileShift);
		this.scratchShorts = new short[4];
		this.resultShorts = new short[4];
		this.cacheShorts = new short[4];
	}
	
	static final void redrawComponent(ScriptVm interpreterInterface, byte dummy) {
		try {
			// The active lookup is chosen by useAlternate, and the same choice is made in the
			// other component handlers.
			ModelLookup lookup = interpreterInterface.useAlternate ? interpreterInterface.alternateScope : interpreterInterface.defaultScope;
			ComponentSetters.setStringField(lookup.entry, lookup.owner, interpreterInterface, 1592585834);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(18384) + ')'));
		}
	}

	static final void pushConstant(ScriptVm interpreterInterface, byte dummy) {
		try {
			// Pushes Client2.stateCode as one int, so the stack grows by one slot.
			interpreterInterface.intStack[interpreterInterface.intSp++] = Client2.stateCode;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(18092) + ')'));
		}
	}

	static final void invokeNamedMethod(ScriptVm interpreterInterface, byte dummy) {
		try {
			// Pops two strings at once. The deeper one becomes first, so callers push first before
			// second; a value that is not a String throws ClassCastException, which is wrapped.
			interpreterInterface.objectSp -= 2;
			String first = (String) interpreterInterface.objectStack[interpreterInterface.objectSp];
			String second = (String) interpreterInterface.objectStack[interpreterInterface.objectSp + 1];
			ScriptOps11.setSession(first, second, 2101690439);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(14729) + ')'));
		}
	}
	
	static final void pushBooleanFlag(ScriptVm interpreterInterface, int dummy) {
		try {
			// Pushes 1 when the owner's toggles report enabled, otherwise 0.
			interpreterInterface.intStack[interpreterInterface.intSp++] = IntState.owner2.toggles.isEnabled(-1938875884) ? 1 : 0;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(8067) + ')'));
		}
	}
	
	/**
	 * Decodes %XX pairs and turns '+' into a space. A '%' counts as an escape only when two more
	 * characters follow, so a trailing "%4" is kept as is. A non-hex digit after '%' emits '%' and
	 * moves on by one character, so "%zz" stays "%zz". A decoded byte of 0, or one that
	 * isPrintableChar rejects, is dropped, but its three characters are still consumed.
	 */
	public static final String urlDecode(String encoded, int dummy) {
		try {
			StringBuilder decoded = new StringBuilder();
			int length = encoded.length();
			for (int position = 0; position < length; position++) {
				char character = encoded.charAt(position);
				if ('%' == character && length > position + 2) {
					int highNibble = 0;
					char high = encoded.charAt(position + 1);
					if (high >= '0' && high <= '9') highNibble = high - 48;
					else if (high >= 'a' && high <= 'f') highNibble = ((high + 10) - 97);
					else if (high >= 'A' && high <= 'F') highNibble = ((high + 10) - 65);
					else {
						decoded.append('%');
						continue;
					}
					// Example: "%4a" gives 4 * 16 + 10 = 74, which goes to CharDecoder.decode if
					// it is printable.
					highNibble *= 16;
					char low = encoded.charAt(position + 2);
					int byteValue;
					if (low >= '0' && low <= '9') byteValue = highNibble + (low - 48);
					else if (low >= 'a' && low <= 'f') byteValue = (highNibble + (low + 10) - 97);
					else if (low >= 'A' && low <= 'F') byteValue = (highNibble + (low + 10) - 65);
					else {
						decoded.append('%');
						continue;
					}
					if (byteValue != 0 && ClampedInt.isPrintableChar((byte) byteValue, (short) 18002)) decoded.append(CharDecoder.decode((byte) byteValue, 2122534616));
					// Skips the two hex digits; the loop's own increment then moves past them.
					position += 2;
				} else if (character == '+') decoded.append(' ');
				else decoded.append(character);
			}
			return decoded.toString();
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(-8008) + ')'));
		}
	}
	
	static final void clearComponentSlot(ScriptVm interpreterInterface, int dummy) {
		try {
			ModelLookup lookup = interpreterInterface.useAlternate ? interpreterInterface.alternateScope : interpreterInterface.defaultScope;
			// A slot of -1 throws whichever scope is active, and the catch wraps the error.
			// Otherwise the child at that slot is set to null and the definition's region is
			// marked dirty.
			if (lookup.entry.slot == -1) {
				if (interpreterInterface.useAlternate) throw new RuntimeException("");
				throw new RuntimeException("");
			} else {
				ObjectDefinition5 definition = lookup.getCurrent(-2049654672);
				definition.children[lookup.entry.slot] = null;
				LocalizedText.markRegionDirty(definition, 575626440);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, (StringTable.instance.getString(12513) + ')'));
		}
	}
}
