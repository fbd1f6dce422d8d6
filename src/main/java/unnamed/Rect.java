/*
 * Mutable rectangle; the copy constructor copies all four fields.
 */
package unnamed;

public class Rect {

	int height;
	int width;
	int x;
	int y;

	Rect(Rect other) {
		this.y = other.y;
		this.x = other.x;
		this.width = other.width;
		this.height = other.height;
	}

	Rect() {
	}
}
