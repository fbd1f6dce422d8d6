/*
 * contains tests a point against the segment from start to end widened by padding, using long
 * arithmetic so that squared pixel distances cannot overflow an int.
 */
package unnamed;

/**
 * Where one model of a scene object was last drawn: the screen ends of its vertical axis, the screen radius around them, and whether it was projected.
 */
public class RenderState2 {
	int startX;
	int startY;
	int endX;
	int endY;
	int padding;
	boolean visible;

	/**
	 * True when the screen point lies within padding of the segment from the start to the end
	 * point. A state that was not projected contains nothing.
	 */
	final boolean contains(int x, int y) {
		if (!this.visible) {
			return false;
		}
		long axisX = this.endX - this.startX;
		long axisY = this.endY - this.startY;
		long pointX = x - this.startX;
		long pointY = y - this.startY;
		long along = pointX * axisX + pointY * axisY;
		long lengthSquared = axisX * axisX + axisY * axisY;
		long distanceSquared;
		// A point before the start, or an axis of zero length, is measured to the start point.
		if (along <= 0L || lengthSquared == 0L) {
			distanceSquared = pointX * pointX + pointY * pointY;
		} else if (along >= lengthSquared) {
			long fromEndX = x - this.endX;
			long fromEndY = y - this.endY;
			distanceSquared = fromEndX * fromEndX + fromEndY * fromEndY;
		} else {
			long cross = pointX * axisY - pointY * axisX;
			// The perpendicular distance squared is cross squared over length squared; adding
			// lengthSquared - 1 rounds up. E.g. start (0,0), end (10,0) and point (5,3) give cross
			// -30 and distance 900 / 100 = 9, inside for padding 3.
			distanceSquared = (cross * cross + lengthSquared - 1) / lengthSquared;
		}
		return distanceSquared <= (long) this.padding * this.padding;
	}
}
