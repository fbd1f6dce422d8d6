package unnamed;

import prinevio.OpenGL;

/**
 * Attaches the owner's texture at the stored level. Release does nothing, and both slot getters
 * return owner.slotCount.
 */
public class FramebufferAttachment implements Renderable {
	
	int attachmentPoint;
	int level;
	MatrixState owner;
	
	/* constructors */
	
	FramebufferAttachment(MatrixState state, int attachmentPoint, int level) {
		this.level = level;
		this.owner = state;
		this.attachmentPoint = attachmentPoint;
	}
	
	/* renderable overrides */

	@Override
	public final void attach(int i) {	
		// 36160 is GL_FRAMEBUFFER_EXT
		OpenGL.glFramebufferTexture2DEXT(36160, i, attachmentPoint, owner.textureId, level);
	}

	@Override
	public final void release() {}

	@Override
	public final int getSlots() {
		return owner.slotCount;
	}

	@Override
	public final int getSlotCount() {
		return owner.slotCount;
	}
	
}
