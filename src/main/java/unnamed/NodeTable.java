/*
 * Stores values in a fixed-size array by index and also files each named index in a hash table
 * under the name's hash, so findNode goes from name to hash to index to value.
 */
package unnamed;

/** A fixed-size table of values that can be fetched by index or by the hash of a name. */
public class NodeTable {

	Object[] values;

	NodeHashTable2 indexByName;

	NameHasher hasher;

	public NodeTable(int size, NameHasher hasher) {
		this.values = new Object[size];
		this.hasher = hasher;
		// Math.max keeps a size of 0 from reaching nextPowerOfTwo.
		this.indexByName = new NodeHashTable2(BufferPool.nextPowerOfTwo(Math.max(size, 1), (byte) 16));
	}

	/**
	 * A null name stores the value under its index only.
	 */
	public final void putNode(int index, String name, Object value, int unused) {
		this.values[index] = value;
		if (name != null) {
			// Only the hash is kept, not the name, so findNode matches on the hash alone. Putting
			// the same name again adds another node under the same hash rather than replacing the
			// first.
			this.indexByName.put(new IntNode(index), this.hasher.hashName(name, (byte) 0));
		}
	}

	public final Object getNode(int index, byte unused) {
		return this.values[index];
	}

	/**
	 * Returns null when no stored name has the same hash.
	 */
	public final Object findNode(String name, int unused) {
		IntNode node = (IntNode) this.indexByName.find(this.hasher.hashName(name, (byte) 0));
		if (node == null) {
			return null;
		}
		// The node holds the array index, so findNode sees any later putNode to that index.
		return this.values[node.value];
	}
}
