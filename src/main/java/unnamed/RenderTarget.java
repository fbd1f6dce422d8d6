/*
 * Wraps a Direct3D render-target surface created through jagdx on a Device and reports its handle
 * and size as a Cursor. The constructor creates the surface and registers it with the device.
 * close releases the surface and unregisters it, while releaseHandle, also run by finalize, passes
 * the handle to the device's freeHandle instead.
 */
package unnamed;

import jagdx.IDirect3DDevice;
import jagdx.IUnknown;

public class RenderTarget implements Cursor {

	Device device;

	long handle;

	ScriptOpcode format;

	Flags dataType;

	int width;

	int height;

	@Override
	public final void finalize() {
		// Garbage collection frees through the device without unregistering.
		releaseHandle();
	}

	RenderTarget(Device device, ScriptOpcode multisample, Flags sampleDesc, int width, int height, int usage) {
		this.device = device;
		this.width = width;
		this.height = height;
		this.format = multisample;
		this.dataType = sampleDesc;
		this.handle = IDirect3DDevice.CreateRenderTarget(this.device.handle, width, height, Device.toD3dFormat(this.format, this.dataType), 0 + usage, 0, false);
		this.device.register(this);
	}

	@Override
	public final void close() {
		// A zero handle marks the surface as already freed, so repeated calls never free it twice.
		if (handle != 0L) {
			IUnknown.Release(handle);
			handle = 0L;
		}
		// Undoes the register call made in the constructor.
		device.unregister(this);
	}

	public final void releaseHandle() {
		if (handle != 0L) {
			device.freeHandle(handle);
			handle = 0L;
		}
	}

	@Override
	public final long getPosition() {
		return handle;
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final int getHeight() {
		return height;
	}
}
