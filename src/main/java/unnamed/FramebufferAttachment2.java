/*
 * Attaches one mipmap level of a rectangle texture to the bound framebuffer and reports that
 * texture's size; close releases nothing.
 */
package unnamed;

import prinevio.OpenGL;

public class FramebufferAttachment2 implements SoundControl {


	RectangleTexture texture;
	int level;

	@Override
	public final void setLevel(int attachment) {
		OpenGL.glFramebufferTexture2DEXT(36160, attachment, texture.target, texture.textureId, level);
	}

	@Override
	public final int getWidth() {
		return texture.getWidth();
	}

	@Override
	public final int getHeight() {
		return texture.getHeight();
	}

	@Override
	public final void close() {}

	FramebufferAttachment2(RectangleTexture texture, int level) {
		this.level = level;
		this.texture = texture;
	}
}
