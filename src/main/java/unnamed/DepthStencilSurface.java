/*
 * Wraps a native depth-stencil surface created on a Device through jagdx. The constructor creates
 * it and registers it with its owner; close releases the handle, zeroes it and unregisters, and
 * getPosition returns the handle, 0 after close.
 */
package unnamed;

import jagdx.IDirect3DDevice;
import jagdx.IUnknown;

public class DepthStencilSurface implements TimedTask {

    Device owner;
    long handle;

    Flags format;

    int height;

    int width;

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final long getPosition() {
        return handle;
    }

    @Override
    public final void close() {
        // Zeroing the handle keeps a second close from releasing it again.
        if (handle != 0) {
            IUnknown.Release(handle);
            handle = 0;

        }

        owner.unregister(this);
    }

    DepthStencilSurface(Device owner, Flags format, int width, int height, int multisampleType) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.format = format;

        this.handle = IDirect3DDevice.CreateDepthStencilSurface(owner.handle, width, height, Device.toNativeFormat(format), multisampleType, 0, false);

        owner.register(this);
    }
}
