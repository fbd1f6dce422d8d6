/*
 * Holds fixed opcode numbers, a shared handler table and three static routines. runScript loads a
 * script by the id in a definition's first argument, spreads the remaining arguments into a new VM
 * frame's int, string and long locals, and runs it. pushTopIndex pushes a matching entry's id.
 * processPendingIo steps music volume fades using TimeFormat.musicState. Errors are wrapped
 * through ErrorHelper like the other instruction handlers.
 */
package unnamed;

public class OpcodeTable2 {

	/**
	 * Each field holds the number in its name; the fields are mutable statics.
	 */
	public static int opcode6 = 6;
	public static int opcode26 = 26;
	public static int opcode1 = 1;
	public static int opcode14 = 14;
	public static int opcode24 = 24;
	public static int opcode8 = 8;
	public static int opcode9 = 9;
	public static int opcode22 = 22;
	public static int opcode16 = 16;
	public static int opcode10 = 10;
	public static int opcode15 = 15;
	public static int opcode2 = 2;
	public static int opcode3 = 3;
	public static int opcode4 = 4;
	public static int opcode25 = 25;
	public static int opcode27 = 27;
	public static int opcode23 = 23;
	public static int opcode21 = 21;
	public static int opcode29 = 29;
	public static int opcode7 = 7;
	public static int opcode13 = 13;
	public static int opcode17 = 17;
	public static int opcode5 = 5;
	public static int opcode11 = 11;
	public static int opcode28 = 28;
	public static int opcode20 = 20;
	public static ClearHelper handlerTable;

	OpcodeTable2() {
		// Always throws, so the class is used only through its statics.
		throw new Error();
	}

	final static void runScript(Definition2 definition, int context, short dummy) {
		try {
			Object[] arguments = definition.extra;
			// arguments[0] must be an Integer script id; when no script loads, the method returns
			// without running anything.
			ParameterBlock script = ScriptOp2
					.loadScript(((Integer) arguments[0]).intValue(), (byte) 1);

			if (null == script) {
				return;
			}

			ScriptVm frame = OpCode.obtainFrame(974537460);
			// Int locals are sized by maxStack, string locals by maxLocals and long locals by
			// codeLength.
			frame.intLocals = new int[script.maxStack];
			int intIndex = 0;
			frame.objectLocals = new String[script.maxLocals];
			int stringIndex = 0;
			frame.longLocals = new long[script.codeLength];
			int longIndex = 0;

			// From index 1, each argument goes into the next free slot of the array for its type;
			// other types are skipped, and more values of one type than the array holds throw,
			// which the catch wraps.
			for (int index = 1; index < arguments.length; index++) {
				if (arguments[index] instanceof Integer) {
					int value = ((Integer) arguments[index]).intValue();

					// sentinel values are replaced by properties of the definition
					if (-2147483647 == value) {
						value = definition.sizeX;
					}

					if (value == -2147483646) {
						value = definition.sizeY;
					}

					if (value == -2147483645) {
						// A missing model or texture gives -1 in place of its id or slot.
						value = null == definition.model ? -1 : definition.model.id;
					}

					if (-2147483644 == value) {
						value = definition.sizeZ;
					}

					if (-2147483643 == value) {
						value = null == definition.model ? -1 : definition.model.slot;
					}

					if (-2147483642 == value) {
						value = null == definition.texture ? -1
								: definition.texture.id;
					}

					if (value == -2147483641) {
						value = null == definition.texture ? -1
								: definition.texture.slot;
					}

					if (-2147483640 == value) {
						value = definition.priority;
					}

					if (-2147483639 == value) {
						value = definition.flags;
					}

					frame.intLocals[intIndex++] = value;
				} else if (arguments[index] instanceof String) {
					String text = (String) arguments[index];

					// A string equal to string-table entry 6686 is replaced with the definition's
					// name.
					if (text.equals(StringTable.instance.getString(6686))) {
						text = definition.name;
					}

					frame.objectLocals[stringIndex++] = text;
				} else if (arguments[index] instanceof Long) {
					long longValue = ((Long) arguments[index]).longValue();
					frame.longLocals[longIndex++] = longValue;
				}
			}

			// The definition's slot is exposed through pendingCount only while the script runs.
			frame.pendingCount = definition.slot;
			NameTable.runScript(script, context, frame, 546888884);
			frame.pendingCount = 0;
		} catch (RuntimeException exception) {
			throw ErrorHelper
					.wrapException(exception, StringTable.instance.getString(6699) + ')');
		}
	}

	static final void pushTopIndex(ScriptVm vm, int dummy) {
		try {
			// Pushes the id of the entry GameUtils2 matches in the chosen scope, or -1 when it
			// finds none.
			ModelLookup lookup = vm.useAlternate ? vm.alternateScope
					: vm.defaultScope;
			ObjectDefinition5 entry = lookup.entry;
			ObjectDefinition5 match = GameUtils2.findMatching(
					lookup.owner, entry, -1926129754);
			vm.intStack[vm.intSp++] = null == match ? -1
					: match.id;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19343)
					+ ')');
		}
	}

	/**
	 * musicState 1 lowers the level each call; musicState 3 raises it toward musicVolume.
	 */
	public final static void processPendingIo(int dummy) {
		try {
			try {
				// Fade-out step. For example, level 100 with decreaseStep 30 goes 70, 40, 10, then
				// clamps to 0; the next call sees 0 and resets.
				if (1 == TimeFormat.musicState) {
					int level = TimeFormat.musicSynthesizer
							.getMasterVolume((byte) -56);

					if (level <= 0
							|| !TimeFormat.musicSynthesizer
									.hasRemainingEvents(747355627)) {
						TimeFormat.musicSynthesizer
								.reset((byte) -38);
						TimeFormat.musicSynthesizer
								.flushAll((byte) 81);

						if (TimeFormat.musicArchive != null) {
							// Moves to state 2 when musicArchive exists, otherwise to idle.
							TimeFormat.musicState = 2;
						} else {
							TimeFormat.musicState = 0;
						}

						// Both caches are dropped when a fade-out finishes.
						ModelInfo.sharedCache = null;
						NetworkGlobals.glyphCache = null;
					} else {
						int lowered = level - ResourceEntry.decreaseStep;
						if (lowered < 0) {
							lowered = 0;
						}

						TimeFormat.musicSynthesizer.setMasterVolume(lowered,
								2100644467);
						return;
					}
				}

				// Fade-in step. For example, level 200, step 64 and musicVolume 256 clamp to 256;
				// the next call sees the target reached and returns to state 0.
				if (3 == TimeFormat.musicState) {
					int level = TimeFormat.musicSynthesizer.getMasterVolume((byte) -5);

					if (level >= TimeFormat.musicVolume
							|| !TimeFormat.musicSynthesizer
									.hasRemainingEvents(1822181710)) {
						DisplayMode.sharedValue = 0;
						TimeFormat.musicState = 0;
						return;
					}

					int raised = level + DisplayMode.sharedValue;
					if (raised > TimeFormat.musicVolume) {
						raised = TimeFormat.musicVolume;
					}

					TimeFormat.musicSynthesizer.setMasterVolume(raised,
							1707423851);
				}
			} catch (Exception exception) {
				// Any failure resets the synthesizer and the caches, and musicState is left
				// unchanged.
				exception.printStackTrace();
				TimeFormat.musicSynthesizer.reset((byte) 3);
				ScriptHandlers2.resetCaches(-1137434141);
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-8551) + ')');
		}
	}
}
