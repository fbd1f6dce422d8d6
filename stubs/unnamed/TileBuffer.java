// Stand-in for the framebuffer object of the fixed-function OpenGL toolkit (GLContext), through
// which TileRenderer runs its passes: the attachments it is given and their size are kept and read
// back; nothing is cleared, blitted or drawn, and it always reports itself complete.
package unnamed;

public class TileBuffer extends ClientHandler {
	SlotTarget[] outputs = new SlotTarget[2];
	Refreshable maskOutput;
	int width = 0;
	int height = 0;

	TileBuffer(GLContext context) {
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	/**
	 * width and height follow the attachment set last and fall to 0 only when none is left, as in
	 * the hardware renderers' framebuffers (GlRenderTarget, FrameBufferBinding).
	 */
	@Override
	public final void sendPacket(int slot, SlotTarget target) {
		this.outputs[slot] = target;
		if (target != null) {
			this.width = target.getWidth();
			this.height = target.getHeight();
		} else if (this.maskOutput == null && this.outputs[0] == null && this.outputs[1] == null) {
			this.width = 0;
			this.height = 0;
		}
	}

	@Override
	public final void handle(Refreshable target) {
		this.maskOutput = target;
		if (target != null) {
			this.width = target.getWidth();
			this.height = target.getHeight();
		} else if (this.outputs[0] == null && this.outputs[1] == null) {
			this.width = 0;
			this.height = 0;
		}
	}

	final void clear(int output) {
	}

	@Override
	public final boolean isConnected() {
		return true;
	}

	@Override
	public final void setDimensions(int x, int y, int width, int height, int offsetX, int offsetY, boolean enabled, boolean immediate) {
	}

	@Override
	final boolean makeCurrent() {
		return true;
	}

	@Override
	final boolean isReady() {
		return true;
	}

	@Override
	public final void release() {
		this.outputs[0] = null;
		this.outputs[1] = null;
		this.maskOutput = null;
		this.width = 0;
		this.height = 0;
	}
}
