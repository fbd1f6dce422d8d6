/*
 * Holds public opcode numbers as non-final static ints whose initial values match their names. It
 * also holds two script-VM handlers, each of which pushes one int onto vm.intStack and advances
 * intSp.
 */
package unnamed;

public class Opcodes {

	public static int opcodeThree = 3;
	public static int opcodeZero = 0;
	public static int opcodeTwentyFour = 24;
	public static int opcodeFive = 5;
	public static int opcodeSeventeen = 17;
	public static int opcodeTwo = 2;
	public static int opcodeTwenty = 20;
	public static int opcodeOne = 1;
	public static int opcodeNineteen = 19;
	public static int opcodeEighteen = 18;
	public static int opcodeFour = 4;
	public static int opcodeSeven = 7;
	public static int opcodeSix = 6;
	public static int opcodeTwentyFive = 25;
	public static int opcodeNine = 9;
	public static int opcodeFortyFive = 45;
	public static int opcodeFortyOne = 41;
	public static int opcodeFortyTwo = 42;
	public static int opcodeFortyFour = 44;
	public static int opcodeNinetyNine = 99;
	public static int opcodeNinetyEight = 98;
	static int objectId;

	/**
	 * Throwing here keeps the holder from ever being instantiated.
	 */
	Opcodes() {
		throw new Error();
	}

	static final void pushByteConstant(ScriptVm vm, int dummy1) {
		try {
			vm.intStack[vm.intSp++] = ByteConstants.value;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(22001) + ')'));
		}
	}

	static final void pushOwnerValue(ScriptVm vm, int dummy1) {
		try {
			// If IntState.owner2 or its current field is null, the NullPointerException is wrapped
			// and rethrown like any other runtime failure.
			vm.intStack[vm.intSp++] = IntState.owner2.current
					.value(-2143935557);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(12680) + ')'));
		}
	}

}
