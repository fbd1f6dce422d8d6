/*
 * Holds an animation command decoded from a packet and replays it on the animation set named by
 * setId. It also hosts two helpers: one plays a named sound, and one pops a rectangle from the
 * script stack.
 */
package unnamed;

public class ChatCommand extends RenderableBase {


	int highId;
	int lowId;
	int setId;
	int count;
	int extra;
	public static int totalCount = 0;

	@Override
	public final void update(int dummy) {
		try {
			AnimationSet2.animations[setId].setPosition(count, highId, lowId, extra, (byte)61);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-12822) + ')');
		}
	}

	/**
	 * The packed int splits into two 16-bit ids. Example: 0x00050003 gives highId 5 and lowId 3.
	 */
	ChatCommand(PacketBuffer buffer) {
		super(buffer);
		setId = buffer.readUnsignedShort();
		int packed = buffer.readInt(-113);
		highId = packed >>> 16;
		lowId = packed & '\uffff';
		count = buffer.readUnsignedByte();
		extra = buffer.readUnsignedByte();
	}

	public static final void playNamed(String name, boolean flag, int dummy) {
		try {
			// Both trailing -1 arguments are passed for every named sound.
			SoundPlayer2.playNamedSound(name, flag, -1, -1, 1460451610);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19615) + ')');
		}
	}

	static final void setBounds(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, int dummy) {
		try {
			// Pops four ints at once: the deepest becomes rectX and the top becomes rectH.
			vm.intSp -= 4;
			definition.rectX = vm.intStack[vm.intSp];
			definition.rectY = vm.intStack[vm.intSp + 1];
			definition.rectW = vm.intStack[vm.intSp + 2];
			definition.rectH = vm.intStack[3 + vm.intSp];
			LocalizedText.markRegionDirty(definition, -2015708067);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(13503) + ')');
		}
	}
}
