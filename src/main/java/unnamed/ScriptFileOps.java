/*
 * Picks the VM's active scope (alternate or default) and passes its `entry` and `owner` to
 * `ResourceCache3.runStringAssign`.
 */
package unnamed;

public class ScriptFileOps {

	ScriptFileOps() {
			throw new Error();
		}

	static final void executeFileOpcode(ScriptVm vm, byte dummy) {
		try {
			ModelLookup frame;
			if (vm.useAlternate) {
				frame = vm.alternateScope;
			} else {
				frame = vm.defaultScope;
			}

			ResourceCache3.runStringAssign(frame.entry, frame.owner, vm, -166663467);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18836) + ')');
		}
	}
}
