/*
 * Keeps one GL framebuffer name and the renderbuffers attached to it. sendPacket and handle swap
 * the colour or depth attachment after checking its size against the other one. When the renderer
 * reports this target as current, they call makeCurrent again. makeCurrent attaches each buffer or
 * empties its slot, isReady returns drawing to the default framebuffer, and release hands the name
 * to the renderer for deletion.
 */
package unnamed;

import prinevio.OpenGL;

/**
 * A GL framebuffer object of the OpenGL renderer, with one colour and one depth attachment that
 * must share dimensions. width and height follow whichever attachment was set last and fall to 0
 * only when both are detached.
 */
public class GlRenderTarget extends ClientHandler {
	OpenGlRenderer renderer;
	/**
	 * GL framebuffer name from glGenFramebuffersEXT; release sets it to 0, so a second release
	 * queues nothing.
	 */
	int framebufferId;
	/**
	 * Held as SoundControl so makeCurrent can call setLevel; sendPacket and handle cast their
	 * argument, so a non-null target of any other class throws ClassCastException.
	 */
	SoundControl colorBuffer = null;
	SoundControl depthBuffer = null;
	int width = 0;
	int height = 0;

	/**
	 * The binding fills an array at an offset, hence the one-element array; the framebuffer is
	 * only named here, and nothing is bound or attached.
	 */
	GlRenderTarget(OpenGlRenderer renderer) {
		this.renderer = renderer;
		final int[] names = new int[1];
		OpenGL.glGenFramebuffersEXT(1, names, 0);
		this.framebufferId = names[0];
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
	 * Only attachment slot 0 is accepted. A colour target whose size differs from the current
	 * depth buffer is rejected.
	 */
	@Override
	public final void sendPacket(int slot, SlotTarget target) {
		if (slot != 0) {
			throw new RuntimeException();
		} else if (this.depthBuffer != null && target != null && (this.depthBuffer.getWidth() != target.getWidth() || this.depthBuffer.getHeight() != target.getHeight())) {
			// Thrown before any field changes, so a mismatched colour target leaves the old
			// attachment and size in place.
			throw new RuntimeException();
		} else {
			this.colorBuffer = (SoundControl) target;
			// With colour detached the size stays as it was, which equals the depth buffer's; e.g.
			// colour 640x480 over depth 640x480, then sendPacket(0, null), still reports 640x480.
			if (target != null) {
				this.width = target.getWidth();
				this.height = target.getHeight();
			} else if (this.depthBuffer == null) {
				this.width = 0;
				this.height = 0;
			}
			// Rebinds only when the renderer reports this target as current, so the new attachment
			// takes effect at once; otherwise it waits for the next makeCurrent.
			if (this.renderer.getTarget(-18431) == this) {
				this.makeCurrent();
			}
		}
	}

	/**
	 * A depth target whose size differs from the current colour buffer is rejected before anything
	 * changes.
	 */
	@Override
	public final void handle(Refreshable depthTarget) {
		if (this.colorBuffer != null && depthTarget != null && (this.colorBuffer.getWidth() != depthTarget.getWidth() || this.colorBuffer.getHeight() != depthTarget.getHeight())) {
			throw new RuntimeException();
		} else {
			this.depthBuffer = (SoundControl) depthTarget;
			if (depthTarget != null) {
				this.width = depthTarget.getWidth();
				this.height = depthTarget.getHeight();
			} else if (this.colorBuffer == null) {
				this.width = 0;
				this.height = 0;
			}
			if (this.renderer.getTarget(-4610) == this) {
				this.makeCurrent();
			}
		}
	}

	@Override
	public final boolean isConnected() {
		return true;
	}

	/**
	 * Empty: the size comes only from the attachments.
	 */
	@Override
	public final void setDimensions(int x, int y, int width, int height, int offsetX, int offsetY, boolean enabled, boolean immediate) {
	}

	/**
	 * Binds the framebuffer with its attachments and fits the renderer's view to it.
	 */
	@Override
	final boolean makeCurrent() {
		// 36160 is GL_FRAMEBUFFER_EXT, 36064 GL_COLOR_ATTACHMENT0_EXT, 36096 GL_DEPTH_ATTACHMENT_EXT
		// and 36161 GL_RENDERBUFFER_EXT; a detached slot gets renderbuffer 0.
		OpenGL.glBindFramebufferEXT(36160, this.framebufferId);
		if (this.colorBuffer != null) {
			this.colorBuffer.setLevel(36064);
			OpenGL.glDrawBuffer(36064);
			OpenGL.glReadBuffer(36064);
		} else {
			// Draw and read buffer 0 (GL_NONE) means no colour is written or read while only depth
			// may be attached.
			OpenGL.glFramebufferRenderbufferEXT(36160, 36064, 36161, 0);
			OpenGL.glDrawBuffer(0);
			OpenGL.glReadBuffer(0);
		}
		if (this.depthBuffer != null) {
			this.depthBuffer.setLevel(36096);
		} else {
			OpenGL.glFramebufferRenderbufferEXT(36160, 36096, 36161, 0);
		}
		if (this.renderer.getTarget(-18431) == this) {
			this.renderer.clearBuffer();
		}
		return true;
	}

	/**
	 * Unbinds the framebuffer, so drawing goes back to the window.
	 */
	@Override
	final boolean isReady() {
		OpenGL.glBindFramebufferEXT(36160, 0);
		// 1029 is GL_BACK.
		OpenGL.glDrawBuffer(1029);
		OpenGL.glReadBuffer(1029);
		return true;
	}

	/**
	 * Gives the framebuffer name back to the renderer; the attachments stay with their owners.
	 */
	@Override
	public final void release() {
		if (this.framebufferId != 0) {
			this.renderer.queueFramebufferDelete(this.framebufferId);
			this.framebufferId = 0;
		}
	}
}
