package unnamed;

import prinevio.OpenGL;

public class FramebufferAttachment2 implements SoundControl {


	GlTexture texture;
	int level;

	@Override
	public final void setLevel(int attachment) {
		// 36160 is GL_FRAMEBUFFER_EXT. The attachment point comes in through this parameter.
		OpenGL.glFramebufferTexture2DEXT(36160, attachment, texture.name, texture.target, level);
	}

	@Override
	public final int getWidth() {
		return texture.width();
	}

	@Override
	public final int getHeight() {
		return texture.height();
	}

	/**
	 * The texture is not deleted here.
	 */
	@Override
	public final void release() {}

	FramebufferAttachment2(GlTexture texture, int level) {
		this.level = level;
		this.texture = texture;
	}
}
