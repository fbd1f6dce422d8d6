/*
 * Static helpers that mostly act as script-VM instructions. Each one pops operands from or pushes
 * results onto the VM's int and object stacks, and reads shared lookup tables such as
 * BufferedStreamReader.sharedLog. Other helpers set up the global renderer slot arrays, build an
 * RSA-encrypted handshake packet, or install two shared caches. Every method catches
 * RuntimeException and rethrows it through ErrorHelper.wrapException with a string-table message,
 * so callers only ever see the wrapped form.
 */
package unnamed;

public class InstructionHandlers extends BlendSource {

	int[] outputs;
	int[] inputs;

	/**
	 * The two counts are ignored, and the arrays are stored by reference.
	 */
	InstructionHandlers(int inputCount, int outputCount, int[] inputValues, int[] outputValues) {
		this.inputs = inputValues;
		this.outputs = outputValues;
	}

	static final void transformTopOperand(ScriptVm vm, byte dummy) {
		try {
			// Replaces the top int in place, so intSp does not change: the top value selects a log
			// entry, and that entry's numericValue overwrites it.
			vm.intStack[vm.intSp - 1] = BufferedStreamReader.sharedLog
					.getEntry(
							vm.intStack[vm.intSp - 1],
							245040087).numericValue;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(16725) + ')');
		}
	}

	final static void initSlots(SpriteRenderer[] renderers, int dummy) {
		try {
			CachedModel.slotCount = renderers.length;
			// Both arrays get ten spare slots beyond the renderer count. For example, 5 renderers
			// give arrays of 15: indexes 0–4 take the renderers' heights and 5–14 take 12.
			ScriptState.blockArray = new SpriteRenderer[CachedModel.slotCount + 10];
			ModeSetting.lookupTable = new int[CachedModel.slotCount + 10];
			System.arraycopy(renderers, 0, ScriptState.blockArray, 0,
					CachedModel.slotCount);
			int index;

			for (index = 0; index < CachedModel.slotCount; index++) {
				ModeSetting.lookupTable[index] = ScriptState.blockArray[index].getHeight();
			}

			// spare slots get a default height
			for (index = CachedModel.slotCount; index < ScriptState.blockArray.length; index++) {
				ModeSetting.lookupTable[index] = 12;
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(1583) + ')');
		}
	}

	static final void dispatchQuery(ScriptVm vm, int dummy) {
		try {
			// useAlternate decides which scope's entry and owner are handed to the runner.
			ModelLookup lookup = vm.useAlternate ? vm.alternateScope
					: vm.defaultScope;
			ScriptRunner4.execute(lookup.entry, lookup.owner, vm, 805534141);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19155)
					+ ')');
		}
	}

	static final PacketBuffer buildInitPacket(int dummy) {
		try {
			PacketBuffer packet = PoolNode.createHandshake(-68618923);
			// Writes a zero long, the name text, the elapsed time and the login seed in that
			// order, then encrypts the buffer with the ScriptOps6 modulus and exponent.
			packet.writeLong64(0L);
			packet.writeCString(ScriptOpcodes5.nameText, 2126310592);
			packet.writeLong64(ScriptOpcodes5.elapsedTime);
			packet.writeLong64(Client2.loginSeed);
			packet.encryptRsa(ScriptOps6.hexModulus,
					ScriptOps6.publicExponent, 1411965819);
			return packet;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-10131) + ')');
		}
	}

	static final void pushObject(ScriptVm vm, int dummy) {
		try {
			// Pops one int and pushes the matching log entry's name; the pop happens before the
			// lookup, so intSp drops by one and objectSp rises by one.
			vm.objectStack[vm.objectSp++] = BufferedStreamReader.sharedLog
					.getEntry(
							vm.intStack[--vm.intSp],
							245040087).name;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(14384) + ')');
		}
	}

	/**
	 * Any index at or above SessionStateCheck.clanMemberCount, or a null Client2.entryList, yields an empty string.
	 */
	static final void pushMenuText(ScriptVm vm, int dummy) {
		try {
			// A negative index passes both checks, so reading commandHandlers throws and the catch
			// wraps the error.
			int index = vm.intStack[--vm.intSp];
			if ((null != Client2.entryList)
					&& index < SessionStateCheck.clanMemberCount) {
				vm.objectStack[vm.objectSp++] = TileRenderer3.commandHandlers[index].label;
			} else {
				vm.objectStack[vm.objectSp++] = "";
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper
					.wrapException(exception, StringTable.instance.getString(13957) + ')');
		}
	}

	public final static void setActiveFrames(ResourceCache3 modelStore,
			ResourceCache3 packedStore, int unused, byte dummy) {
		try {
			// Only the two stores are used; the int and byte arguments are ignored.
			ModelCache4.sharedStore = modelStore;
			PackedCache.sharedStore = packedStore;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-9668)
					+ ')');
		}
	}
}
