/*
 * A single-method interface: getValues hands over the packed int entries.
 */
package unnamed;

/** A source of ints packed four to an entry, which ValueType.unpackEntries splits into Offsets. */
public interface PackedIntSource {

    int[] getValues();
}
