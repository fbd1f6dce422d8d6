/*
 * Holds an int state owned by a ScriptContext. Subclasses supply readValue for the default state,
 * computeMode to classify a request and applyState to store it, and refresh applies a request
 * unless the mode is 3. Static script ops also live here: radix parsing, allowed-char checks,
 * comparing log entries on the int stack, and resets of game, skin and widget state. Each method
 * wraps any RuntimeException through ErrorHelper before rethrowing.
 */
package unnamed;

public abstract class ScriptOperand {

	public static final void notifyWidgets(byte unused) {
		try {
			for (int index = 0; index < AudioConfig.count; index++) {
				SceneNode node = AudioConfig.entries[index];
				// Only the first AudioConfig.count entries are scanned, and only those with
				// moveType 3 are cleared.
				if (node.moveType == 3) {
					ModelLoader3.clearActiveTarget(node, (short) 22686);
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-11536) + ')');
		}
	}

	final void refresh(final int requested, final int unused) {
		try {
			// XXX If the computed mode is not 3, apply the requested state
			if (computeMode(requested, 1352882135) != 3) {
				applyState(requested, -1655060812);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2360) + ')');
		}
	}

	abstract void applyState(int arg0, int arg1);

	/**
	 * ready is cleared only after all three steps, so it stays true if any of them throws.
	 */
	static final void initGameState(final ScriptVm vm, final int unused) {
		try {
			NodeTable.resetNodes(327778485);
			Client2.world.resetView(382492199);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(12420) + ')');
		}
	}

	static final int parseRadix(final CharSequence text, final int radix, final boolean allowPlus, final int unused) {
		try {
			if (radix >= 2 && radix <= 36) { // XXX Radix within [2,36]
				boolean isNegative = false;
				boolean hasDigits = false;
				int result = 0;
				for (int length = text.length(), index = 0; index < length; index++) {
					int c = text.charAt(index);
					// A sign is accepted only as the first char: 45 is '-', and 43 is '+' only
					// when allowPlus is set. A sign anywhere else fails the digit check.
					if (index == 0) {
						if (45 == c) {
							isNegative = true;
							continue;
						}
						if (43 == c && allowPlus) {
							continue;
						}
					}
					// Letters of either case map to 10–35, so 'f' and 'F' are both 15.
					if (c >= 48 && c <= 57) {
						c -= 48;
					} else if (c >= 65 && c <= 90) {
						c -= 55;
					} else if (c >= 97 && c <= 122) {
						c -= 87;
					} else {
						throw new NumberFormatException();
					}
					if (c >= radix) {
						throw new NumberFormatException();
					}
					// Digits are negated for negative input so the total builds downward. With
					// radix 16, "-7f" gives -7, then -7*16 - 15 = -127, and Integer.MIN_VALUE
					// stays reachable.
					if (isNegative) {
						c = -c;
					}
					hasDigits = true;
					int accumulated = result * radix + c;
					// Rejects the step when dividing back by radix does not return the previous
					// result, which is how a wrapped product shows.
					if (accumulated / radix != result) {
						throw new NumberFormatException();
					}
					result = accumulated;
				}
				// An empty string or a lone sign has no digits and throws.
				if (!hasDigits) {
					throw new NumberFormatException();
				} else {
					return result;
				}
			} else {
				throw new IllegalArgumentException("" + radix);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(5299) + ')');
		}
	}

	static final void opEquals(final ScriptVm vm, final int unused) {
		try {
			// Uses the second-from-top int as the entry id and the top int as the compare
			// argument. It writes 1 or 0 over the former, then pops one.
			vm.intStack[vm.intSp - 2] = BufferedStreamReader.sharedLog.getEntry(vm.intStack[vm.intSp - 2], 245040087) //
					.compare(ScriptComponent.cache, vm.intStack[vm.intSp - 1], -1119994003) ? 1 : 0;
			vm.intSp -= 1;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14179) + ')');
		}
	}

	static final boolean isValidChar(final char character, final int unused) {
		try {
			if (Character.isISOControl(character)) {
				return false;
			} else if (CharClassifier.isAlphanumeric(character, (short) 160)) {
				return true;
			} else {
				char[] charTable = CharTable.validChars;
				int index = 0;
				// Characters that are neither control nor alphanumeric are accepted only if a
				// linear scan finds them in validChars or extraChars.
				while (index < charTable.length) {
					char c = charTable[index];
					if (c == character) {
						return true;
					}
					index++;
				}
				charTable = CharTable.extraChars;
				index = 0;
				while (index < charTable.length) {
					char c = charTable[index];
					if (c == character) {
						return true;
					}
					index++;
				}
				return false;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9746) + ')');
		}
	}

	static final void runSubroutine(final ScriptVm vm, final short unused) {
		try {
			SkinTable.reset((byte) -40);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8075) + ')');
		}
	}

	public static final void loadAnimation(final int id, final int unused) {
		try {
			ScriptOps10.getCachedKey(4, id).updateExpiry(-926993583);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10790) + ')');
		}
	}

	abstract int readValue(int unused);

	ScriptOperand(final ScriptContext owner) {
		this.owner = owner;
		// readValue is an abstract call made from the constructor, so a subclass's version runs
		// before that subclass's own field initializers.
		state = readValue(-1613011239);
	}

	ScriptOperand(final int state, final ScriptContext owner) {
		this.state = state;
		this.owner = owner;
	}

	abstract int computeMode(int state, int arg);

	protected ScriptContext owner;
	protected static int MODE_PAUSED = 2;
	protected static int MODE_RUNNING = 1;
	public static int MODE_FINISHED = 3;
	protected int state;
	static SpriteRenderer[] sprites;
}
