/*
 * Each Flags constant pairs a type code with a width, and the class also holds unrelated static
 * helpers. pushSessionName pushes the local player's display name onto a ScriptVm object stack,
 * and encodeCp1252 turns text into one byte per char. hasBinding searches ScriptState.primaryList
 * for entries tied to a component, and resetCursor resets counters in ChatCommand and GameState
 * before calling ClearHelper.clear. Each helper wraps any RuntimeException through ErrorHelper
 * with a string from StringTable.
 */
package unnamed;

public class Flags {

	public int width;
	static Flags UNSIGNED_SHORT = new Flags(5, 2);
	public static Flags FLOAT4;
	public static Flags FLOAT_MAT;
	public static Flags SHORT;
	public int code;
	public static Flags INT3;
	static Flags CHAR = new Flags(2, 1);
	public static Flags BYTE;
	static Flags INT4;
	static Flags INT_RGBA;

	Flags(int code, int width) {
		this.code = code;
		this.width = width;
	}

	/**
	 * An empty name is pushed when there is no local player or it has no name, so the object stack grows
	 * by one either way.
	 */
	static final void pushSessionName(ScriptVm vm, int ignored) {
		try {
			String name;
			// getDisplayName runs only when baseName is set; otherwise the empty string is used.
			if(Client2.localPlayer != null && Client2.localPlayer.baseName != null) {
				name = Client2.localPlayer.getDisplayName(false, (byte)-122);
			} else {
				name = "";
			}

			// Writes at objectSp and then advances it, so objectSp ends up naming the slot after
			// the pushed name; a full stack throws, and the catch below wraps the exception.
			vm.objectStack[vm.objectSp++] = name;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(10303) + ')');
		}
	}

	/**
	 * Produces exactly one byte per char, so the result length equals text.length(), and a
	 * surrogate pair yields two bytes.
	 */
	public static final byte[] encodeCp1252(CharSequence text, int ignored) {
		try {
			int length = text.length();
			byte[] bytes = new byte[length];

			for(int index = 0; index < length; ++index) {
				char c = text.charAt(index);
				// Chars 1..127 and 160..255 pass through as their own value; every other char,
				// including 0 and 128..159, goes through the list below. Example: char 233 is
				// stored as (byte)233, which is -23.
				if((c <= 0 || c >= 128) && (c < 160 || c > 255)) {
					// Each listed char maps to a fixed byte from -128 to -97, which is 128..159
					// read unsigned; for example, 8364 gives -128.
					if(8364 == c) {
						bytes[index] = -128;
					} else if(8218 == c) {
						bytes[index] = -126;
					} else if(402 == c) {
						bytes[index] = -125;
					} else if(c == 8222) {
						bytes[index] = -124;
					} else if(8230 == c) {
						bytes[index] = -123;
					} else if(8224 == c) {
						bytes[index] = -122;
					} else if(8225 == c) {
						bytes[index] = -121;
					} else if(710 == c) {
						bytes[index] = -120;
					} else if(8240 == c) {
						bytes[index] = -119;
					} else if(352 == c) {
						bytes[index] = -118;
					} else if(c == 8249) {
						bytes[index] = -117;
					} else if(338 == c) {
						bytes[index] = -116;
					} else if(c == 381) {
						bytes[index] = -114;
					} else if(8216 == c) {
						bytes[index] = -111;
					} else if(8217 == c) {
						bytes[index] = -110;
					} else if(c == 8220) {
						bytes[index] = -109;
					} else if(8221 == c) {
						bytes[index] = -108;
					} else if(c == 8226) {
						bytes[index] = -107;
					} else if(8211 == c) {
						bytes[index] = -106;
					} else if(8212 == c) {
						bytes[index] = -105;
					} else if(732 == c) {
						bytes[index] = -104;
					} else if(8482 == c) {
						bytes[index] = -103;
					} else if(353 == c) {
						bytes[index] = -102;
					} else if(c == 8250) {
						bytes[index] = -101;
					} else if(c == 339) {
						bytes[index] = -100;
					} else if(382 == c) {
						bytes[index] = -98;
					} else if(376 == c) {
						bytes[index] = -97;
					} else {
						// Chars with no mapping become 63, the ASCII question mark.
						bytes[index] = 63;
					}
				} else {
					bytes[index] = (byte)c;
				}
			}

			return bytes;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(1200) + ')');
		}
	}

	public static final boolean hasBinding(int packedId, int slot, byte ignored) {
		try {
			// Returns false without checking anything else when ScriptState.debugFlag is off.
			if(!ScriptState.debugFlag) {
				return false;
			} else {
				// Splits packedId into a group from the high 16 bits and a child from the low 16,
				// so 196613 gives group 3 and child 5.
				int group = packedId >> 16;
				int child = packedId & '\uffff';
				// A missing group or child answers false.
				if(ModelCache6.sharedSlots[group] != null && ModelCache6.sharedSlots[group].baseArray[child] != null) {
					ObjectDefinition5 component = ModelCache6.sharedSlots[group].baseArray[child];
					TextEntry entry;
					// With slot -1 and a component whose type is 0, any entry whose component
					// chain reaches this one counts. Otherwise, slot and packedId must match
					// exactly.
					if(slot == -1 && component.type == 0) {
						for(entry = (TextEntry)ScriptState.primaryList.peekFirst(1766612795); entry != null; entry = (TextEntry)ScriptState.primaryList.next(49146)) {
							// Both branches accept the same five action codes.
							if(58 == entry.action || 1007 == entry.action || entry.action == 25 || entry.action == 57 || 30 == entry.action) {
								// Starts from the component looked up by entry.height and follows
								// findMatching within each candidate's own group until it returns
								// null.
								for(ObjectDefinition5 candidate = ScriptOps6.lookupComponent(entry.height, (byte)-39); candidate != null; candidate = GameUtils2.findMatching(ModelCache6.sharedSlots[candidate.id >> 16], candidate, -1653818376)) {
									if(candidate.id == component.id) {
										return true;
									}
								}
							}
						}

						return false;
					} else {
						for(entry = (TextEntry)ScriptState.primaryList.peekFirst(1766612795); entry != null; entry = (TextEntry)ScriptState.primaryList.next(49146)) {
							// In this branch entry.index must equal slot and entry.height must
							// equal the component id.
							if(entry.index == slot && component.id == entry.height && (entry.action == 58 || entry.action == 1007 || entry.action == 25 || 57 == entry.action || entry.action == 30)) {
								return true;
							}
						}

						return false;
					}
				} else {
					return false;
				}
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19452) + ')');
		}
	}

	static final void resetCursor(int index, short ignored) {
		try {
			ChatCommand.totalCount = index;
			GameState.focusIndex = -1;
			GameState.activeMode = -1;
			ClearHelper.clear(65536);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-13433) + ')');
		}
	}

	static {
		// Across all nine constants, codes 0 to 8 each appear once and widths run from 1 to 4.
		FLOAT4 = new Flags(4, 2);
		FLOAT_MAT = new Flags(3, 4);
		BYTE = new Flags(1, 1);
		INT_RGBA = new Flags(0, 4);
		INT3 = new Flags(7, 3);
		INT4 = new Flags(8, 4);
		SHORT = new Flags(6, 2);
	}
}
