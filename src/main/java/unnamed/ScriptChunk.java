/*
 * The constructor decodes all the data at once: a count, then a fixed-size header per entry that
 * sizes its label array, then every entry's labels in entry order. Header fields land in parallel
 * arrays indexed by entry, so typeCodes, flags, extraCounts and operands always have entryCount
 * slots.
 */
package unnamed;

/** An animation base shared by the frames naming its chunk id: per entry a transform type, vertex-group labels, part mask and colour flag. */
public class ScriptChunk extends CacheNode {

	int chunkId;
	int entryCount;
	int[] typeCodes;
	int[][] operands;
	int[] extraCounts;
	boolean[] flags;

	/**
	 * No decoder for this data is in the code, so this layout is a guess chosen from what the
	 * callers read, not the real format: an entry count (u16), then per entry its type (u8), its colour flag (u8, 1 is set),
	 * its part mask (u16) and its label count (u16), then every entry's labels (u16 each).
	 */
	ScriptChunk(int chunkId, byte[] data) {
		this.chunkId = chunkId;
		PacketBuffer buffer = new PacketBuffer(data);
		this.entryCount = buffer.readUnsignedShort();
		this.typeCodes = new int[this.entryCount];
		this.operands = new int[this.entryCount][];
		this.extraCounts = new int[this.entryCount];
		this.flags = new boolean[this.entryCount];
		for (int entry = 0; entry < this.entryCount; entry++) {
			this.typeCodes[entry] = buffer.readUnsignedByte();
			// Any value other than 1 reads as false.
			this.flags[entry] = buffer.readUnsignedByte() == 1;
			this.extraCounts[entry] = buffer.readUnsignedShort();
			this.operands[entry] = new int[buffer.readUnsignedShort()];
		}
		// Labels are read only after every header, since all headers come first; with two entries
		// of 2 and 1 labels, three u16 labels follow both headers.
		for (int entry = 0; entry < this.entryCount; entry++) {
			int[] labels = this.operands[entry];
			for (int label = 0; label < labels.length; label++) {
				labels[label] = buffer.readUnsignedShort();
			}
		}
	}
}
