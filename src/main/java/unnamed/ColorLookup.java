/*
 * Holds an overlay request read from a buffer and applies it to an actor's model. Two static
 * helpers go with it: one counts an item's empty slots, the other divides one billion by
 * GameApplet.batchDuration. Every method rethrows runtime errors wrapped with a message taken from
 * StringTable.
 */
package unnamed;

public class ColorLookup extends RenderableBase {

	String label;
	int frame;
	int setIndex;
	int extra;

	@Override
	public final void update(int slot) {
		try {
			// setIndex picks the actor, and slot is not used.
			AnimationSet2.actors[setIndex].getModel(1923584032).showOverlay(this.label, this.frame, 0, extra, (byte) -32);
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(-12798) + ')');
		}
	}

	ColorLookup(PacketBuffer buffer) {
		// The base class reads its own part of the buffer first, then these four fields follow in
		// this order.
		super(buffer);
		setIndex = buffer.readUnsignedShort();
		label = buffer.readCString(-1733451894);
		frame = buffer.readInt(92);
		extra = buffer.readUnsignedShort();
	}

	public static final int countMissingSlots(int itemId, boolean includeStack, byte dummy) {
		try {
			if (includeStack)
				return 0;
			ModelLoader loader = ResourceLoader2.lookupCache(itemId, includeStack, 547680225);
			if (loader == null)
				return AudioConfig.definitions.get(itemId, 211542342).slotCount;
			int missing = 0;
			for (int i = 0; i < loader.defaultIndexes.length; i++) {
				if (-1 == loader.defaultIndexes[i])
					missing++;
			}
			// Entries of -1 count as missing, plus any slots beyond the array. Example:
			// defaultIndexes {4, -1, -1} with slotCount 5 gives 2 + (5 - 3) = 4. With no loader,
			// the full slotCount is returned.
			return missing + (AudioConfig.definitions.get(itemId, 138660103).slotCount - loader.defaultIndexes.length);
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(10413) + ')');
		}
	}

	public static final int nanosPerTick(byte dummy) {
		try {
			return (int) (1000000000L / GameApplet.batchDuration);
		} catch (RuntimeException re) {
			throw ErrorHelper.wrapException(re, StringTable.instance.getString(-14998) + ')');
		}
	}

}
