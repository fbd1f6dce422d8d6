/*
 * Declares the operations on an index buffer: its native address, a refill from bytes, its
 * capacity and binding.
 */
package unnamed;

/** An index buffer of the fixed-function GL toolkit, refilled in place by write. */
public interface VertexBuffer2 {

	/**
	 * Native address of the index data, 0 when the indices live in a GL buffer object.
	 */
	long getHandle();

	/**
	 * indexType is the GL type of one index, such as GL_UNSIGNED_SHORT (5123).
	 */
	void write(int indexType, byte[] data, int length);

	int getCapacity();

	/**
	 * Binds the buffer as the GL_ELEMENT_ARRAY_BUFFER that draws read their indices from.
	 */
	void bind();
}
