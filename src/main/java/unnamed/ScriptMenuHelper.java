/*
 * Reads an operand from the constant pool at pc without advancing pc, pops one int and passes both
 * to the cache's setBits.
 */
package unnamed;

public class ScriptMenuHelper extends MenuHelper {
	static int OP_A = 2;
	static int OP_B = 0;
	static final void executeSetOp(ScriptVm vm, byte dummy) {
		try {
			int operand = vm.constantPool[vm.pc];
			ScriptComponent.cache.setBits(operand, vm.intStack[--vm.intSp], 2039921944);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13196) + ')');
		}
	}
}
