/*
 * Wraps a 3D texture. Each constructor sizes the base resource as w*h*depth, binds the texture,
 * allocates level 0 with glTexImage3Dub and turns filtering on; one leaves the storage without
 * pixel data, the other uploads a caller byte array whose layout is given by dataFormat.
 * copySubImage binds the texture and copies a rectangle of the current read framebuffer into one
 * depth slice.
 */
package unnamed;

import prinevio.OpenGL;

public class Texture3D extends RenderCommand {
	int height;
	int depth;
	int width;
	Texture3D(GLContext context, ScriptOpcode format, Flags flags, int w,
			int h, int depth) {
		super(context, 32879, format, flags, w * h * depth, false);
		this.width = w;
		this.height = h;
		this.depth = depth;
		this.context.bindTexture(this);
		OpenGL.glTexImage3Dub(this.target, 0,
				OpenGlRenderer.toGlFormat(this.internalFormat, this.pixelType), this.width,
				this.height, this.depth, 0, OpenGlRenderer.toGlInternalFormat(this.internalFormat), 5121,
				null, 0);
		this.setFiltering(true);
	}
	final void copySubImage(int xOffset, int yOffset, int zOffset, int copyWidth, int copyHeight,
			int srcX, int srcY) {
		this.context.bindTexture(this);
		OpenGL.glCopyTexSubImage3D(this.target, 0, xOffset, yOffset, zOffset, srcX,
				srcY, copyWidth, copyHeight);
		// glFlush submits the copy to the GL before the method returns.
		OpenGL.glFlush();
	}
	Texture3D(GLContext context, ScriptOpcode format, Flags flags, int w,
			int h, int depth, byte[] data, ScriptOpcode dataFormat) {
		super(context, 32879, format, flags, w * h * depth, false);
		this.width = w;
		this.height = h;
		this.depth = depth;
		this.context.bindTexture(this);
		// The pixel-store setting is changed to 1 only around this upload and set back to 4 right
		// after it.
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glTexImage3Dub(this.target, 0,
				OpenGlRenderer.toGlFormat(this.internalFormat, this.pixelType), this.width,
				this.height, this.depth, 0, OpenGlRenderer.toGlInternalFormat(dataFormat), 5121, data,
				0);
		OpenGL.glPixelStorei(3317, 4);
		this.setFiltering(true);
	}
}
