/*
 * Plain data holder: the vertex arrays run in parallel, indexed by vertex, with the counts kept
 * apart from the array lengths.
 */
package unnamed;

/** The triangles of one software terrain tile with per-vertex colour, texture, texture scale, alpha and brightness. */
public class ShadedMesh {

	short vertexCount;
	short triCount;
	short[] vertexX;
	short[] vertexY;
	short[] vertexZ;
	int[] colors;
	short[] textureIds;
	short[] texScale;
	short[] alphas;
	byte[] brightness;
	int[] faceColors;
}
