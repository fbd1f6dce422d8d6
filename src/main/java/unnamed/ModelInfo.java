/*
 * Immutable record of a source id, a target id and a stackable flag, all set by the constructor
 * and exposed through getters. It also has a script handler that pops a string, removes its first
 * seven characters when it starts with either of two prefixes from
 * BaseNetworkHandler.buildDebugString, and pushes 1 if Client.isAllowed accepts the rest,
 * otherwise 0.
 */
package unnamed;

public class ModelInfo {
	int sourceId;
	int targetId;
	static MidiSequence sharedCache;
	boolean stackable;

	ModelInfo(int sourceId, int targetId, boolean stackable) {
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.stackable = stackable;
	}

	public final int getTargetId(int unused) {
		try {
			return this.targetId;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2033) + ')');
		}

	}

	public final boolean isStackable(int unused) {
		try {
			return this.stackable;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2095) + ')');
		}

	}

	public final int getSourceId(int unused) {
		try {
			return this.sourceId;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2198) + ')');
		}

	}

	static final void pushIsUrl(ScriptVm vm, int unused) {
		try {
			String s = (String) vm.objectStack[--vm.objectSp];
			if (s.startsWith(BaseNetworkHandler.buildDebugString(0, -278777595)) || s.startsWith(BaseNetworkHandler.buildDebugString(1, -278777595))) {
				// Only strings matching one of the two prefixes are trimmed; any other string is
				// checked unchanged.
				s = s.substring(7);
			}

			vm.intStack[vm.intSp++] = Client.isAllowed(s, -1704738682) ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13423) + ')');
		}
	}
}
