/*
 * Binds one mip level of a Texture2D2 to a framebuffer attachment point through
 * glFramebufferTexture2DEXT when setLevel is called; width and height come from the texture, and
 * close releases nothing.
 */
package unnamed;

import prinevio.OpenGL;

public class TextureAttachment implements SoundControl {

    int mipLevel;

    Texture2D2 texture;

    @Override
    public final int getHeight() {
        return this.texture.getHeight();
    }

    @Override
    public final void setLevel(int attachment) {
        OpenGL.glFramebufferTexture2DEXT(36160, attachment, this.texture.target, this.texture.textureId, this.mipLevel);
    }

    @Override
    public final void close() {
    }

    TextureAttachment(Texture2D2 texture, int mipLevel) {
        this.mipLevel = mipLevel;
        this.texture = texture;
    }

    @Override
    public final int getWidth() {
        return this.texture.getWidth();
    }
}
