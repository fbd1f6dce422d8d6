/*
 * Opcode descriptors pairing a number with an argument count, plus static script handlers that pop
 * values from a ScriptVm's stacks or adjust shared ScriptUtil2 state. Each handler wraps any
 * runtime error with a labelled message.
 */
package unnamed;

public class ScriptOpcode {
	public static ScriptOpcode NOP_OP = new ScriptOpcode(0, 1);

	public int opcode;

	public int argumentCount;

	public static ScriptOpcode PUSH_OP = new ScriptOpcode(1, 1);

	public static ScriptOpcode JUMP_OP = new ScriptOpcode(2, 1);

	public static ScriptOpcode POP_OP = new ScriptOpcode(3, 2);

	public static ScriptOpcode DUP_OP = new ScriptOpcode(5, 3);

	static ScriptOpcode CALL_OP = new ScriptOpcode(6, 3);

	public static ScriptOpcode INVOKE_OP = new ScriptOpcode(7, 1);

	public static ScriptOpcode SWAP_OP = new ScriptOpcode(8, 1);

	public static ScriptOpcode LOAD_OP = new ScriptOpcode(9, 4);

	/**
	 * STORE_OP takes opcode 4 even though it is declared last; static fields are built in textual
	 * order, so it is created after LOAD_OP.
	 */
	static ScriptOpcode STORE_OP = new ScriptOpcode(4, 4);

	ScriptOpcode(int opcode, int argumentCount) {
		this.opcode = opcode;
		this.argumentCount = argumentCount;
	}

	static final void executeFill(ScriptVm vm, int dummy) {
        try {
            // Both values are popped at once, so intStack[intSp] is the deeper of the two and goes
            // to fillArray first.
            vm.intSp -= 2;
            DampedValue.fillArray(Client2.localPlayer, vm.intStack[vm.intSp], vm.intStack[vm.intSp + 1], -16_777_216);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(17017) + ')'));
        }
	}

	static final void executeStopSound(ScriptVm vm, byte dummy) {
        try {
            // One int is popped and passed to process along with the owner's active slot; options
            // are then saved and Client2.ready is cleared.
            IntState.owner2.process(IntState.owner2.activeSlot, vm.intStack[--vm.intSp], -2054835114);
            ScriptRuntime.saveOptions(656179282);
            Client2.ready = false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(10445) + ')'));
        }
	}

	static final void executeMove(ScriptVm vm, int dummy) {
        try {
            // useAlternate decides which of the VM's two scopes supplies the entry and owner.
            ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            TypeFilter.executeSetName(scope.entry, scope.owner, vm, (byte) -16);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(9998) + ')'));
        }
	}

	static final void parseArguments(String[] args, int dummy) {
        try {
            // With a single argument, it is appended to text and its length is added to sequence.
            // An empty array makes args[0] throw, and that error is wrapped like any other runtime
            // error.
            if (args.length > 1) {
                for (int index = 0; index < args.length; ++index) {
                    // a matching argument defers the remaining ones by a number of seconds (5 by default)
                    if (args[index].startsWith(StringTable.instance.getString(15732))) {
                        int seconds = 5;

                        try {
                            // The count is read from index 6 onward, and a missing or non-numeric
                            // suffix keeps the default. A suffix of 10 sets lastTimestamp 10,000
                            // ms past Clock.now.
                            seconds = Integer.parseInt(args[index].substring(6));
                        } catch (Exception e) {
                            ;
                        }

                        ResourceLoader2.logMessage((StringTable.instance.getString(15738) + seconds + StringTable.instance.getString(15751)), 357_563_950);
                        // The full array and the index after the match are stored before
                        // returning, so later arguments are not processed in this call.
                        ScriptUtil2.nameStack = args;
                        ScriptUtil2.cursor = index + 1;
                        BufferType.lastTimestamp = seconds * 1000 + Clock.now((byte) 1);
                        return;
                    }

                    // Each non-matching argument is stored in text, and finishSection runs before
                    // the next one.
                    ScriptUtil2.text = args[index];
                    SceneRenderer2.finishSection(false, 1496417723);
                }
            } else {
                ScriptUtil2.text = ScriptUtil2.text + args[0];
                ScriptUtil2.sequence += args[0].length();
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(15763) + ')'));
        }
	}

	static final void selectNthLine(int dummy) {
        try {
            // A stackTop of zero or less clears text. Otherwise the stackTop-th entry containing
            // the marker is chosen, so stackTop 2 picks the second matching entry. If fewer
            // entries match, text is left unchanged.
            if (ScriptUtil2.stackTop > 0) {
                int matchCount = 0;

                for (int index = 0; index < ScriptUtil2.stringStack.length; ++index) {
                    if (ScriptUtil2.stringStack[index].indexOf(StringTable.instance.getString(15769)) != -1) {
                        ++matchCount;
                        if (matchCount == ScriptUtil2.stackTop) {
                            // take the text that follows the '>' character
                            ScriptUtil2.text = ScriptUtil2.stringStack[index].substring(ScriptUtil2.stringStack[index].indexOf(62) + 2);
                            return;
                        }
                    }
                }
            } else {
                ScriptUtil2.text = "";
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(-8846) + ')'));
        }
	}
}
