package unnamed;

import prinevio.OpenGL;

/**
 * Attaches the owner's texture at the stored level. Release does nothing, and width and height
 * are both the owner's face size.
 */
public class FramebufferAttachment implements Renderable {
	
	int textureTarget;
	int level;
	MatrixState owner;
	
	/* constructors */
	
	FramebufferAttachment(MatrixState state, int attachmentPoint, int level) {
		this.level = level;
		this.owner = state;
		this.textureTarget = attachmentPoint;
	}
	
	/* renderable overrides */

	@Override
	public final void setLayer(int attachment) {	
		// 36160 is GL_FRAMEBUFFER_EXT
		OpenGL.glFramebufferTexture2DEXT(36160, attachment, textureTarget, owner.textureName, level);
	}

	@Override
	public final void close() {}

	@Override
	public final int getWidth() {
		return owner.size;
	}

	@Override
	public final int getHeight() {
		return owner.size;
	}
	
}
