/*
 * AbstractBuffer subclass whose static script op pops a component id, looks up the component and
 * the slot group, and passes both on.
 */
package unnamed;

public class PlaySoundOp extends AbstractBuffer {
	static boolean enabled;

	public PlaySoundOp() {
		super(0, true);
	}

	static final void playSoundOp(ScriptVm vm, int i) {
		try {
			int widgetId = vm.intStack[--vm.intSp];
			ObjectDefinition5 target = ScriptOps6.lookupComponent(widgetId, (byte) -15);
			// The high 16 bits select the group: 0x00050003 indexes sharedSlots[5].
			EntityGroup slots = ModelCache6.sharedSlots[widgetId >> 16];
			GameState.assignTypeFromStack(target, slots, vm, (byte) 31);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(22037) + ')');
		}
	}

	static {
		enabled = true;
	}
}
