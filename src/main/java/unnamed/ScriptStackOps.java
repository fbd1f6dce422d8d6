/*
 * Holder of a static script operation that cannot be instantiated; pushStateField pushes the
 * current context's id onto the VM int stack.
 */
package unnamed;

public class ScriptStackOps {

	ScriptStackOps() {
		throw new Error();
	}

	static GlyphFont cachedState;

	static final void pushStateField(ScriptVm vm, int dummy) {
		try {
			// Needs vm.context to be set.
			vm.intStack[vm.intSp++] = vm.context.id;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(19673) + ')');
		}
	}

}
