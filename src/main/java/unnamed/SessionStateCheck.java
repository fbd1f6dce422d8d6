/*
 * Reports whether a session is loaded, based on whether `ScriptHelpers3.cacheBuffer` is set. Also
 * forwards a script opcode, using the VM's active scope, to `TileRenderer2.execute`.
 */
package unnamed;

public class SessionStateCheck {

	static int checkLevel = 3;
	public static int clanMemberCount;

	SessionStateCheck() {
			throw new Error();
		}

	static final boolean isSessionLoaded(int dummy) {
		try {
			return ScriptHelpers3.cacheBuffer != null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8003) + ')');
		}
	}

	static final void runSessionOpcode(ScriptVm vm, int dummy) {
		try {
			ModelLookup frame;
			if (vm.useAlternate) {
				frame = vm.alternateScope;
			} else {
				frame = vm.defaultScope;
			}

			TileRenderer2.execute(frame.entry, frame.owner, vm, (byte) 0);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14025) + ')');
		}
	}
}
