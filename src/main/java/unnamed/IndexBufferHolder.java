package unnamed;

/**
 * Holds one index buffer reference. target is null until it is assigned.
 */
public class IndexBufferHolder {
	VertexBuffer2 target;

	IndexBufferHolder() {
	}
}
