/*
 * Holds a byte mask sized at construction. x and y are an offset, and width and height are the
 * footprint size. setBounds resizes the footprint without touching pixels, so fits tells whether
 * the existing array is still big enough. Cells are stored row by row at row * width + col.
 */
package unnamed;

/**
 * A shadow footprint rasterized into a byte mask: its offset from the owner's tile and its size in cells.
 */
public class SoftwareRasterizer extends InterpreterOps {

	int x;
	int y;
	int width;
	int height;
	byte[] pixels;

	SoftwareRasterizer(GLContext renderer, int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new byte[width * height];
	}

	/** True when the mask can hold a footprint of width by height cells. */
	final boolean fits(int width, int height) {
		// Only the cell count matters: a mask built 4 by 4 also fits 2 by 8.
		return this.pixels.length >= width * height;
	}

	final void clear() {
		for (int i = 0; i < this.pixels.length; i++) {
			this.pixels[i] = 0;
		}
	}

	/** Bounds are inclusive: left 0 and right 9 give a width of 10. */
	final void setBounds(int left, int top, int right, int bottom) {
		this.x = left;
		this.y = top;
		this.width = right - left + 1;
		this.height = bottom - top + 1;
	}

	/** Sets to 1 every cell inside the triangle or on its edges, on either winding, clipped to the mask. */
	final void fillTriangle(int y1, int y2, int y3, int x1, int x2, int x3) {
		int minX = Math.max(0, Math.min(x1, Math.min(x2, x3)));
		// The box is clipped to 0..width-1 and 0..height-1, so the parts of a triangle outside the
		// mask are dropped.
		int maxX = Math.min(this.width - 1, Math.max(x1, Math.max(x2, x3)));
		int minY = Math.max(0, Math.min(y1, Math.min(y2, y3)));
		int maxY = Math.min(this.height - 1, Math.max(y1, Math.max(y2, y3)));
		for (int row = minY; row <= maxY; row++) {
			int offset = row * this.width;
			for (int col = minX; col <= maxX; col++) {
				// Each edge value is a cross product whose sign tells which side of that edge the
				// cell lies on.
				int e1 = (x2 - x1) * (row - y1) - (y2 - y1) * (col - x1);
				int e2 = (x3 - x2) * (row - y2) - (y3 - y2) * (col - x2);
				int e3 = (x1 - x3) * (row - y3) - (y1 - y3) * (col - x3);
				// All three values of one sign mean the cell is inside, on either winding, and a
				// zero puts the cell on an edge, so edges are filled too. For the triangle (0,0),
				// (4,0), (0,4), cell (1,1) gives 4, 8 and 4.
				if (e1 >= 0 && e2 >= 0 && e3 >= 0 || e1 <= 0 && e2 <= 0 && e3 <= 0) {
					this.pixels[offset + col] = 1;
				}
			}
		}
	}
}
