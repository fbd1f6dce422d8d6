/*
 * An immutable holder: the constructor fixes all three values, but the substitutions array is kept
 * by reference and is not copied.
 */
package unnamed;

/** One entry read by BytesDecoder.readEntry: its size, a flag byte and its substitution bytes. */
final class EntryRecord {
	final int singleEntrySize;
	final int flag;
	final int[] substitutions;

	EntryRecord(int singleEntrySize, int flag, int[] substitutions) {
		this.singleEntrySize = singleEntrySize;
		this.flag = flag;
		this.substitutions = substitutions;
	}
}
