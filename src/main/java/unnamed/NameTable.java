/*
 * Runs one script on a ScriptVm until it finishes or the step budget runs out, handing each block
 * to EntryTable.dispatchOpcode. Every run clears the vm's stacks and frame depth first. The
 * cleanup call in the finally block runs on both normal and thrown exits.
 */
package unnamed;

/**
 * The client script run loop: steps a ScriptVm through a script's blocks within an instruction
 * budget; also holds the script string variables.
 */
public class NameTable {

	/** The script string variables, by id; no writer allocates it in the tree. */
	static String[] names;

	/** Set to -1 and true by ModelGroupDef.resetState; nothing reads either. */
	static long timestamp;
	static boolean pending;

	NameTable() {
		throw new Error();
	}

	/**
	 * Runs script on vm from its first block until it returns with no caller frame left, and gives
	 * vm back to the pool afterwards. Running more than budget blocks throws.
	 */
	static final void runScript(ParameterBlock script, int budget, ScriptVm vm, int unused) {
		try {
			// The vm is reused between runs, so all three stacks and the frame depth are reset;
			// otherwise values left by an earlier script would still be on them.
			vm.intSp = 0;
			vm.objectSp = 0;
			vm.longSp = 0;
			vm.frameDepth = 0;
			vm.currentScript = script;
			vm.blocks = script.types;
			vm.constantPool = script.intValues;
			// pc starts at -1 because the loop increments it before reading, so the first block
			// read is index 0.
			vm.pc = -1;
			int count = 0;
			for (;;) {
				// The count includes the closing block, so a budget of 0 throws on the very first
				// step.
				if (++count > budget) {
					throw new RuntimeException();
				}
				Block block = vm.blocks[++vm.pc];
				// A Block.L at frame depth 0 ends the run. At any other depth it is dispatched
				// like any other block.
				if (block == Block.L && vm.frameDepth == 0) {
					return;
				}
				// The byte operand of an instruction picks the component scope for the op (1: the
				// alternate scope); the scope ops read useAlternate and never their operand.
				vm.useAlternate = vm.constantPool[vm.pc] == 1;
				EntryTable.dispatchOpcode(block, vm, (byte) 1);
			}
		} finally {
			// Because this is in finally, it also runs when a block throws or when the budget
			// check throws.
			ScriptOps6.decrementStackPointer((byte) 83);
		}
	}
}
