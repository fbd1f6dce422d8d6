/*
 * Creates a GL renderbuffer with storage of the given format and size, plain or multisampled, and
 * adds its byte estimate to the renderer's targetMemory. A render target attaches it with setLevel
 * while its framebuffer is bound. close queues the name with the same size for deletion, and
 * finalize calls close for a buffer collected without it.
 */
package unnamed;

import prinevio.OpenGL;

/** A GL renderbuffer object of the OpenGL renderer: a colour or depth attachment of an offscreen target. */
public class GlRenderbuffer implements SoundControl {
	OpenGlRenderer renderer;
	int renderbufferId;
	ScriptOpcode format;
	Flags dataType;
	int width;
	int height;
	/**
	 * width * height * format.argumentCount * dataType.width; e.g. 256 x 256 x 4 x 1 gives 262144,
	 * the amount added to targetMemory now and passed back on close.
	 */
	int memorySize;

	GlRenderbuffer(OpenGlRenderer renderer, ScriptOpcode format, Flags dataType, int width, int height) {
		this(renderer, format, dataType, width, height, 0);
	}

	/**
	 * samples above 0 asks for a multisampled buffer of that many samples.
	 */
	GlRenderbuffer(OpenGlRenderer renderer, ScriptOpcode format, Flags dataType, int width, int height, int samples) {
		this.renderer = renderer;
		this.format = format;
		this.dataType = dataType;
		this.width = width;
		this.height = height;
		final int[] names = new int[1];
		OpenGL.glGenRenderbuffersEXT(1, names, 0);
		this.renderbufferId = names[0];
		// 36161 is GL_RENDERBUFFER_EXT.
		OpenGL.glBindRenderbufferEXT(36161, this.renderbufferId);
		if (samples > 0) {
			OpenGL.glRenderbufferStorageMultisampleEXT(36161, samples, OpenGlRenderer.toGlFormat(format, dataType), width, height);
		} else {
			OpenGL.glRenderbufferStorageEXT(36161, OpenGlRenderer.toGlFormat(format, dataType), width, height);
		}
		// Unbinds again, so creating a buffer leaves no renderbuffer bound.
		OpenGL.glBindRenderbufferEXT(36161, 0);
		this.memorySize = width * height * format.argumentCount * dataType.width;
		this.renderer.targetMemory += this.memorySize;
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
	 * Attaches the buffer at the given attachment point of the bound framebuffer.
	 */
	@Override
	public final void setLevel(int attachment) {
		// 36160 is GL_FRAMEBUFFER_EXT.
		OpenGL.glFramebufferRenderbufferEXT(36160, attachment, 36161, this.renderbufferId);
	}

	/**
	 * Gives the name back once; the renderer deletes it, and takes its size off targetMemory, on
	 * the thread that holds the context.
	 */
	@Override
	public final void close() {
		if (this.renderbufferId != 0) {
			this.renderer.queueRenderbufferDelete(this.renderbufferId, this.memorySize);
			this.renderbufferId = 0;
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		// close's zero check means a buffer that was already closed is not queued twice.
		this.close();
		super.finalize();
	}
}
