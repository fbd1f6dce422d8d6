/*
 * Plain data with no behaviour: the vertex arrays run parallel to one another, as do the per-face
 * arrays, and nothing here sizes or fills them.
 */
package unnamed;

/** The overlay faces of one flat software terrain tile: vertex offsets, heights and light, and per-face indices, colours and textures. */
public class OverlayTile {

	short vertexCount;
	short[] vertexOffsetX;
	short[] vertexOffsetZ;
	short[] vertexHeight;
	short[] vertexLight;
	int faceCount;
	short[] indexA;
	short[] indexB;
	short[] indexC;
	int[] textureA;
	int[] textureB;
	short[] tertiaryTexture;
	short[] tertiaryTint;
	byte flags;
}
