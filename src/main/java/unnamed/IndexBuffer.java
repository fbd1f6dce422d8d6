/*
 * Wraps a native Direct3D index buffer through the jagdx bindings, and registers with the device
 * on construction. setLevel sizes the buffer in bytes from the layout width and creates a new
 * native buffer only when the size grows. lock, unlock and upload all act on the current handle,
 * so setLevel must have run first. execute releases the handle, zeroes both sizes and unregisters
 * from the device.
 */
package unnamed;

import jagdx.IDirect3DDevice;
import jagdx.IDirect3DIndexBuffer;
import jagdx.IUnknown;

public class IndexBuffer implements Lifecycle
{

	Device device;
	int allocatedSize;
	int requiredSize;
	Flags layout;
	boolean dynamic;
	long handle = 0L;

	@Override
	public final int getSize() {
		return requiredSize;
	}

	IndexBuffer(Device device, Flags layout, boolean dynamic) {
		this.device = device;
		this.layout = layout;
		this.dynamic = dynamic;
		this.device.register(this);
	}

	@Override
	public final Flags getBuffer() {
		return layout;
	}

	@Override
	public final void setLevel(int count) {
		// For example, a layout width of 2 and count 300 give 600 bytes; a later count of 100 sets
		// requiredSize to 200 and keeps the 600-byte buffer.
		requiredSize = layout.width * count;
		// only reallocate when growing
		if(requiredSize > allocatedSize) {
			if(handle != 0L) {
				IUnknown.Release(handle);
			}
			// Dynamic buffers use pool 0 with usage bit 0x200 added, and others use pool 1. The
			// format code depends only on whether the layout is SHORT.
			int usage = 8;
			int pool;
			if(dynamic) {
				pool = 0;
				usage |= 0x200;
			} else {
				pool = 1;
			}
			handle = IDirect3DDevice.CreateIndexBuffer(device.handle, requiredSize, usage, layout == Flags.SHORT ? 101 : 102, pool);
			allocatedSize = requiredSize;
		}
	}

	@Override
	public final long lock(int offset, int length) {
		// Lock flag 8192 is passed only for dynamic buffers, and upload uses the same rule.
		return IDirect3DIndexBuffer.Lock(handle, offset, length, dynamic ? 8192 : 0);
	}

	@Override
	public final void unlock() {
		IDirect3DIndexBuffer.Unlock(handle);
	}

	@Override
	public final boolean upload(int offset, int length, long source) {
		return jagdx.a.f(IDirect3DIndexBuffer.Upload(handle, offset, length, dynamic ? 8192 : 0, source));
	}

	@Override
	public final void execute() {
		if(handle != 0L) {
			IUnknown.Release(handle);
			handle = 0L;
		}
		// With allocatedSize at 0, the next setLevel with a positive count creates a fresh buffer.
		allocatedSize = 0;
		requiredSize = 0;
		device.unregister((Callback) this);
	}
}
