/*
 * Keeps a byte range for GL in native memory, plus a GL buffer object when vboSupported is set.
 * setLevel sizes both, and lock and unlock let callers write native memory and then copy the
 * written range into the buffer object. upload writes straight to whichever storage GL reads.
 * getOffset gives the pointer that matches what bind leaves bound. execute frees everything, and
 * finalize calls it.
 */
package unnamed;

import jaclib.memory.DirectBufferHelper;
import jaclib.memory.Source;
import prinevio.OpenGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Vertex or index storage of OpenGlRenderer: a GL buffer object when the driver has them, else
 * native memory that GL reads as a client array. lock hands out native memory; unlock copies the
 * locked range into the buffer object.
 */
abstract class OpenGlBuffer {
	OpenGlRenderer renderer;
	int target;
	boolean dynamic;
	int bufferId;
	/**
	 * size is the bytes in use and capacity the bytes allocated. After setLevel, capacity is at
	 * least size.
	 */
	int size;
	int capacity;
	ByteBuffer memory;
	/**
	 * The native address of memory, or 0 once execute has run.
	 */
	long address;
	int lockedOffset;
	int lockedLength;

	OpenGlBuffer(OpenGlRenderer renderer, int target, boolean dynamic) {
		this.renderer = renderer;
		this.target = target;
		this.dynamic = dynamic;
	}

	/**
	 * Sets the size in bytes. Growing replaces the storage, so earlier contents are lost; a smaller
	 * size keeps the storage and its contents.
	 */
	void setLevel(int size) {
		this.size = size;
		if (size > this.capacity) {
			// Native byte order makes values written through the address match what GL reads on
			// this machine.
			this.memory = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
			this.address = DirectBufferHelper.getDirectBufferAddress(this.memory);
			if (this.renderer.vboSupported) {
				// One buffer id is kept for the whole life of the buffer. Each growth only
				// re-specifies its storage.
				if (this.bufferId == 0) {
					int[] names = new int[1];
					OpenGL.glGenBuffersARB(1, names, 0);
					this.bufferId = names[0];
				}
				OpenGL.glBindBufferARB(this.target, this.bufferId);
				// GL_DYNAMIC_DRAW_ARB (35048) or GL_STATIC_DRAW_ARB (35044)
				OpenGL.glBufferDataARBa(this.target, size, 0L, this.dynamic ? 35048 : 35044);
				// bufferMemory grows by the difference in size. For example, growing from 1024 to
				// 4096 adds 3072.
				this.renderer.bufferMemory += size - this.capacity;
			}
			this.capacity = size;
		}
	}

	public int getSize() {
		return this.size;
	}

	/**
	 * The native address of length bytes at offset.
	 */
	public long lock(int offset, int length) {
		this.lockedOffset = offset;
		this.lockedLength = length;
		// Writes through this address go to native memory only. The buffer object sees them at
		// unlock.
		return this.address + offset;
	}

	public void unlock() {
		// Without a buffer object, GL reads native memory directly, so there is nothing to copy.
		if (this.bufferId != 0 && this.lockedLength > 0) {
			OpenGL.glBindBufferARB(this.target, this.bufferId);
			OpenGL.glBufferSubDataARBa(this.target, this.lockedOffset, this.lockedLength, this.address + this.lockedOffset);
		}
		// Reset so that a second unlock copies nothing.
		this.lockedLength = 0;
	}

	/**
	 * Copies length bytes from native memory at source to offset.
	 */
	public boolean upload(int offset, int length, long source) {
		// With a buffer object, the bytes go straight to GL and native memory is not updated. A
		// later lock and unlock over that range would upload whatever native memory holds.
		if (this.bufferId != 0) {
			OpenGL.glBindBufferARB(this.target, this.bufferId);
			OpenGL.glBufferSubDataARBa(this.target, offset, length, source);
		} else {
			this.renderer.unsafe.copyMemory(source, this.address + offset, length);
		}
		return true;
	}

	/**
	 * Sets the size to length bytes and fills them from the start of source.
	 */
	public boolean upload(int length, Source source) {
		// Resizing comes first so the storage holds length bytes. The whole range is then
		// rewritten, so losing old contents on growth does not matter.
		this.setLevel(length);
		return this.upload(0, length, source.getAddress());
	}

	/**
	 * Binds the buffer object, or unbinds the target so that GL reads client memory.
	 */
	public void bind() {
		OpenGL.glBindBufferARB(this.target, this.bufferId);
	}

	/**
	 * The pointer that gl*Pointer and glDrawElements take: an offset into the bound buffer object,
	 * or the address of the client memory.
	 */
	final long getOffset() {
		// With a buffer object bound, pointers are offsets into it, and the buffer starts at 0.
		return this.bufferId != 0 ? 0L : this.address;
	}

	/**
	 * The buffer object is deleted through the renderer's queue, so this may run on any thread.
	 */
	public void execute() {
		if (this.bufferId != 0) {
			// capacity is passed because it is the byte count the buffer object was given.
			this.renderer.queueBufferDelete(this.bufferId, this.capacity);
			this.bufferId = 0;
		}
		this.memory = null;
		this.address = 0L;
		// After this, a later setLevel with a positive size allocates fresh storage and, since
		// bufferId is 0, generates a new buffer id.
		this.capacity = 0;
		this.size = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		// A second execute does nothing to GL because bufferId is already 0.
		this.execute();
		super.finalize();
	}
}
