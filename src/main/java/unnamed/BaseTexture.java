/*
 * The constructor creates a GL texture name and adds its estimated byte size to the renderer's
 * textureMemory. unbind, or finalization, queues the name and size for deletion. The upload
 * methods send level 0 and ask for generated mipmaps, and bind sets the filters after binding
 * through the renderer. All parameter and upload calls act on the currently bound texture, so the
 * texture must be bound first.
 */
package unnamed;

import prinevio.OpenGL;

/** A texture object of the OpenGL renderer: its target, name, format and data type, bound and released through the renderer. */
abstract class BaseTexture implements TextureBinding {
	OpenGlRenderer renderer;
	int target;
	int textureId;
	ScriptOpcode format;
	Flags dataType;
	boolean mipmapped;
	int memorySize;

	BaseTexture(OpenGlRenderer renderer, int target, ScriptOpcode format, Flags dataType, int texelCount, boolean mipmapped) {
		this.renderer = renderer;
		this.target = target;
		this.format = format;
		this.dataType = dataType;
		this.mipmapped = mipmapped;
		// glGenTextures writes into an array, so a one-element array receives the new name.
		final int[] names = new int[1];
		OpenGL.glGenTextures(1, names, 0);
		this.textureId = names[0];
		// The estimate is texelCount times format.argumentCount times dataType.width; for example,
		// 65536 × 4 × 1 = 262144.
		this.memorySize = texelCount * format.argumentCount * dataType.width;
		this.renderer.textureMemory += this.memorySize;
	}

	/**
	 * Binds the texture to its target on the active texture unit.
	 */
	public void upload() {
		// upload binds directly with glBindTexture, while bind goes through renderer.bindTexture.
		OpenGL.glBindTexture(this.target, this.textureId);
	}

	/**
	 * Sets the sampling filter: Holder.defaultInstance filters linearly (between levels too when
	 * the texture is mipmapped), the other holder takes the nearest texel.
	 */
	public void bind(Holder filter) {
		// Binding first makes the parameters below apply to this texture and not to whichever
		// texture was bound before.
		this.renderer.bindTexture(this);
		final boolean linear = filter == Holder.defaultInstance;
		// GL_TEXTURE_MIN_FILTER (10241): LINEAR_MIPMAP_LINEAR (9987), NEAREST_MIPMAP_NEAREST (9984),
		// LINEAR (9729) or NEAREST (9728); GL_TEXTURE_MAG_FILTER (10240): LINEAR or NEAREST.
		OpenGL.glTexParameteri(this.target, 10241, this.mipmapped ? (linear ? 9987 : 9984) : (linear ? 9729 : 9728));
		// Magnification never uses mipmap levels, so it only chooses between linear and nearest.
		OpenGL.glTexParameteri(this.target, 10240, linear ? 9729 : 9728);
	}

	/**
	 * False once unbind has given the texture name back.
	 */
	public boolean isValid() {
		return this.textureId != 0;
	}

	/**
	 * Gives the name back; the renderer deletes it, and takes its size off textureMemory, on the
	 * thread that holds the context.
	 */
	public void unbind() {
		if (this.textureId != 0) {
			// Zeroing the name after queuing makes any second unbind, including the one from
			// finalize, do nothing. The memory is therefore subtracted only once.
			this.renderer.queueTextureDelete(this.textureId, this.memorySize);
			this.textureId = 0;
		}
	}

	/**
	 * A texture that is dropped without unbind gives its name back here, as OpenGlBuffer does:
	 * OpenGlRenderer.setMode runs System.gc once the textures, buffers and renderbuffers pass
	 * 96 MiB, so that such names reach the queue.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.unbind();
		super.finalize();
	}

	/**
	 * Builds the smaller levels of the bound texture from the level 0 already uploaded.
	 */
	final void initialize() {
		// Must run with this texture bound, after level 0 is in place; it uses the EXT
		// framebuffer-object entry point.
		OpenGL.glGenerateMipmapEXT(this.target);
	}

	/**
	 * Level 0 from bytes in the texture's format; with GL_GENERATE_MIPMAP (33169) on, the driver
	 * builds the smaller levels from it.
	 */
	final void uploadBytes(int target, int width, int height, byte[] data) {
		// GL_GENERATE_MIPMAP is set before the image call so the driver builds the levels when
		// level 0 arrives. The parameter goes on this.target, while the image goes to the target
		// argument.
		OpenGL.glTexParameteri(this.target, 33169, 1);
		// 5121 is GL_UNSIGNED_BYTE. The internal format comes from toGlFormat of format and data
		// type, and the pixel layout from toGlInternalFormat of format alone.
		OpenGL.glTexImage2Dub(target, 0, OpenGlRenderer.toGlFormat(this.format, this.dataType), width, height, 0, OpenGlRenderer.toGlInternalFormat(this.format), 5121, data, 0);
	}

	/**
	 * Level 0 from GL_BGRA (32993) ints into RGBA (6408) storage, smaller levels generated.
	 */
	final void uploadInts(int target, int width, int height, int[] data) {
		OpenGL.glTexParameteri(this.target, 33169, 1);
		// The pixel type comes from renderer.readPixelType, not from a fixed constant.
		OpenGL.glTexImage2Di(target, 0, 6408, width, height, 0, 32993, this.renderer.readPixelType, data, 0);
	}

	/**
	 * Level 0 from GL_FLOAT (5126) data, smaller levels generated.
	 */
	final void uploadFloats(int target, int width, int height, float[] data) {
		OpenGL.glTexParameteri(this.target, 33169, 1);
		OpenGL.glTexImage2Df(target, 0, OpenGlRenderer.toGlFormat(this.format, this.dataType), width, height, 0, OpenGlRenderer.toGlInternalFormat(this.format), 5126, data, 0);
	}
}
