/*
 * A plain data node with no behaviour; every field is 0 until assigned.
 */
package unnamed;

/** One block of map chunks copied into a built (instanced) region: source tile, size in chunks, destination chunk, planes and rotation. */
public class ChunkCopy extends CacheNode {
	int sourceX;
	int sourceY;
	int sourcePlane;
	int width;
	int height;
	int destX;
	int destY;
	int destPlane;
	int rotation;
}
