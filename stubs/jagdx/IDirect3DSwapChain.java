// Stand-in for jagdx.IDirect3DSwapChain (Direct3D 9 binding): back buffers and presenting; nothing is shown.
package jagdx;

public final class IDirect3DSwapChain {
	private IDirect3DSwapChain() {
	}

	/** The back buffer surface (only buffer 0 exists), with one more reference for the caller. */
	public static long GetBackBuffer(long swapChain, int index, int type) {
		Registry.Resource resource = Registry.get(swapChain);
		if (!(resource instanceof Registry.SwapChain) || index != 0) {
			return 0L;
		}
		return Registry.addRef(Registry.handleOf(((Registry.SwapChain) resource).backBuffer));
	}

	public static int Present(long swapChain, int flags) {
		return Registry.get(swapChain) instanceof Registry.SwapChain ? Registry.S_OK : Registry.D3DERR_INVALIDCALL;
	}
}
