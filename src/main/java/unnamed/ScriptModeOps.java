/*
 * Static helpers for the script VM and client; the VM ops pop one int each, and releaseSprite
 * removes an actor's cached model from the sound mixer before unlinking its state node.
 */
package unnamed;

public abstract class ScriptModeOps extends CacheNode {

	public static ResourceCache3 dispatcher;

	ScriptModeOps() {
	}

	static final void opSetMode(final ScriptVm vm, final int dummy) {
		try {
			final int mode = vm.intStack[--vm.intSp];
			// Only modes 1 and 2 start a session; other values are popped and ignored.
			if (mode >= 1 && mode <= 2) {
				ClientUtil.startSession(mode, -1, -1, false, 2079536098);
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7172) + ')');
		}
	}

	public static final void releaseSprite(final Npc npc, final byte dummy) {
		try {
			final ActorState state = (ActorState) ActorState.cache.find(npc.index);
			if (state != null) {
				// The model is removed from the mixer, then nulled, before the state node itself
				// is unlinked.
				if (state.model != null) {
					ColorTables.soundMixer.removeChild(state.model);
					state.model = null;
				}
				state.unlink(-1460969981);
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12445) + ')');
		}
	}

	static final void opCloseWidget(final ScriptVm vm, final int dummy) {
		try {
			// Pops the id of the interface group that the actor shows; -1 shows none.
			vm.script.requestGroup(vm.intStack[--vm.intSp], 449530626);
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21529) + ')');
		}
	}

	/**
	 * Clears the enabled flag, then marks all regions dirty.
	 */
	static final void resetGameState(final int dummy) {
		try {
			ScriptUtil2.flagEnabled = false;
			ScriptOpcodes5.markAllRegionsDirty(287742148);
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8808) + ')');
		}
	}

}
