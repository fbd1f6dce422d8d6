/*
 * Plain data node holding x, y, z and several state fields, linked through DoublyLinkedNode.
 */
package unnamed;

public class SectorCoordinates extends DoublyLinkedNode {

	public int x;
	public static int offsetBits = 12;
	public boolean dirty;
	public static int offsetMask = 8191;
	public int y;
	public int z;
	public int capacity;
	public int elapsed;
	public byte depth = 5;
	public int state;

	SectorCoordinates() {}
	
}
