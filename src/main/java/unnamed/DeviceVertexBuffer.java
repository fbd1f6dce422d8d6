/*
 * Holds one native vertex buffer for a Device. The constructor registers it, allocate creates or
 * regrows the buffer, and upload or lock and unlock fill it. execute, also reached through
 * release, frees the buffer, zeroes both sizes and unregisters. Every call works on the shared
 * handle, which is 0 while no buffer exists.
 */
package unnamed;

import jaclib.memory.Source;
import jagdx.IDirect3DDevice;
import jagdx.IDirect3DVertexBuffer;
import jagdx.IUnknown;

/** A vertex buffer of the Direct3D renderer, as IndexBuffer is its index buffer. */
public class DeviceVertexBuffer implements VertexBatchHandle, Callback {

	Device device;
	/**
	 * Byte capacity of the live buffer. Only allocate raises it, and execute sets it back to 0.
	 */
	int allocatedSize;
	/**
	 * The size last asked for, which getSize reports even when it is below the capacity.
	 */
	int requiredSize;
	int stride;
	boolean dynamic;
	long handle = 0L;

	DeviceVertexBuffer(Device device, boolean dynamic) {
		this.device = device;
		this.dynamic = dynamic;
		this.device.register(this);
	}

	/**
	 * Sets the size in bytes and the vertex stride; the buffer is recreated only when it grows,
	 * with the usage and pool of IndexBuffer.setLevel.
	 */
	@Override
	public final boolean allocate(int size, int stride) {
		this.stride = stride;
		this.requiredSize = size;
		// Only growth recreates the buffer. For example, allocate(1024) then allocate(512) keeps
		// the 1024-byte buffer and getSize returns 512, while a later allocate(2048) releases it
		// and builds a new one.
		if (this.requiredSize > this.allocatedSize) {
			if (this.handle != 0L) {
				IUnknown.Release(this.handle);
			}
			int usage = 8;
			int pool;
			if (this.dynamic) {
				pool = 0;
				usage |= 0x200;
			} else {
				pool = 1;
			}
			this.handle = IDirect3DDevice.CreateVertexBuffer(this.device.handle, this.requiredSize, usage, 0, pool);
			this.allocatedSize = this.requiredSize;
		}
		return this.handle != 0L;
	}

	@Override
	public final void release() {
		this.execute();
	}

	@Override
	public final boolean upload(int offset, int length, long address) {
		// Dynamic buffers pass the same flag, 8192, that lock uses, and the native result goes
		// through jagdx.a.f before it is returned.
		return jagdx.a.f(IDirect3DVertexBuffer.Upload(this.handle, offset, length, this.dynamic ? 8192 : 0, address));
	}

	/**
	 * Sizes the buffer to length bytes of the given stride and fills it from source.
	 */
	@Override
	public final boolean upload(int length, int stride, Source source) {
		// The && short-circuits, so nothing is uploaded when allocate ends with no handle.
		return this.allocate(length, stride) && this.upload(0, length, source.getAddress());
	}

	@Override
	public final void unlock() {
		IDirect3DVertexBuffer.Unlock(this.handle);
	}

	@Override
	public final int getSize() {
		return this.requiredSize;
	}

	@Override
	public final long lock(int offset, int length) {
		return IDirect3DVertexBuffer.Lock(this.handle, offset, length, this.dynamic ? 8192 : 0);
	}

	@Override
	public final void execute() {
		if (this.handle != 0L) {
			IUnknown.Release(this.handle);
			this.handle = 0L;
		}
		this.allocatedSize = 0;
		this.requiredSize = 0;
		this.device.unregister(this);
	}
}
