/*
 * Abstract Runnable base carrying volatile start, stop and pending-mixer state. Its static
 * script-VM handlers pop values from the VM stacks and forward them to component, clear, sound and
 * widget helpers.
 */
package unnamed;

public abstract class WorkerThread implements Runnable {
	WorkerThread() {
		started = false;
		stopRequested = false;
	}

	/**
	 * The popped value both names the component and, through its top 16 bits, selects the
	 * sharedSlots entry: 0x00050003 uses slot 5.
	 */
	static final void pushOpResult(final ScriptVm vm, final int dummy) {
		try {
			int packed = vm.intStack[--vm.intSp];
			SincResampler.clampScrollPosition(ScriptOps6.lookupComponent(packed, (byte) -16), ModelCache6.sharedSlots[packed >> 16], vm, 1489338850);
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(12736) + ')');
		}
	}

	/**
	 * Picks alternateScope or defaultScope by useAlternate, then runs the clear op on that scope's
	 * entry and owner.
	 */
	static final void runVarOp(final ScriptVm vm, final int dummy) {
		try {
			ModelLookup lookup;
			if (vm.useAlternate) {
				lookup = vm.alternateScope;
			} else {
				lookup = vm.defaultScope;
			}
			ClearHelper.runClearOp(lookup.entry, lookup.owner, vm, -1329146498);
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10587) + ')');
		}
	}

	static final void runSoundOp(final ScriptVm vm, final int dummy) {
		try {
			ArrayOps.executeOp(ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -42), vm, 59297703);
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22672) + ')');
		}
	}

	/**
	 * Pushes the current lastBranchTarget without popping anything, so the stack needs room for
	 * one more int.
	 */
	static final void pushConstant(final ScriptVm vm, final byte dummy) {
		try {
			vm.intStack[vm.intSp++] = ScriptOpcodes5.lastBranchTarget;
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16033) + ')');
		}
	}

	static final void applyStringOp(final ObjectDefinition5 component, final EntityGroup group, final ScriptVm vm, final int dummy) {
		try {
			// A popped value that is not a String throws ClassCastException, which is wrapped like
			// any other runtime failure.
			String string = (String) vm.objectStack[--vm.objectSp];
			// The text is rewritten only for a non-null string that differs from it. The region is
			// marked dirty only if the rewrite returns a value.
			if (string != null && !string.equals(component.text)) {
				String rewritten = TextFixer.rewriteTag(component, component.id, string);
				if (rewritten != null) {
					component.text = rewritten;
					LocalizedText.markRegionDirty(component, 1811665074);
				}
			}
			// This packet is sent whenever the component has no script and the group is not
			// shared, even if the text did not change.
			if (((-1) == component.slot) && !group.isShared) {
				ScriptOps4.sendPacket(component.id, (byte) -31);
			}
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11398) + ')');
		}
	}

	public static final void refreshWidget(final int id, final int dummy) {
		try {
			// Renews the expiry of the entry ScriptOps10 returns for 11 and this id.
			ScriptOps10.getCachedKey(11, id).updateExpiry(-2016878849);
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16589) + ')');
		}
	}

	/**
	 * volatile covers the array reference and both flags, so other threads see new values of them
	 * without locking.
	 */
	volatile SoundMixer[] pending = new SoundMixer[2];
	volatile boolean started;
	volatile boolean stopRequested;
}
