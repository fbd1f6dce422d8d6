package unnamed;

public class ScriptRuntime {
	static SoundMixer context;
	static int defaultCount = 48;
	static NodeRing2 scratch;
	static boolean dirty;
	static int counter;
	static int[] markerXs;
	static int lastIndex;
	static int[] markerLocIds;
	static int frameCount;
	public static int pendingMode;
	static int[] markerYs;
	static boolean paused;
	static boolean ready;
	public static int activeId;
	static boolean skipping = false;
	/**
	 * Static holder; constructing it always throws.
	 */
	ScriptRuntime() {
		throw new Error();
	}
	static {
		ScriptRuntime.lastIndex = -1;
		ScriptRuntime.counter = 0;
		ScriptRuntime.markerXs = new int[1003];
		ScriptRuntime.markerYs = new int[1004];
		ScriptRuntime.markerLocIds = new int[1005];
		ScriptRuntime.paused = false;
		ScriptRuntime.scratch = new NodeRing2();
		ScriptRuntime.activeId = -1;
		ScriptRuntime.pendingMode = -1;
		ScriptRuntime.ready = true;
		ScriptRuntime.dirty = false;
		ScriptRuntime.frameCount = 0;
	}
	public static final void saveOptions(int i) {
		try {
			// Writes the serialized options to their file in the cache directory. Failures while
			// opening, serializing or writing are swallowed.
			Socket2 socket = null;
			try {
				socket = Connector.openCacheFile("", Client2.storage.path, true,
						-1804643872);
				PacketBuffer packet = IntState.owner2
						.serialize(-804179286);
				// Sends only bytes 0 up to position, the filled part of the buffer.
				socket.write(packet.buffer, 0, packet.position, -1257925796);
			} catch (Exception exception) {
				/* empty */
			}
			// Closing has its own try, so a failed send still reaches close and a close failure is
			// also swallowed. The socket stays null if openCacheFile threw.
			try {
				if (null != socket)
					socket.close(1091393691);
			} catch (Exception exception) {
				/* empty */
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(1737) + ')');
		}
	}
	static final void restoreState(ScriptVm scriptvm, byte i) {
		try {
			// Pops one int, and only 1 passes 1 to transition; any other value passes 0. The steps
			// run in order: transition, send, flag refresh, then ready is cleared.
			IntState.owner2.process(IntState.owner2.current,
					scriptvm.intStack[--scriptvm.intSp] == 1 ? 1 : 0, -223155318);
			saveOptions(656179282);
			TypeFilter.refreshFlags(1660250591);
			Client2.ready = false;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(14141) + ')');
		}
	}
	static final int sizeFor(OptionType optiontype, int i) {
		try {
			// Null falls back to the default 12, and only index 3 yields 20.
			if (optiontype == null)
				return 12;
			switch (optiontype.index) {
				case 3:
					return 20;
				default:
					return 12;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(9758) + ')');
		}
	}
	static final void opStartsWithTest(ScriptVm script, int stateWord) {
		try {
			String string = (String) script.objectStack[--script.objectSp];
			// Either debug prefix cuts a fixed 7 characters, whichever prefix matched.
			if (string
					.startsWith(BaseNetworkHandler.buildDebugString(0,
							-278777595))
					|| string.startsWith(BaseNetworkHandler
							.buildDebugString(1, -278777595)))
				string = string.substring(7);
			// Pushes 1 on a match, 0 otherwise.
			script.intStack[script.intSp++] = StringMatcher.matches(string,
					-1912416826) ? 1 : 0;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception,
					StringTable.instance.getString(22178) + ')');
		}
	}
}
