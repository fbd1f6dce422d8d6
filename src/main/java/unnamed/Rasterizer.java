/*
 * Scan-converts screen-space triangles into a shadow caster's integer depth buffer, either writing
 * the nearer depth per pixel or checking whether a covered pixel lies in front of what is stored.
 * rasterizeTriangle rejects out-of-range or collinear input, widens the triangle by one row, picks
 * its top vertex and computes edge slopes in 12-bit fixed point. It then hands each row to
 * rasterizeSpan together with a depth plane in 8-bit fixed point. The mode field chooses the
 * behavior and must be set before a call; a false span result stops the whole triangle early.
 */
package unnamed;

public class Rasterizer {
	/**
	 * Edge x positions carry 12 fractional bits, so a value of 4096 is one pixel.
	 */
	static int fractionBits = 12;
	ShadowCaster target;
	/**
	 * Test-mode margin in shifted depth units: 38400 is 150 << 8, so it equals 150 raw depth
	 * units.
	 */
	static int depthBias = 38400;
	static int modeWrite = 1;
	/**
	 * Grows only in write mode, by the number of four-pixel groups per span; the leftover pixels
	 * of a span are not added.
	 */
	int writtenCount = 0;
	static int depthShift = 8;
	/**
	 * A vertex coordinate beyond ±2001 on either axis makes rasterizeTriangle return false before
	 * the buffer is read.
	 */
	static int maxCoord = 2001;
	static int modeTest = 2;
	/**
	 * Holds modeWrite (1), which stores nearer depths, or modeTest (2), which only compares.
	 */
	int mode;
	static int minCoord = -2001;
	// Walks the triangle scanline by scanline, testing it against (mode 2) or writing it into (mode 1) the depth buffer.
	final boolean rasterizeTriangle(int y1, int y2, int y3, int x1, int x2, int x3, int z1, int z2,
			int z3) {
		if (y1 > maxCoord || y2 > maxCoord || y3 > maxCoord || x1 > maxCoord || x2 > maxCoord || x3 > maxCoord)
			return false;
		if (y1 < minCoord || y2 < minCoord || y3 < minCoord || x1 < minCoord || x2 < minCoord || x3 < minCoord)
			return false;
		// Test mode first checks each vertex on its own: if its index x + y*width falls inside the
		// buffer and its biased depth is below the stored value, the triangle fails at once,
		// before any widening.
		if (mode == modeTest) {
			int depthVal = x1 + y1 * target.cachedWidth;
			if (depthVal >= 0 && depthVal < target.depthBuffer.length
					&& (z1 << depthShift) - depthBias < target.depthBuffer[depthVal])
				return false;
			depthVal = x2 + y2 * target.cachedWidth;
			if (depthVal >= 0 && depthVal < target.depthBuffer.length
					&& (z2 << depthShift) - depthBias < target.depthBuffer[depthVal])
				return false;
			depthVal = x3 + y3 * target.cachedWidth;
			if (depthVal >= 0 && depthVal < target.depthBuffer.length
					&& (z3 << depthShift) - depthBias < target.depthBuffer[depthVal])
				return false;
		}
		// Edge vectors are taken before the widening below changes the y values, so the area and
		// depth gradients use the real vertex positions.
		int dx1 = x2 - x1;
		int dy1 = y2 - y1;
		int dx2 = x3 - x1;
		int dy2 = y3 - y1;
		int dz1 = z2 - z1;
		int dz2 = z3 - z1;
		// Widen the triangle by one row at its top and bottom.
		if (y1 < y2 && y1 < y3) {
			y1--;
			// Whichever of the other two vertices has the larger y moves down one row; on a tie
			// the later-listed vertex of the pair moves.
			if (y2 > y3) {
				y2++;
			} else {
				y3++;
			}
		} else if (y2 < y3) {
			y2--;
			if (y1 > y3) {
				y1++;
			} else {
				y3++;
			}
		} else {
			y3--;
			if (y1 > y2) {
				y1++;
			} else {
				y2++;
			}
		}
		// Per-row x steps from the widened y values: xInc2 follows edge 1-2, xInc1 edge 2-3 and
		// xInc0 edge 3-1, and a flat edge keeps 0 instead of dividing by zero. The shift applies
		// to the whole difference, so x moving from 0 to 10 over 5 rows gives (10 << 12) / 5 =
		// 8192, two pixels per row.
		int xInc2 = 0;
		if (y2 != y1)
			xInc2 = (x2 - x1 << fractionBits) / (y2 - y1);
		int xInc1 = 0;
		if (y3 != y2)
			xInc1 = (x3 - x2 << fractionBits) / (y3 - y2);
		int xInc0 = 0;
		if (y3 != y1)
			xInc0 = (x1 - x3 << fractionBits) / (y1 - y3);
		// Twice the signed area of the unwidened triangle; zero means the vertices are collinear,
		// and false is returned without touching the buffer.
		int area = dx1 * dy2 - dx2 * dy1;
		if (area == 0)
			return false;
		// Depth gradients per pixel and per row with 8 fractional bits, solved from the two edge
		// vectors. Example: vertices (0,0,0), (10,0,10), (0,10,0) give area 100, dzdx = (10*10 <<
		// 8) / 100 = 256, one depth unit per pixel, and dzdy = 0.
		int dzdx = (dz1 * dy2 - dz2 * dy1 << depthShift) / area;
		int dzdy = (dz2 * dx1 - dz1 * dx2 << depthShift) / area;
		// Three mirrored cases follow, one per top vertex (smallest y, with vertex 1 winning ties
		// and then vertex 2). Each one clips the lower y values to the buffer height and splits on
		// which remaining vertex comes first. It fills the upper part between the long edge and
		// one short edge, then the lower part between the long edge and the other short edge.
		if (y1 <= y2 && y1 <= y3) {
			// A top row at or past the buffer height means nothing is covered; this returns true,
			// not rejection.
			if (y1 >= target.cachedHeight)
				return true;
			if (y2 > target.cachedHeight)
				y2 = target.cachedHeight;
			if (y3 > target.cachedHeight)
				y3 = target.cachedHeight;
			// Plane depth of the top row extrapolated to column 0, plus one dzdx. Each span starts
			// one column left of its edge, so the extra step gives that first column the plane
			// depth of the edge column, and every later column is likewise one dzdx ahead.
			int zAccum = (z1 << depthShift) - dzdx * x1 + dzdx;
			int xLeft;
			int xRight;
			// Vertex 2 comes before vertex 3: the upper part runs from y1 to y2, and the lower
			// part follows edge 2-3 from x2 down to y3.
			if (y2 < y3) {
				xLeft = x1 << fractionBits;
				xRight = xLeft;
				// When the start row is above the buffer, y1 is negative, so subtracting slope*y1
				// moves both edges and the depth forward by -y1 rows before the start row becomes
				// 0. Example: y1 = -3 with xInc0 = 8192 moves xLeft by 24576, six pixels.
				if (y1 < 0) {
					xLeft -= xInc0 * y1;
					xRight -= xInc2 * y1;
					zAccum -= dzdy * y1;
					y1 = 0;
				}
				// The second short edge is advanced the same way when its start row lies above the
				// buffer.
				int xSpan1 = x2 << fractionBits;
				if (y2 < 0) {
					xSpan1 -= xInc1 * y2;
					y2 = 0;
				}
				// Chooses which edge is on the left. Normally edge 3-1 is left when its step is
				// smaller than edge 1-2's. With a flat top (y1 == y2) the upper part is empty, and
				// since edges 3-1 and 2-3 meet at vertex 3, edge 3-1 is left when its step is
				// larger.
				if ((y1 != y2 && xInc0 < xInc2)
						|| (y1 == y2 && xInc0 > xInc1)) {
					// y3 becomes the lower part's row count before y2 is cut to the upper part's
					// count, because that subtraction still needs y2 as an absolute row.
					y3 -= y2;
					y2 -= y1;
					int idx = y1 * target.cachedWidth;
					// The pre-decrement runs the loop exactly y2 times, and idx moves down one
					// buffer row per pass.
					while (--y2 >= 0) {
						// The span runs from one column left of the left edge up to and including
						// the right edge's column, since its end is exclusive.
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xLeft >> fractionBits) - 1, (xRight >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xLeft += xInc0;
						xRight += xInc2;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					while (--y3 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xLeft >> fractionBits) - 1, (xSpan1 >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xLeft += xInc0;
						xSpan1 += xInc1;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					// All spans passed or were written, so the triangle succeeds.
					return true;
				}
				// Otherwise edge 3-1 is on the right: the same two loops run with the span ends
				// swapped.
				y3 -= y2;
				y2 -= y1;
				int idx = y1 * target.cachedWidth;
				while (--y2 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xRight >> fractionBits) - 1,
							(xLeft >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xLeft += xInc0;
					xRight += xInc2;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				while (--y3 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xSpan1 >> fractionBits) - 1,
							(xLeft >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xLeft += xInc0;
					xSpan1 += xInc1;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				return true;
			} else {
				// Vertex 3 comes first: the upper part ends at y3, and the lower part follows edge
				// 2-3 from x3 down to y2.
				xLeft = x1 << fractionBits;
				xRight = xLeft;
				if (y1 < 0) {
					xLeft -= xInc0 * y1;
					xRight -= xInc2 * y1;
					zAccum -= dzdy * y1;
					y1 = 0;
				}
				int xSpan1 = x3 << fractionBits;
				if (y3 < 0) {
					xSpan1 -= xInc1 * y3;
					y3 = 0;
				}
				// A flat top here (y1 == y3) compares edges 1-2 and 2-3, which meet at vertex 2.
				if ((y1 != y3 && xInc0 < xInc2)
						|| (y1 == y3 && xInc1 > xInc2)) {
					y2 -= y3;
					y3 -= y1;
					int idx = y1 * target.cachedWidth;
					while (--y3 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xLeft >> fractionBits) - 1, (xRight >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xLeft += xInc0;
						xRight += xInc2;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					while (--y2 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xSpan1 >> fractionBits) - 1, (xRight >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xSpan1 += xInc1;
						xRight += xInc2;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					return true;
				}
				y2 -= y3;
				y3 -= y1;
				int idx = y1 * target.cachedWidth;
				while (--y3 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xRight >> fractionBits) - 1,
							(xLeft >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xLeft += xInc0;
					xRight += xInc2;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				while (--y2 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xRight >> fractionBits) - 1,
							(xSpan1 >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xSpan1 += xInc1;
					xRight += xInc2;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				return true;
			}
		} else if (y2 <= y3) {
			// Vertex 2 is on top: the same scheme with rows counted from y2 and zAccum anchored at
			// vertex 2.
			if (y2 >= target.cachedHeight)
				return true;
			if (y3 > target.cachedHeight)
				y3 = target.cachedHeight;
			if (y1 > target.cachedHeight)
				y1 = target.cachedHeight;
			int zAccum = (z2 << depthShift) - dzdx * x2 + dzdx;
			int xLeft;
			int xRight;
			if (y3 < y1) {
				xLeft = xRight = x2 << fractionBits;
				if (y2 < 0) {
					xLeft -= xInc2 * y2;
					xRight -= xInc1 * y2;
					zAccum -= dzdy * y2;
					y2 = 0;
				}
				int xSpan1 = x3 << fractionBits;
				if (y3 < 0) {
					xSpan1 -= xInc0 * y3;
					y3 = 0;
				}
				// Edge 1-2 (xInc2) is the long edge here and goes left when its step is smaller; a
				// flat top compares it with edge 3-1 instead.
				if ((y2 != y3 && xInc2 < xInc1)
						|| (y2 == y3 && xInc2 > xInc0)) {
					y1 -= y3;
					y3 -= y2;
					int idx = y2 * target.cachedWidth;
					while (--y3 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xLeft >> fractionBits) - 1, (xRight >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xLeft += xInc2;
						xRight += xInc1;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					while (--y1 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xLeft >> fractionBits) - 1, (xSpan1 >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xLeft += xInc2;
						xSpan1 += xInc0;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					return true;
				}
				y1 -= y3;
				y3 -= y2;
				int idx = y2 * target.cachedWidth;
				while (--y3 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xRight >> fractionBits) - 1,
							(xLeft >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xLeft += xInc2;
					xRight += xInc1;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				while (--y1 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xSpan1 >> fractionBits) - 1,
							(xLeft >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xLeft += xInc2;
					xSpan1 += xInc0;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				return true;
			} else {
				xLeft = xRight = x2 << fractionBits;
				if (y2 < 0) {
					xLeft -= xInc2 * y2;
					xRight -= xInc1 * y2;
					zAccum -= dzdy * y2;
					y2 = 0;
				}
				int xSpan1 = x1 << fractionBits;
				if (y1 < 0) {
					xSpan1 -= xInc0 * y1;
					y1 = 0;
				}
				// In this case the choice compares only edges 1-2 and 2-3, with no separate
				// flat-top test.
				if (xInc2 < xInc1) {
					y3 -= y1;
					y1 -= y2;
					int idx = y2 * target.cachedWidth;
					while (--y1 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xLeft >> fractionBits) - 1, (xRight >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xLeft += xInc2;
						xRight += xInc1;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					while (--y3 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xSpan1 >> fractionBits) - 1, (xRight >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xSpan1 += xInc0;
						xRight += xInc1;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					return true;
				}
				y3 -= y1;
				y1 -= y2;
				int idx = y2 * target.cachedWidth;
				while (--y1 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xRight >> fractionBits) - 1,
							(xLeft >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xLeft += xInc2;
					xRight += xInc1;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				while (--y3 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xRight >> fractionBits) - 1,
							(xSpan1 >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xSpan1 += xInc0;
					xRight += xInc1;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				return true;
			}
		} else {
			// Vertex 3 is on top, so rows count from y3 and depth is anchored at x3 and z3; the
			// branches mirror the two cases above.
			if (y3 >= target.cachedHeight)
				return true;
			if (y1 > target.cachedHeight)
				y1 = target.cachedHeight;
			if (y2 > target.cachedHeight)
				y2 = target.cachedHeight;
			int zAccum = (z3 << depthShift) - dzdx * x3 + dzdx;
			int xLeft;
			int xRight;
			if (y1 < y2) {
				xLeft = xRight = x3 << fractionBits;
				if (y3 < 0) {
					xLeft -= xInc1 * y3;
					xRight -= xInc0 * y3;
					zAccum -= dzdy * y3;
					y3 = 0;
				}
				int xSpan1 = x1 << fractionBits;
				if (y1 < 0) {
					xSpan1 -= xInc2 * y1;
					y1 = 0;
				}
				if (xInc1 < xInc0) {
					y2 -= y1;
					y1 -= y3;
					int idx = y3 * target.cachedWidth;
					while (--y1 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xLeft >> fractionBits) - 1, (xRight >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xLeft += xInc1;
						xRight += xInc0;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					while (--y2 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xLeft >> fractionBits) - 1, (xSpan1 >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xLeft += xInc1;
						xSpan1 += xInc2;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					return true;
				}
				y2 -= y1;
				y1 -= y3;
				int idx = y3 * target.cachedWidth;
				while (--y1 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xRight >> fractionBits) - 1,
							(xLeft >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xLeft += xInc1;
					xRight += xInc0;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				while (--y2 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xSpan1 >> fractionBits) - 1,
							(xLeft >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xLeft += xInc1;
					xSpan1 += xInc2;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				return true;
			} else {
				xLeft = xRight = x3 << fractionBits;
				if (y3 < 0) {
					xLeft -= xInc1 * y3;
					xRight -= xInc0 * y3;
					zAccum -= dzdy * y3;
					y3 = 0;
				}
				int xSpan1 = x2 << fractionBits;
				if (y2 < 0) {
					xSpan1 -= xInc2 * y2;
					y2 = 0;
				}
				if (xInc1 < xInc0) {
					y1 -= y2;
					y2 -= y3;
					int idx = y3 * target.cachedWidth;
					while (--y2 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xLeft >> fractionBits) - 1, (xRight >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xLeft += xInc1;
						xRight += xInc0;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					while (--y1 >= 0) {
						if (!rasterizeSpan(target.depthBuffer, idx, 0,
								(xSpan1 >> fractionBits) - 1, (xRight >> fractionBits) + 1, zAccum,
								dzdx, target.cachedWidth))
							return false;
						xSpan1 += xInc2;
						xRight += xInc0;
						zAccum += dzdy;
						idx += target.cachedWidth;
					}
					return true;
				}
				y1 -= y2;
				y2 -= y3;
				int idx = y3 * target.cachedWidth;
				while (--y2 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xRight >> fractionBits) - 1,
							(xLeft >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xLeft += xInc1;
					xRight += xInc0;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				while (--y1 >= 0) {
					if (!rasterizeSpan(target.depthBuffer, idx, 0, (xRight >> fractionBits) - 1,
							(xSpan1 >> fractionBits) + 1, zAccum, dzdx,
							target.cachedWidth))
						return false;
					xSpan1 += xInc2;
					xRight += xInc0;
					zAccum += dzdy;
					idx += target.cachedWidth;
				}
				return true;
			}
		}
	}
	/**
	 * The caster's width, height and depth buffer are read through this reference on every call
	 * rather than kept locally.
	 */
	Rasterizer(ShadowCaster caster) {
		this.target = caster;
	}
	// One scanline: keeps the nearest depth (mode 1) or fails as soon as the span lies in front of the buffer.
	final boolean rasterizeSpan(int[] depthBuffer, int dst, int i, int xLeft,
			int xRight, int z, int dzdx, int width) {
		// Clamps the span to columns 0 up to width (exclusive); a span with nothing left after
		// clamping counts as a pass.
		if (xRight > width)
			xRight = width;
		if (xLeft < 0)
			xLeft = 0;
		if (xLeft >= xRight)
			return true;
		// dst arrives as the row's start index and is set one before the first column, because
		// every access pre-increments it.
		dst += xLeft - 1;
		// Pixels are handled four per pass, then the remainder one at a time: a span of 11 columns
		// runs 2 unrolled passes and 3 single steps.
		int count = (xRight - xLeft) >> 2;
		// Moves the row's depth to the first column of the clamped span.
		z += dzdx * xLeft;
		if (mode == modeWrite) {
			this.writtenCount += count;
			while (--count >= 0) {
				// Smaller values are nearer, so the buffer keeps the minimum depth at each pixel.
				if (z < depthBuffer[++dst])
					depthBuffer[dst] = z;
				z += dzdx;
				if (z < depthBuffer[++dst])
					depthBuffer[dst] = z;
				z += dzdx;
				if (z < depthBuffer[++dst])
					depthBuffer[dst] = z;
				z += dzdx;
				if (z < depthBuffer[++dst])
					depthBuffer[dst] = z;
				z += dzdx;
			}
			count = (xRight - xLeft) & 3;
			while (--count >= 0) {
				if (z < depthBuffer[++dst])
					depthBuffer[dst] = z;
				z += dzdx;
			}
			return true;
		} else {
			// With the bias subtracted, a pixel fails unless its depth is at least depthBias above
			// the stored value; the first failure ends the span and the triangle.
			z += -depthBias;
			while (--count >= 0) {
				if (z < depthBuffer[++dst])
					return false;
				z += dzdx;
				if (z < depthBuffer[++dst])
					return false;
				z += dzdx;
				if (z < depthBuffer[++dst])
					return false;
				z += dzdx;
				if (z < depthBuffer[++dst])
					return false;
				z += dzdx;
			}
			count = (xRight - xLeft) & 3;
			while (--count >= 0) {
				if (z < depthBuffer[++dst])
					return false;
				z += dzdx;
			}
			return true;
		}
	}
}
