/*
 * Plain holder: the constructor stores the three ints as given, unchecked.
 */
package unnamed;

/** One entry of a MapLoader layer: an id with the 24-bit value and 16-bit parameter read beside it. */
public class LayerEntry {
	int id;
	int value;
	int param;

	LayerEntry(int id, int value, int param) {
		this.id = id;
		this.value = value;
		this.param = param;
	}
}
