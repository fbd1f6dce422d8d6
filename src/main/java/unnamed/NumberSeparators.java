/*
 * Static holders for strings read from StringTable when the class loads, plus script operations
 * that push onto a ScriptVm integer stack, a locale-aware case-insensitive string comparison and a
 * lookup of TileType by id. Each method wraps any RuntimeException with a string from the same
 * table before rethrowing it. The class cannot be instantiated, because its constructor throws.
 */
package unnamed;

public class NumberSeparators {
	static String stringValue3;
	public static String stringValueZ;
	static String stringValueC;
	static String stringValueB;
	static String stringValueD;
	static String stringValueF;
	static String stringValueJ = StringTable.instance.getString(25382);
	static String stringValueS;
	static {
		stringValueD = StringTable.instance.getString(37);
		stringValue3 = StringTable.instance.getString(20620);
		stringValueB = StringTable.instance.getString(20623);
		stringValueC = StringTable.instance.getString(25387);
		stringValueF = StringTable.instance.getString(25390);
		stringValueZ = StringTable.instance.getString(14124);
		stringValueS = StringTable.instance.getString(25400);
	}

	NumberSeparators() {
		throw new Error();
	}

	/**
	 * Reads the next operand from the running script and pushes it, growing the stack by one.
	 */
	static final void pushByte(ScriptVm scriptState, short i) {
		try {
			scriptState.intStack[scriptState.intSp++] = scriptState.script
					.readOperand((byte) 51);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(
					runtimeexception, StringTable.instance.getString(6789) + ')');
		}
	}

	/**
	 * Orders two strings in up to three passes. The first compares folded, locale-mapped
	 * characters ignoring case. The second compares raw characters ignoring case, from the end
	 * when the locale is CharInfo.reversed. The third runs only when the lengths are equal and
	 * compares raw characters exactly. Each mismatch returns the difference of the two
	 * toLightLevel values.
	 */
	public static final int compareIgnoreCase(CharSequence left, CharSequence right,
			CharInfo locale, int dummy) {
		try {
			int length = left.length();
			int rightLength = right.length();
			int j = 0;
			int k = 0;
			// pending second halves of folded characters, 0 when none
			char leftPending = '\0';
			char rightPending = '\0';

			// Subtracting a non-zero pending char pulls the index below the length, so the loop
			// and the bounds checks continue until the second half of a folded character has been
			// used.
			while (j - leftPending < length || k - rightPending < rightLength) {
				// The string that runs out first sorts first: the result is -1 when the left one
				// does and 1 when the right one does.
				if (j - leftPending >= length)
					return -1;
				if (k - rightPending >= rightLength)
					return 1;
				char firstChar;
				if (leftPending != 0) {
					firstChar = leftPending;
					leftPending = '\0';
				} else
					firstChar = left.charAt(j++);
				char secondChar;
				if (rightPending != 0) {
					secondChar = rightPending;
					rightPending = '\0';
				} else
					secondChar = right.charAt(k++);
				// Stores any second half for the next iteration before the current character is
				// mapped through the locale.
				leftPending = IndexEntry.foldLatinChar(firstChar,
						(byte) 59);
				rightPending = IndexEntry.foldLatinChar(secondChar, (byte) 39);
				firstChar = LocModel.mapChar(firstChar, locale, (byte) 93);
				secondChar = LocModel.mapChar(secondChar, locale,
						(byte) 61);
				// Characters count as equal if they match directly, in upper case or in lower
				// case.
				if (secondChar != firstChar
						&& Character.toUpperCase(firstChar) != Character
								.toUpperCase(secondChar)) {
					firstChar = Character.toLowerCase(firstChar);
					secondChar = Character.toLowerCase(secondChar);
					if (secondChar != firstChar)
						return (TileType
								.toLightLevel(firstChar,
										locale, 82862076)
								- TileType
										.toLightLevel(secondChar,
												locale,
												-2040847947));
				}
			}

			// Reached only when the folded sequences match; compares raw characters over the
			// shorter length.
			int min = Math.min(length, rightLength);
			for (int i = 0; i < min; i++) {
				int leftIndex;
				int rightIndex;
				if (CharInfo.reversed == locale) {
					leftIndex = length - 1 - i;
					rightIndex = rightLength - 1 - i;
				} else
					rightIndex = leftIndex = i;
				char leftChar = left.charAt(leftIndex);
				char rightChar = right.charAt(rightIndex);
				if (leftChar != rightChar
						&& Character.toUpperCase(leftChar) != Character
								.toUpperCase(rightChar)) {
					leftChar = Character.toLowerCase(leftChar);
					rightChar = Character.toLowerCase(rightChar);
					if (rightChar != leftChar)
						return TileType.toLightLevel(leftChar,
								locale, -1920723606)
								- (TileType
										.toLightLevel(
												rightChar,
												locale,
												-495715201));
				}
			}

			// A length difference that reaches this point means folding made the strings match;
			// the longer string then sorts after.
			int lengthDiff = length - rightLength;
			if (lengthDiff != 0)
				return lengthDiff;
			// Case breaks the final tie: the first exact raw difference decides.
			for (int i = 0; i < min; i++) {
				char leftChar = left.charAt(i);
				char rightChar = right.charAt(i);
				if (rightChar != leftChar)
					return (TileType.toLightLevel(leftChar,
							locale, -129620717)
							- (TileType.toLightLevel(
									rightChar, locale,
									-153765629)));
			}

			return 0;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(
					runtimeexception, (StringTable.instance.getString(10085) + ')'));
		}
	}

	/**
	 * Linear scan that returns the first mode with a matching id, or null when none matches.
	 */
	public static final TileType findByCode(int code, int dummy) {
		try {
			TileType[] modes = (GameUtils
					.getModes(1246199085));
			for (int index = 0; index < modes.length; index++) {
				if (code == modes[index].id)
					return modes[index];
			}
			return null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(
					runtimeexception, StringTable.instance.getString(6764) + ')');
		}
	}

	static final void pushBooleanFlag(ScriptVm scriptState,
			int i) {
		try {
			// Pops a definition id and pushes 1 or 0 for its flag, so the stack depth is
			// unchanged.
			int id = scriptState.intStack[--scriptState.intSp];
			scriptState.intStack[scriptState.intSp++] = (RenderHost.platform
					.getDefinition(id).flag ? 1 : 0);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(
					runtimeexception, StringTable.instance.getString(13367) + ')');
		}
	}
}
