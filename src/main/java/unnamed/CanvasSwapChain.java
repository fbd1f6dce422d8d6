/*
 * Wraps a Direct3D swap chain that presents into an AWT Canvas, using either the device's own
 * implicit chain or an additional chain created for the canvas. open obtains the swap chain, its
 * first back buffer and a depth-stencil surface as native handles. close releases all three and
 * unregisters this chain from the owning Device. makeCurrent binds the back buffer and depth
 * surface to the device, reopening first if the handles were dropped, and the bound flag lets open
 * restore that binding after a resize.
 */
package unnamed;

import jagdx.D3DPRESENT_PARAMETERS;
import jagdx.IDirect3DDevice;
import jagdx.IDirect3DSwapChain;
import jagdx.IUnknown;

import java.awt.Canvas;

public class CanvasSwapChain extends RenderSurface implements Lifecycle2 {

	/**
	 * When set, the device's own swap chain is used instead of an additional one.
	 */
	boolean implicitSwapChain;
	Canvas canvas;
	long swapChain;
	Device owner;
	/**
	 * Set by makeCurrent, cleared by isReady, and read by open to rebind after reopening.
	 */
	boolean bound = false;
	int width;
	int height;
	long depthSurface;
	long backBuffer;
	D3DPRESENT_PARAMETERS presentParams;

	CanvasSwapChain(Device device, Canvas canvas, int width, int height, boolean implicit) {
		super(device);
		this.implicitSwapChain = false;
		this.canvas = canvas;
		this.owner = device;
		this.width = width;
		this.height = height;
		this.implicitSwapChain = implicit;
		this.open();
	}

	@Override
	public final boolean makeCurrent() {
		this.bound = true;
		// A zero handle means close ran earlier; if the owning device is already disposed, nothing
		// is reopened and the call fails.
		if (this.swapChain == 0L) {
			if (this.owner.disposed) {
				return false;
			}

			this.open();
		}

		if (jagdx.a.a(IDirect3DDevice.SetRenderTarget(this.owner.handle, 0, this.backBuffer))) {
			return false;
		} else if (jagdx.a.a(IDirect3DDevice.SetDepthStencilSurface(this.owner.handle, this.depthSurface))) {
			return false;
		} else {
			return super.makeCurrent();
		}
	}

	@Override
	final void setEntry(int newWidth, int newHeight) {
		// The old handles are released before the size changes, since the back buffer and depth
		// surface were made at the old size.
		this.close();
		this.width = newWidth;
		this.height = newHeight;
		// An implicit chain belongs to the device, so the device itself is resized before the
		// chain is fetched again.
		if (this.implicitSwapChain) {
			this.owner.resize(this.width, this.height);
		}

		this.open();
		super.setEntry(newWidth, newHeight);
	}

	@Override
	final boolean isReady() {
		this.bound = false;
		// Passing a zero handle unbinds the depth-stencil surface from the device.
		return jagdx.a.f(IDirect3DDevice.SetDepthStencilSurface(this.owner.handle, 0L));
	}

	@Override
	public final void open() {
		if (this.swapChain == 0L) {
			this.close();
			this.presentParams = new D3DPRESENT_PARAMETERS(this.canvas);
			this.presentParams.Windowed = true;
			this.presentParams.BackBufferCount = 1;
			// Integer.MIN_VALUE has the bit pattern 0x80000000, which is Direct3D's immediate
			// presentation interval.
			this.presentParams.PresentationInterval = Integer.MIN_VALUE;
			this.presentParams.BackBufferWidth = this.width;
			this.presentParams.BackBufferHeight = this.height;
			int depthStencilFormat;
			if (this.implicitSwapChain) {
				this.swapChain = IDirect3DDevice.GetSwapChain(this.owner.handle, 0);
				this.backBuffer = IDirect3DSwapChain.GetBackBuffer(this.swapChain, 0, 0);
				this.depthSurface = IDirect3DDevice.GetDepthStencilSurface(this.owner.handle);
			} else {
				// checkFormat also fills presentParams, and AutoDepthStencilFormat is read from it
				// for the separate depth surface; a false result aborts with a RuntimeException.
				if (!Device.checkFormat(this.owner.adapter, this.owner.format, this.owner.depthFormat, this.owner.presentFlags, this.owner.refreshRate, this.presentParams)) {
					throw new RuntimeException();
				}

				depthStencilFormat = this.presentParams.AutoDepthStencilFormat;
				this.swapChain = IDirect3DDevice.CreateAdditionalSwapChain(this.owner.handle, this.presentParams);
				this.backBuffer = IDirect3DSwapChain.GetBackBuffer(this.swapChain, 0, 0);
				this.depthSurface = IDirect3DDevice.CreateDepthStencilSurface(this.owner.handle, this.width, this.height, depthStencilFormat, this.presentParams.MultiSampleType, this.presentParams.MultiSampleQuality, false);
			}
		}

		// A surface that was current before a reopen, such as one in setEntry, is bound again.
		if (this.bound) {
			this.makeCurrent();
		}

	}

	@Override
	public final void close() {
		if (this.backBuffer != 0L) {
			IUnknown.Release(this.backBuffer);
			this.backBuffer = 0L;
		}

		if (this.depthSurface != 0L) {
			IUnknown.Release(this.depthSurface);
			this.depthSurface = 0L;
		}

		if (this.swapChain != 0L) {
			IUnknown.Release(this.swapChain);
			this.swapChain = 0L;
		}

		// Runs on every call, even when no handle was held.
		this.owner.removeSwapChain(this);
	}

	@Override
	public final void release() {
		this.close();
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	@Override
	public final int computeIndex(int x, int y) {
		// Presents the swap chain and returns the Present result code.
		return IDirect3DSwapChain.Present(this.swapChain, 0);
	}

	@Override
	public final int getCount() {
		return IDirect3DSwapChain.Present(this.swapChain, 0);
	}

	@Override
	public final int getWidth() {
		return this.width;
	}
}
