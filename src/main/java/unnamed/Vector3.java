/*
 * Mutable holder for three integer coordinates x, y and z.
 */
package unnamed;

public class Vector3 {
	int x;
	int y;
	int z;

	Vector3() {
	}
}
