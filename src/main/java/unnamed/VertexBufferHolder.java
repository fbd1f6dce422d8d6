/*
 * Holds one VertexBuffer2 reference in target, with only an empty constructor.
 */
package unnamed;

public class VertexBufferHolder {
	VertexBuffer2 target;

	VertexBufferHolder() {
	}
}
