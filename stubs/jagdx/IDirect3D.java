// Stand-in for jagdx.IDirect3D (Direct3D 9 binding): the Direct3D object, its format checks and
// device creation. Every common format passes the checks; devices draw nothing.
package jagdx;

import java.awt.Canvas;

public final class IDirect3D {
	private IDirect3D() {
	}

	public static long Direct3DCreate() {
		return Registry.add(new Registry.Resource());
	}

	/** Back-buffer, texture and depth formats of a common Direct3D 9 adapter. */
	private static boolean known(int format) {
		switch (format) {
			case 20: case 21: case 22: case 23: case 28: case 34: case 36: case 50: case 51:
			case 71: case 75: case 77: case 80: case 81: case 111: case 112: case 113: case 114:
			case 115: case 116: case 0x31545844: case 0x35545844:
				return true;
		}
		return false;
	}

	public static int CheckDeviceFormat(long d3d, int adapter, int deviceType, int adapterFormat, int usage, int resourceType, int checkFormat) {
		// Usage, resource type and device type are ignored here; Direct3D 9 asks the driver about
		// that combination.
		return Registry.get(d3d) != null && adapter == 0 && known(adapterFormat) && known(checkFormat) ? Registry.S_OK : Registry.D3DERR_NOTAVAILABLE;
	}

	public static int CheckDepthStencilMatch(long d3d, int adapter, int deviceType, int adapterFormat, int renderTargetFormat, int depthStencilFormat) {
		return Registry.get(d3d) != null && adapter == 0 && known(renderTargetFormat) && known(depthStencilFormat) ? Registry.S_OK : Registry.D3DERR_NOTAVAILABLE;
	}

	public static int CheckDeviceMultiSampleType(long d3d, int adapter, int deviceType, int surfaceFormat, boolean windowed, int multiSampleType) {
		// Any format passes here; in Direct3D 9 the answer depends on the hardware.
		return Registry.get(d3d) != null && adapter == 0 && multiSampleType >= 0 && multiSampleType <= 16 ? Registry.S_OK : Registry.D3DERR_NOTAVAILABLE;
	}

	/** A device whose implicit swap chain is sized from params. */
	public static long CreateDevice(long d3d, int adapter, int deviceType, Canvas window, int behaviorFlags, D3DPRESENT_PARAMETERS params) {
		if (Registry.get(d3d) == null || adapter != 0) {
			return 0L;
		}
		long device = Registry.add(new Registry.Resource());
		Registry.device(device).resize(params.BackBufferWidth, params.BackBufferHeight);
		return device;
	}
}
