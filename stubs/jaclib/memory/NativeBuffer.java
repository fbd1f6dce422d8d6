// Stand-in for jaclib.memory.NativeBuffer (jaclib native memory), kept in a direct java.nio.ByteBuffer.
package jaclib.memory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NativeBuffer implements Buffer, Source {
	final ByteBuffer memory;

	public NativeBuffer() {
		this(ByteBuffer.allocateDirect(0));
	}

	protected NativeBuffer(ByteBuffer memory) {
		this.memory = memory.order(ByteOrder.nativeOrder());
	}

	@Override
	public int a() {
		return this.memory.capacity();
	}

	/** Writes: copies length bytes from data[srcOffset] to dstOffset in this buffer. */
	@Override
	public void b(byte[] data, int srcOffset, int dstOffset, int length) {
		this.memory.put(dstOffset, data, srcOffset, length);
	}

	/** Reads: copies length bytes from srcOffset in this buffer to data[dstOffset]. */
	public void p(byte[] data, int dstOffset, int srcOffset, int length) {
		this.memory.get(srcOffset, data, dstOffset, length);
	}

	/** Writes like b (the buffer's own bounds check applies to both). */
	public void i(byte[] data, int srcOffset, int dstOffset, int length) {
		b(data, srcOffset, dstOffset, length);
	}

	/** Reads like p (the buffer's own bounds check applies to both). */
	public void k(byte[] data, int dstOffset, int srcOffset, int length) {
		p(data, dstOffset, srcOffset, length);
	}

	@Override
	public long getAddress() {
		return DirectBufferHelper.getDirectBufferAddress(this.memory);
	}
}
