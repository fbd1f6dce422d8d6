/*
 * A one-unit buffer with a 257-entry lookup table, plus a script opcode that does integer division
 * on the VM stack.
 */
package unnamed;

public class IntMathOpcodes extends AbstractBuffer {

	static int MODE_C = 3;
	static int MODE_B = 1;
	static int MODE_A = 0;
	int[] lookupTable;
	static int MODE_E = 4;
	static int MODE_F = 5;
	static int MODE_G = 6;
	static int MODE_D = 2;

	public IntMathOpcodes() {
		super(1, false);
		this.lookupTable = new int[257];
	}

	static final void executeDivide(ScriptVm vm, int dummy) {
		try {
			// The dividend lies below the divisor on the stack. The quotient truncates toward
			// zero, so -7 / 2 pushes -3.
			vm.intSp -= 2;
			int dividend = vm.intStack[vm.intSp];
			int divisor = vm.intStack[vm.intSp + 1];
			// division by zero pushes 0
			if(divisor == 0) {
				vm.intStack[vm.intSp++] = 0;
				return;
			}

			vm.intStack[vm.intSp++] = dividend / divisor;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16674) + ')');
		}
	}

}
