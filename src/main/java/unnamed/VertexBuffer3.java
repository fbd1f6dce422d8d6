/*
 * A GL buffer object created with target 34962 that also stores a capacity supplied by the caller.
 * readBytes uploads new data and replaces that capacity. getPosition returns the buffer id,
 * getTimestamp always returns 0, and unload asks the context to delete the buffer.
 */
package unnamed;

import jaclib.memory.Buffer;

public class VertexBuffer3 extends GlBuffer implements ByteSource {

	int capacity;

	VertexBuffer3(GLContext context, int capacity, byte[] data, int length, boolean dynamic) {
		super(context, 34962, data, length, dynamic);
		this.capacity = capacity;
	}

	VertexBuffer3(GLContext context, int capacity, Buffer buffer, int length, boolean dynamic) {
		super(context, 34962, buffer, length, dynamic);
		this.capacity = capacity;
	}

	@Override
	public final void readBytes(int capacity, byte[] data, int length) {
		this.upload(data, length);
		this.capacity = capacity;
	}

	@Override
	public final long getTimestamp() {
		return 0L;
	}

	@Override
	public final int getCapacity() {
		return this.capacity;
	}

	@Override
	public final int getPosition() {
		return super.bufferId;
	}

	@Override
	final void unload() {
		this.context.deleteBuffer(this);
	}
}
