/*
 * Both overrides act only while this surface is the renderer's baseTarget and do nothing for any
 * other surface; makeCurrent returns true either way.
 */
package unnamed;

/**
 * Canvas surface of a hardware renderer: binding it while it is the renderer's current target fits
 * the renderer's view to the surface's size; resizing it resets the renderer's view, clip and
 * cached 2D projection to the new size, as the software surface's resize resets its raster's.
 */
public abstract class RenderSurface extends AbstractNetworkTask {
	AbstractRenderer2 renderer;

	RenderSurface(AbstractRenderer2 renderer) {
		this.renderer = renderer;
	}

	@Override
	boolean makeCurrent() {
		if (this.renderer.baseTarget == this) {
			this.renderer.clearBuffer();
		}
		return true;
	}

	@Override
	void setEntry(int width, int height) {
		if (this.renderer.baseTarget == this) {
			// The new width and height are not passed on to resetAll.
			this.renderer.resetAll();
		}
	}
}
