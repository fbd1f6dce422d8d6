/*
 * Collects face normals for one vertex by summing their components and counting them.
 */
package unnamed;

/**
 * Running sum of the face normals that meet at one vertex, with the number of faces added.
 */
public class NormalSum {
	int x;
	int y;
	int z;
	int count;

	NormalSum() {
	}

	/**
	 * Copies all four fields, so the copy can keep summing without changing the original.
	 */
	NormalSum(NormalSum other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
		this.count = other.count;
	}
}
