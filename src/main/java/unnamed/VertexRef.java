/*
 * Plain data: the constructor copies its eleven arguments into the same-named fields in order, and
 * nothing in this class changes them afterwards.
 */
package unnamed;

/**
 * A sprite anchored to the centre of one model face, with the size, material and draw settings of its definition.
 */
public class VertexRef {
	int face;
	/**
	 * The three vertex indices are stored next to face as given.
	 */
	int vertexA;
	int vertexB;
	int vertexC;
	int width;
	int height;
	int material;
	int frame;
	int mode;
	boolean hidden;
	int depth;

	VertexRef(int face, int vertexA, int vertexB, int vertexC, int width, int height, int material, int frame, int mode,
			boolean hidden, int depth) {
		this.face = face;
		this.vertexA = vertexA;
		this.vertexB = vertexB;
		this.vertexC = vertexC;
		this.width = width;
		this.height = height;
		this.material = material;
		this.frame = frame;
		this.mode = mode;
		this.hidden = hidden;
		this.depth = depth;
	}
}
