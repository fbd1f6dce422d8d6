/*
 * Static handlers for script opcodes, plus two shared instances holding 0 and 1. Each handler pops
 * its arguments from a ScriptVm's int or object stack, calls into other engine classes, and may
 * push a result. Arguments are read in the order they were pushed: the stack pointer drops first,
 * then the entries are read upward from it. Any RuntimeException is rethrown wrapped with a label
 * from StringTable.
 */
package unnamed;

public class MarkerState {

	public static MarkerState zeroState = new MarkerState(0);

	static MarkerState defaultState = new MarkerState(1);

	int value;

	static CachedModel handlerRef;

	public static boolean[] flags;

	MarkerState(int value) {
		this.value = value;
	}

	static final void runMatchPair(ScriptVm script, short dummy) {
		try {
			// Three ints are popped in one step, so idx is the deepest of the three and expected
			// is the top.
			script.intSp -= 3;
			int idx = script.intStack[script.intSp];
			int slotId = script.intStack[script.intSp + 1];
			int expected = script.intStack[script.intSp + 2];
			if (slotId == -1) {
				throw new RuntimeException();
			}

			// The stored entry must have the same type as idx, or the opcode fails rather than
			// pushing a result.
			Point entry = SettingDefaults.store.find(slotId, 1528209569);
			if (entry.type != idx) {
				throw new RuntimeException();
			}

			// The 1/0 result goes where idx was, so the stack ends two entries lower than before
			// the call.
			script.intStack[script.intSp++] = entry.matches(Integer.valueOf(expected), (byte) 94) ? 1 : 0;
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(8573) + ')');
		}
	}

	static final void runIsLetter(ScriptVm script, short dummy) {
		try {
			// The cast to char keeps only the low 16 bits of the popped value before the letter
			// test; the result is pushed as 1 or 0, so the depth is unchanged.
			int ch = script.intStack[--script.intSp];
			script.intStack[script.intSp++] = RenderWorld.isAsciiLetter((char) ch, -401787251) ? 1 : 0;
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(22052) + ')');
		}
	}

	static final void runCallUtility(ScriptVm script, int dummy) {
		try {
			script.objectSp -= 3;
			// Three strings come off the object stack and one int comes off the int stack. Only an
			// int of 1 passes true; any other value passes false.
			ScriptOpcodes7.sendFormattedMessage((String) script.objectStack[script.objectSp], (String) script.objectStack[1 + script.objectSp], (String) script.objectStack[script.objectSp + 2], script.intStack[--script.intSp] == 1, true, (byte) -43);
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(15999) + ')');
		}
	}

	static final void runPushIdentity(ScriptVm script, byte dummy) {
		try {
			// Nothing is popped, so the int stack grows by one.
			script.intStack[script.intSp++] = ThreadState.getCurrentMode((byte) 79).getId(694163818);
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(10181) + ')');
		}
	}

	static final boolean matchesName(String name, int pos, byte dummy) {
		try {
			// The check is delegated to ObjectRenderer with a fixed pattern taken from StringTable
			// entry 460.
			return ObjectRenderer.matches(name, pos, StringTable.instance.getString(460), -2106380529);
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(629) + ')');
		}
	}

	static final void resetEngineState(ScriptVm script, int dummy) {
		try {
			TextureLoader.reset(-174138334);
			Client2.world.resetView(1331773815);
			ScriptRuntime.saveOptions(656179282);
			// The ready flag is cleared only after the texture, view and option steps have all
			// returned without throwing.
			Client2.ready = false;
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(22333) + ')');
		}
	}

}
