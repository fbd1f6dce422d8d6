/*
 * A CacheNode that carries one vertex index; the short caps that index at 32767.
 */
package unnamed;

/**
 * A hash-table node holding the index of a vertex already emitted, keyed by its packed position.
 */
public class VertexNode extends CacheNode {
	short vertexIndex;

	VertexNode(short vertexIndex) {
		this.vertexIndex = vertexIndex;
	}
}
