/*
 * Copies model ids and the colour and texture arrays out of an ItemDef into its own fields, and
 * holds two static helpers that act on client and script state.
 */
package unnamed;

public class ModelTemplate {

	public int[] xOffsets;
	static int modeA = 2;
	static int modeB = 4;
	static int modeC = 1;
	public int[] primaryOffsets = new int[3];
	public int[] secondaryOffsets = new int[3];
	static int modeD = 8;
	public int[] extraPair;
	public short[] shortDataA;
	public short[] shortDataB;

	ModelTemplate(ItemDef definition) {
		this.xOffsets = new int[2];
		this.extraPair = new int[2];
		// primaryOffsets receives modelD to modelF, while secondaryOffsets receives modelA to
		// modelC.
		this.primaryOffsets[0] = definition.modelD;
		this.primaryOffsets[1] = definition.modelE;
		this.primaryOffsets[2] = definition.modelF;
		this.secondaryOffsets[0] = definition.modelA;
		this.secondaryOffsets[1] = definition.modelB;
		this.secondaryOffsets[2] = definition.modelC;
		this.xOffsets[0] = definition.primaryModelA;
		this.xOffsets[1] = definition.primaryModelB;
		this.extraPair[0] = definition.secondaryModelA;
		this.extraPair[1] = definition.secondaryModelB;
		// Each array is copied, so later changes to the definition's array do not reach this
		// template; a null source leaves the field null.
		if (definition.colorTo != null) {
			this.shortDataA = new short[definition.colorTo.length];
			System.arraycopy(definition.colorTo, 0, this.shortDataA, 0,
					this.shortDataA.length);
		}
		if (definition.textureTo != null) {
			this.shortDataB = new short[definition.textureTo.length];
			System.arraycopy(definition.textureTo, 0, this.shortDataB, 0,
					this.shortDataB.length);
		}
	}

	public static final void decayVelocity(int i) {
		try {
			if (!Client2.decayStarted) {
				// Moves decayOffset halfway toward -24; for example, 0 becomes -12. decayStarted
				// stops later calls from moving it again.
				Client2.decayOffset += (-24.0F - Client2.decayOffset) / 2.0F;
				Client2.decayPending = true;
				Client2.decayStarted = true;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e,
					StringTable.instance.getString(10760) + ')');
		}
	}

	static final void popStringLocal(ScriptVm vm, int i) {
		try {
			int slot = vm.constantPool[vm.pc];
			// The slot comes from the constant pool at pc; a popped object that is not a String
			// throws ClassCastException.
			NameTable.names[slot] = (String) vm.objectStack[--vm.objectSp];
			GlyphFontCache.sendPacket(slot, 1525227442);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e,
					StringTable.instance.getString(14390) + ')');
		}
	}
}
