/*
 * Gives a CacheNode a second doubly linked list membership through previous and nextSecondary,
 * which unlinkSecondary clears. The file also holds a static route search. computePath resets the
 * shared 128x128 ColorTables grids and lets a search chosen by mover size fill them around the
 * start. If that fails it can fall back to the nearest reachable tile. It then walks the direction
 * grid back from the end to the start, recording each turn, and copies the turns into the caller's
 * arrays in reverse.
 */
package unnamed;

/** A CacheNode that can also sit in one IntrusiveList, through a second pair of links. */
public class CacheBase extends CacheNode {

	public CacheBase previous;

	public CacheBase nextSecondary;

	/**
	 * Leaves the hash chain alone. A node whose previous link is null is not in a list and is left
	 * untouched.
	 */
	public final void unlinkSecondary(int unused) {
		// Both links are nulled afterwards, so a second call on the same node does nothing.
		if (previous != null) {
			previous.nextSecondary = nextSecondary;
			nextSecondary.previous = previous;
			nextSecondary = null;
			previous = null;
		}
	}
	/**
	 * Searches from (startX, startY) for a tile where order is reached, for a mover of the given
	 * size, and writes the turning points of the route into pathX and pathY, start side first, so
	 * the destination is the last entry. When no tile reaches the order and moveNear is set, the
	 * route goes to the visited tile nearest the order's region (within 10 tiles, at most 99 steps
	 * away, fewer steps winning a tie). Returns the number of points written, 0 when the mover
	 * already stands on its goal, or -1 when there is no route.
	 */
	static final int computePath(int startX, int startY, int size, ScriptOperations order, CollisionMap2 map,
			boolean moveNear, int[] pathX, int[] pathY) {
		// Every call resets both grids: tableA holds each tile's direction flags and tableB its
		// step cost, with 99999999 marking a tile that was never visited.
		for (int x = 0; x < 128; x++) {
			for (int y = 0; y < 128; y++) {
				ColorTables.tableA[x][y] = 0;
				ColorTables.tableB[x][y] = 99999999;
			}
		}
		// Each search fills the shared grids and leaves its stopping tile in ColorTables.cursor
		// and ScriptOps14.cursor; size 1, size 2 and anything larger each take their own search.
		boolean found;
		if (size == 1)
			found = PipedStreamWriter.findPath(startX, startY, order, map, 0);
		else if (size == 2)
			found = ScriptOps7.findPath(startX, startY, order, map, -1327541421);
		else
			found = ClientHelpers.findPath(startX, startY, size, order, map, (byte) 127);
		// The grid is centred on the start, so the start sits at cell (64, 64); for example start
		// x 3200 gives origin 3136, and the grid covers x 3136 to 3263.
		int originX = startX - 64;
		int originY = startY - 64;
		// The search's stopping tile, which is the destination when found is true and is
		// overwritten by the fallback otherwise.
		int endX = ColorTables.cursor;
		int endY = ScriptOps14.cursor;
		if (!found) {
			if (!moveNear)
				return -1;
			int targetX = order.regionX;
			int targetY = order.regionY;
			int lastX = targetX + order.regionWidth - 1;
			int lastY = targetY + order.regionHeight - 1;
			int bestDistance = Integer.MAX_VALUE;
			int bestCost = Integer.MAX_VALUE;
			for (int x = targetX - 10; x <= targetX + 10; x++) {
				for (int y = targetY - 10; y <= targetY + 10; y++) {
					int gridX = x - originX;
					int gridY = y - originY;
					// Tiles off the grid, or with a cost of 100 or more (unvisited ones hold
					// 99999999), are skipped.
					if (gridX < 0 || gridY < 0 || gridX >= 128 || gridY >= 128 || ColorTables.tableB[gridX][gridY] >= 100)
						continue;
					// dx and dy are 0 inside the region's span and otherwise the gap to its nearer
					// edge; for example a region spanning x 10..11 and x = 14 gives dx = 3, and
					// with dy = 4 the squared distance is 25.
					int dx = x < targetX ? targetX - x : (x > lastX ? x - lastX : 0);
					int dy = y < targetY ? targetY - y : (y > lastY ? y - lastY : 0);
					int distance = dx * dx + dy * dy;
					if (distance < bestDistance || distance == bestDistance && ColorTables.tableB[gridX][gridY] < bestCost) {
						bestDistance = distance;
						bestCost = ColorTables.tableB[gridX][gridY];
						endX = x;
						endY = y;
					}
				}
			}
			// No tile in the window around the region was reachable.
			if (bestDistance == Integer.MAX_VALUE)
				return -1;
		}
		if (endX == startX && endY == startY)
			return 0;
		int points = 0;
		// lookupB collects the x values and lookupA the y values, starting with the end tile.
		ColorTables.lookupB[points] = endX;
		ColorTables.lookupA[points++] = endY;
		int x = endX;
		int y = endY;
		// Each tile's flags tell which way to step back toward the start: bit 2 means x+1, bit 8
		// means x-1, bit 1 means y+1 and bit 4 means y-1.
		int direction = ColorTables.tableA[x - originX][y - originY];
		int lastDirection = direction;
		while (x != startX || y != startY) {
			// A point is recorded only where the direction changes, so a straight run keeps only
			// its ends; the start tile itself is never recorded.
			if (direction != lastDirection) {
				lastDirection = direction;
				ColorTables.lookupB[points] = x;
				ColorTables.lookupA[points++] = y;
			}
			if ((direction & 2) != 0)
				x++;
			else if ((direction & 8) != 0)
				x--;
			if ((direction & 1) != 0)
				y++;
			else if ((direction & 4) != 0)
				y--;
			direction = ColorTables.tableA[x - originX][y - originY];
		}
		int count = 0;
		// Points are read back in reverse, so the turn nearest the start comes first and the end
		// tile last; the output stops once pathX is full.
		while (points-- > 0 && count < pathX.length) {
			pathX[count] = ColorTables.lookupB[points];
			pathY[count++] = ColorTables.lookupA[points];
		}
		return count;
	}
}
