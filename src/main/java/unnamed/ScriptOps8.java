/*
 * Script VM handlers that read the VM's stacks or its current scope: runCallback stores a stack
 * value into a slot of the active scope, invokeStackOp pops a packed int used as both component id
 * and slot selector, and pushIntAsString moves an int onto the object stack as text.
 */
package unnamed;

public class ScriptOps8 extends CacheNode {

	static DefinitionCache handlers;
	public NodeRing2 scratch = new NodeRing2();
	static MidiSynthesizer cache;

	ScriptOps8() {
	}

	static final void runCallback(ScriptVm vm, int arg) {
		try {
			// The active scope is alternateScope when useAlternate is set and defaultScope
			// otherwise.
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			ScriptOpcodes9.setSlotFromStack(scope.entry, scope.owner, vm, (byte) -5);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19335) + ')');
		}
	}

	static final void invokeStackOp(ScriptVm vm, int arg) {
		try {
			int index = vm.intStack[--vm.intSp];
			// The upper 16 bits of the popped value choose the ModelCache6 slot: 0x00030005 uses
			// sharedSlots[3]. A negative value gives a negative index and throws.
			EntryTable.popValue(ScriptOps6.lookupComponent(index, (byte) -113), ModelCache6.sharedSlots[index >> 16], vm, 131231409);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22855) + ')');
		}
	}

	static final void pushIntAsString(ScriptVm vm, int arg) {
		try {
			int index = vm.intStack[--vm.intSp];
			// Popping 42 pushes "42": intSp drops by one and objectSp rises by one.
			vm.objectStack[vm.objectSp++] = Integer.toString(index);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19846) + ')');
		}
	}
}
