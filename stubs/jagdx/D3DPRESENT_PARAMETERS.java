// Stand-in for jagdx.D3DPRESENT_PARAMETERS (Direct3D 9 binding): presentation parameters for a window.
package jagdx;

import java.awt.Canvas;

public class D3DPRESENT_PARAMETERS {
	public boolean Windowed;
	public int BackBufferCount;
	public int PresentationInterval;
	public int BackBufferWidth;
	public int BackBufferHeight;
	/** D3DFMT_D24S8. */
	public int AutoDepthStencilFormat = 75;
	public int MultiSampleType;
	public int MultiSampleQuality;
	final Canvas window;

	public D3DPRESENT_PARAMETERS(Canvas window) {
		this.window = window;
		// The size is fixed from the canvas here; Direct3D 9 takes zero sizes from the window.
		this.BackBufferWidth = window.getWidth();
		this.BackBufferHeight = window.getHeight();
	}
}
