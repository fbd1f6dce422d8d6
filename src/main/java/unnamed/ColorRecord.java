/*
 * Holds one color entry: four channels plus an index and a weight. copyFrom overwrites every field
 * from another record, and copy builds a new record with the same six values.
 */
package unnamed;

public class ColorRecord {
	int red = 128;
	int green = 128;
	int blue;
	int alpha;
	int index;
	int weight;
	ColorRecord(int index, int red, int green, int blue, int alpha,
			int weight) {
		this.index = index;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		this.weight = weight;
	}
	final void copyFrom(ColorRecord other) {
		red = other.red;
		green = other.green;
		blue = other.blue;
		alpha = other.alpha;
		index = other.index;
		weight = other.weight;
	}
	final ColorRecord copy() {
		return new ColorRecord(index, red, green, blue, alpha, weight);
	}
	/**
	 * Only the index is set here, so red and green keep their field default of 128 while blue,
	 * alpha and weight stay 0.
	 */
	ColorRecord(int index) {
		this.index = index;
	}
}
