/*
 * Static helpers for script operations. It returns fixed option lists and computes a day index
 * from a millisecond timestamp. Two handlers pop operands from a ScriptVm: one applies a component
 * field, the other sends a length-prefixed packet.
 */
package unnamed;

public class ScriptOps5 {

	public static int TYPE_MID = 2;

	static final OptionType[] getTypes(byte flag) {
		try {
			// Builds a new array on each call, so callers may modify it without affecting other
			// callers.
			return new OptionType[] {OptionType.FIRST, OptionType.SECOND, OptionType.THIRD, OptionType.FOURTH, OptionType.FIFTH};
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25139) + ')');
		}
	}

	public static int TYPE_HIGH = 3;

	public static int TYPE_LOW = 1;

	public static int TYPE_TOP = 4;

	public static final int toDayIndex(long timestamp) {
		try {
			long DAY_MS = 86400000L;

			// Integer division truncates toward zero, then 11745 is subtracted: a timestamp of
			// exactly 11745 days in milliseconds gives 0, and one day later gives 1.
			return (int) (timestamp / DAY_MS) - 11745;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19251)
			 + ')');
		}
	}

	static final UiReset[] getCategories(byte flag) {
		try {
			return new UiReset[] {UiReset.FIRST, UiReset.SECOND, UiReset.THIRD};
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25139) + ')');
		}
	}

	static final void popAndInvoke(ScriptVm context, int flags) {
		try {
			int componentId = context.intStack[--context.intSp];
			// The upper 16 bits of the component id pick the shared slot, e.g. id 0x00050003 uses
			// sharedSlots[5].
			ScriptOpcodes.setBooleanField(ScriptOps6.lookupComponent(componentId, (byte) 79), ModelCache6.sharedSlots[componentId >> 16], context, -535116520);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12174) + ')');
		}
	}

	static final void writeMessage(ScriptVm context, int flags) {
		try {
			StreamBuffer stream = CharInfo.getConnection((short) 512);
			ViewLayout packet = Transform2.createBuffer(EntityType.type86, stream.outputQueue, (byte) 51);
			packet.renderer.writeByte(0);
			// position after the size byte, used to backpatch the payload length
			int start = packet.renderer.position;
			packet.renderer.writeByte(0);
			packet.renderer.writeShort(context.context.id, 16711935);
			context.context.serializer.writeValues(packet.renderer, context.context.values, 1127792065);
			// The length counts bytes from start, so it includes the second zero byte, the
			// two-byte id and the values: five value bytes give 8.
			packet.renderer.writeBackpatchByte(packet.renderer.position - start, (byte) -111);
			stream.enqueue(packet, (byte) -47);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14191)
			 + ')');
		}
	}

	ScriptOps5() {
		throw new Error();
	}
}
