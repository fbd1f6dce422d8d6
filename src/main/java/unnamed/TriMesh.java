/*
 * Plain data: counts are shorts, so at most 32767 vertices or triangles, with parallel arrays per
 * vertex or per face.
 */
package unnamed;

/** The triangles of one software terrain tile that is not a plain quad: vertices, per-vertex colour and alpha, per-face colour, texture and tint. */
public class TriMesh {

	short vertexCount;
	short triCount;
	short[] vertexX;
	short[] vertexY;
	short[] vertexZ;
	int[] vertexColor;
	short[] vertexAlpha;
	int[] faceColor;
	short[] faceTexture;
	short[] faceTint;
	byte flags;
}
