/*
 * Owns one GL buffer name for a single target, together with its usage and allocated byte size.
 * Both constructors generate the name and bind it through the GLContext so that its binding cache
 * stays right. They then allocate length bytes with GL_DYNAMIC_DRAW (35048) or GL_STATIC_DRAW
 * (35044). upload rewrites the contents later, and finalize hands over to the subclass's unload.
 */
package unnamed;

import jaclib.memory.Buffer;
import prinevio.OpenGL;

/** A GL buffer object of the fixed-function toolkit, holding vertex or index data for one target. */
abstract class GlBuffer {
	GLContext context;
	int target;
	int bufferId;
	/**
	 * The bytes allocated on the GL side; upload reallocates only when new data exceeds this size.
	 */
	int capacity;
	boolean dynamic;

	GlBuffer(GLContext context, int target, byte[] data, int length, boolean dynamic) {
		this.context = context;
		this.target = target;
		this.dynamic = dynamic;
		final int[] names = new int[1];
		OpenGL.glGenBuffersARB(1, names, 0);
		this.bufferId = names[0];
		this.context.bindBuffer(this.target, this.bufferId);
		OpenGL.glBufferDataARBub(this.target, length, data, 0, this.dynamic ? 35048 : 35044);
		this.capacity = length;
	}

	GlBuffer(GLContext context, int target, Buffer data, int length, boolean dynamic) {
		this.context = context;
		this.target = target;
		this.dynamic = dynamic;
		final int[] names = new int[1];
		OpenGL.glGenBuffersARB(1, names, 0);
		this.bufferId = names[0];
		this.context.bindBuffer(this.target, this.bufferId);
		// Reads length bytes from the native address of data instead of from a Java array.
		OpenGL.glBufferDataARBa(this.target, length, data.getAddress(), this.dynamic ? 35048 : 35044);
		this.capacity = length;
	}

	/**
	 * Replaces the contents with the first length bytes of data, growing the buffer when they do
	 * not fit.
	 */
	final void upload(byte[] data, int length) {
		// Bound first because the data calls act on whatever buffer the target has bound. Example:
		// with capacity 1024, length 512 updates in place and keeps 1024, while length 2048
		// reallocates and capacity becomes 2048.
		this.context.bindBuffer(this.target, this.bufferId);
		if (length > this.capacity) {
			// GL_DYNAMIC_DRAW or GL_STATIC_DRAW
			OpenGL.glBufferDataARBub(this.target, length, data, 0, this.dynamic ? 35048 : 35044);
			this.capacity = length;
		} else {
			OpenGL.glBufferSubDataARBub(this.target, 0, length, data, 0);
		}
	}

	public final void bind() {
		this.context.bindBuffer(this.target, this.bufferId);
	}

	abstract void unload();

	@Override
	protected final void finalize() throws Throwable {
		this.unload();
		super.finalize();
	}
}
