/*
 * A 3D texture that uploads all of its byte data once, in the constructor. The three overrides
 * only delegate to `BaseTexture`.
 */
package unnamed;

import prinevio.OpenGL;

public class Texture3D2 extends BaseTexture implements FileLoader {

	int textureDepth;
	int textureWidth;
	int textureHeight;

	Texture3D2(OpenGlRenderer renderer, ScriptOpcode format, int width, int height, int depth, boolean autoInit, byte[] data) {
		// The element count is the product of the three dimensions. For example, 16×16×4 gives
		// 1024.
		super(renderer, 32879, format, Flags.BYTE, width * height * depth, autoInit);
		this.textureWidth = width;
		this.textureHeight = height;
		this.textureDepth = depth;
		// The texture must be bound before the upload so that `glTexImage3Dub` targets it.
		this.renderer.bindTexture(this);
		// byte-aligned rows while uploading, then back to the default alignment of 4
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glTexImage3Dub(this.target, 0, OpenGlRenderer.toGlFormat(this.format, this.dataType), this.textureWidth, this.textureHeight, this.textureDepth, 0, OpenGlRenderer.toGlInternalFormat(this.format), 5121, data, 0);
		OpenGL.glPixelStorei(3317, 4);
		// When `autoInit` is false, the caller is left to initialize the texture later.
		if (autoInit) {
			this.initialize();
		}

	}

	@Override
	public final void upload() {
		super.upload();
	}

	@Override
	public final void unbind() {
		super.unbind();
	}

	@Override
	public final void bind(Holder holder) {
		super.bind(holder);
	}
}
