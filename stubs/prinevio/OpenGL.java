// Stand-in for prinevio.OpenGL (the OpenGL binding and its context): contexts, surfaces and GL
// objects are created and handed out as ids, state that callers read back (matrices, texture
// images, the cleared framebuffer, shader and program status) is kept, and nothing is drawn.
package prinevio;

import java.awt.Canvas;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OpenGL {
	private static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
	private static final int MAX_TEXTURE_UNITS = 4;

	private static long nextHandle = 1L;
	private static OpenGL current;

	private long context;
	private final Map<Long, Canvas> surfaces = new HashMap<Long, Canvas>();
	private int swapInterval = 1;

	public OpenGL() {
	}

	/** Creates the context and target's surface, and returns the surface; 0 when the pixel format cannot be had. */
	public long init(Canvas target, int redBits, int greenBits, int blueBits, int depthBits, int stencilBits, int samples) {
		if (target == null || redBits < 0 || redBits > 8 || greenBits < 0 || greenBits > 8 || blueBits < 0 || blueBits > 8
				|| depthBits < 0 || depthBits > 24 || stencilBits < 0 || stencilBits > 8 || samples < 0) {
			return 0L;
		}
		synchronized (OpenGL.class) {
			this.context = nextHandle++;
		}
		long surface = prepareSurface(target);
		setSurface(surface);
		return surface;
	}

	/** Makes the context the current one (one for all threads). */
	public void f() {
		synchronized (OpenGL.class) {
			// The static gl methods never read current: they act on the one shared State whether
			// or not a context is current, while a GL call acts only on the calling thread's
			// current context.
			current = this;
		}
	}

	/** Clears the current context if it is this one. */
	public void b() {
		synchronized (OpenGL.class) {
			if (current == this) {
				current = null;
			}
		}
	}

	public void release() {
		b();
		this.surfaces.clear();
		this.context = 0L;
		synchronized (OpenGL.class) {
			State.images.clear();
			State.buffers.clear();
			State.bufferData.clear();
			State.shaders.clear();
			State.programs.clear();
			State.arbPrograms.clear();
		}
	}

	/** True when the extension is offered: the stand-in offers every extension the code asks for. */
	public boolean a(String extension) {
		return this.context != 0L && extension != null;
	}

	public void setSwapInterval(int interval) {
		this.swapInterval = interval;
	}

	public long prepareSurface(Canvas canvas) {
		if (this.context == 0L || canvas == null) {
			return 0L;
		}
		long surface;
		synchronized (OpenGL.class) {
			surface = nextHandle++;
		}
		this.surfaces.put(surface, canvas);
		return surface;
	}

	/** Draws into the given surface from now on; false when it is not one of this context's. */
	public boolean setSurface(long surface) {
		Canvas canvas = this.surfaces.get(surface);
		if (canvas == null) {
			return false;
		}
		State.framebuffer(canvas.getWidth(), canvas.getHeight());
		return true;
	}

	public void surfaceResized(long surface) {
		Canvas canvas = this.surfaces.get(surface);
		if (canvas != null) {
			State.framebuffer(canvas.getWidth(), canvas.getHeight());
		}
	}

	/** Nothing is drawn, so there is nothing to show. */
	public void swapBuffers(long surface) {
		if (!this.surfaces.containsKey(surface)) {
			throw new IllegalStateException("unknown surface " + surface);
		}
	}

	public void releaseSurface(Canvas canvas, long surface) {
		this.surfaces.remove(surface);
	}

	/** The GL state shared by the static entry points. */
	private static final class State {
		static final Set<Integer> enabled = new HashSet<Integer>();
		static int width;
		static int height;
		static int[] pixels = new int[0];
		static final float[] clearColor = new float[4];
		static final boolean[] colorMask = { true, true, true, true };
		static final int[] scissor = new int[4];
		static int rasterX;
		static int rasterY;
		static int unpackRowLength;
		static int unpackAlignment = 4;

		static int activeUnit;
		static int matrixMode = 5888;
		static final ArrayDeque<float[]> modelView = stack();
		static final ArrayDeque<float[]> projection = stack();
		static final ArrayDeque<float[]>[] texture = textureStacks();
		static final Map<Integer, Integer>[] bound = boundTables();
		static final Map<String, Image> images = new HashMap<String, Image>();

		static int nextName = 1;
		static final Set<Integer> buffers = new HashSet<Integer>();
		static final Map<Integer, Integer> boundBuffers = new HashMap<Integer, Integer>();
		static final Map<Integer, byte[]> bufferData = new HashMap<Integer, byte[]>();
		static final Map<Integer, Shader> shaders = new HashMap<Integer, Shader>();
		static final Map<Integer, Program> programs = new HashMap<Integer, Program>();
		static int currentProgram;
		static final Map<Integer, String> arbPrograms = new HashMap<Integer, String>();
		static final Map<Integer, Integer> boundArbProgram = new HashMap<Integer, Integer>();
		static int arbErrorPosition = -1;
		static int boundFramebuffer;
		static int boundRenderbuffer;

		static void framebuffer(int w, int h) {
			w = Math.max(w, 0);
			h = Math.max(h, 0);
			if (w != width || h != height) {
				width = w;
				height = h;
				// A new size starts from a zeroed colour buffer and resets the scissor width and
				// height to it, while GL sets the scissor box to the window size only when a
				// context is first attached to that window.
				pixels = new int[w * h];
				scissor[2] = w;
				scissor[3] = h;
			}
		}

		static ArrayDeque<float[]> stack() {
			ArrayDeque<float[]> stack = new ArrayDeque<float[]>();
			stack.push(identity());
			return stack;
		}

		@SuppressWarnings("unchecked")
		static ArrayDeque<float[]>[] textureStacks() {
			ArrayDeque<float[]>[] stacks = new ArrayDeque[MAX_TEXTURE_UNITS];
			for (int i = 0; i < stacks.length; i++) {
				stacks[i] = stack();
			}
			return stacks;
		}

		@SuppressWarnings("unchecked")
		static Map<Integer, Integer>[] boundTables() {
			Map<Integer, Integer>[] tables = new Map[MAX_TEXTURE_UNITS];
			for (int i = 0; i < tables.length; i++) {
				tables[i] = new HashMap<Integer, Integer>();
			}
			return tables;
		}

		static ArrayDeque<float[]> matrixStack() {
			switch (matrixMode) {
			case 5889:
				return projection;
			case 5890:
				return texture[activeUnit];
			// Unknown modes fall back to the model-view stack here; GL rejects them with
			// GL_INVALID_ENUM.
			default:
				return modelView;
			}
		}

		/** The key of the image of the texture bound to target's binding point on the active unit. */
		static String imageKey(int target, int level) {
			int binding = target >= 34069 && target <= 34074 ? 34067 : target;
			Integer name = bound[activeUnit].get(binding);
			return target + ":" + (name == null ? 0 : name.intValue()) + ":" + level;
		}
	}

	private static final class Image {
		final int width;
		final int height;
		final int depth;
		final int[] argb;
		byte[] compressed;

		Image(int width, int height, int depth) {
			this.width = width;
			this.height = height;
			this.depth = depth;
			this.argb = new int[width * height * depth];
		}
	}

	private static final class Shader {
		final int type;
		String source;
		boolean compiled;
		String log = "";

		Shader(int type) {
			this.type = type;
		}
	}

	private static final class Program {
		final Set<Integer> attached = new HashSet<Integer>();
		boolean linked;
		String log = "";
		final Map<String, Integer> locations = new HashMap<String, Integer>();
		final Map<Integer, float[]> uniforms = new HashMap<Integer, float[]>();
	}

	private static float[] identity() {
		float[] m = new float[16];
		m[0] = m[5] = m[10] = m[15] = 1.0F;
		return m;
	}

	/** Column-major m = m * n. */
	private static void multiply(float[] m, float[] n) {
		float[] r = new float[16];
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				float sum = 0.0F;
				for (int k = 0; k < 4; k++) {
					sum += m[k * 4 + row] * n[col * 4 + k];
				}
				r[col * 4 + row] = sum;
			}
		}
		System.arraycopy(r, 0, m, 0, 16);
	}

	// ---- names and state that is read back ----

	public static synchronized String glGetString(int name) {
		switch (name) {
		case 7936:
			return "Stand-in";
		case 7937:
			return "Stand-in renderer";
		case 7938:
			return "2.1 stand-in";
		// These fixed strings replace the driver's, and every other name gives null here, while GL
		// answers every valid name.
		default:
			return null;
		}
	}

	public static synchronized void glGetIntegerv(int name, int[] values, int offset) {
		switch (name) {
		case 34018:
			// A fixed 4, where GL reports the implementation's own count.
			values[offset] = MAX_TEXTURE_UNITS;
			break;
		case 34379:
			values[offset] = State.arbErrorPosition;
			break;
		// Other names throw here; GL answers every valid name and flags an unknown one with
		// GL_INVALID_ENUM.
		default:
			throw new UnsupportedOperationException("glGetIntegerv " + name);
		}
	}

	public static synchronized void glGetFloatv(int name, float[] values, int offset) {
		switch (name) {
		case 2982:
			System.arraycopy(State.modelView.peek(), 0, values, offset, 16);
			break;
		case 2983:
			System.arraycopy(State.projection.peek(), 0, values, offset, 16);
			break;
		case 2984:
			System.arraycopy(State.texture[State.activeUnit].peek(), 0, values, offset, 16);
			break;
		default:
			throw new UnsupportedOperationException("glGetFloatv " + name);
		}
	}

	public static synchronized void glEnable(int capability) {
		// Every capability is recorded, but only 3089 has any effect, on glClear's area.
		State.enabled.add(capability);
	}

	public static synchronized void glDisable(int capability) {
		State.enabled.remove(capability);
	}

	public static synchronized void glActiveTexture(int unit) {
		// No range check: a unit past the fourth makes later binding and texture-matrix calls
		// throw ArrayIndexOutOfBoundsException, where GL rejects it with GL_INVALID_ENUM.
		State.activeUnit = unit - 33984;
	}

	public static synchronized void glBindTexture(int target, int texture) {
		State.bound[State.activeUnit].put(target, texture);
	}

	public static synchronized void glGenTextures(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++) {
			names[offset + i] = State.nextName++;
		}
	}

	public static synchronized void glDeleteTextures(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++) {
			String infix = ":" + names[offset + i] + ":";
			// Only the name's images go; units with it bound keep the binding here, while GL
			// rebinds them to texture 0.
			State.images.keySet().removeIf(key -> key.contains(infix));
		}
	}

	public static synchronized void glGenBuffersARB(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++) {
			names[offset + i] = State.nextName++;
			State.buffers.add(names[offset + i]);
		}
	}

	public static synchronized void glDeleteBuffersARB(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++) {
			// Targets bound to a deleted name stay bound here, while GL resets them to 0, so a
			// later data call on such a target stores under the deleted name.
			State.buffers.remove(names[offset + i]);
			State.bufferData.remove(names[offset + i]);
		}
	}

	public static synchronized void glBindBufferARB(int target, int buffer) {
		State.boundBuffers.put(target, buffer);
	}

	/** Gives the buffer bound to target size bytes, copied from data[offset] unless data is null. */
	public static synchronized void glBufferDataARBub(int target, int size, byte[] data, int offset, int usage) {
		byte[] store = new byte[size];
		if (data != null) {
			System.arraycopy(data, offset, store, 0, size);
		}
		// Data goes under whatever name is bound, even 0 or one never generated, with no error; GL
		// refuses with GL_INVALID_OPERATION when no buffer is bound.
		State.bufferData.put(State.boundBuffers.getOrDefault(target, 0), store);
	}

	/** Like glBufferDataARBub, reading size bytes from native memory at data unless data is 0. */
	public static synchronized void glBufferDataARBa(int target, int size, long data, int usage) {
		byte[] store = new byte[size];
		for (int i = 0; data != 0L && i < size; i++) {
			store[i] = NativeMemory.UNSAFE.getByte(data + i);
		}
		State.bufferData.put(State.boundBuffers.getOrDefault(target, 0), store);
	}

	/** Like glBufferSubDataARBub, reading size bytes from native memory at data. */
	public static synchronized void glBufferSubDataARBa(int target, int dstOffset, int size, long data) {
		byte[] store = State.bufferData.get(State.boundBuffers.getOrDefault(target, 0));
		// Bytes are copied one at a time, so a range past the end throws after the earlier bytes
		// are written; GL flags such a call and changes nothing.
		for (int i = 0; store != null && i < size; i++) {
			store[dstOffset + i] = NativeMemory.UNSAFE.getByte(data + i);
		}
	}

	private static final class NativeMemory {
		static final sun.misc.Unsafe UNSAFE;

		static {
			try {
				java.lang.reflect.Field field = java.util.Arrays.stream(sun.misc.Unsafe.class.getDeclaredFields())
						.filter(f -> f.getType() == sun.misc.Unsafe.class).findFirst().orElseThrow(NoSuchFieldException::new);
				field.setAccessible(true);
				UNSAFE = (sun.misc.Unsafe) field.get(null);
			} catch (ReflectiveOperationException e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	public static synchronized void glBufferSubDataARBub(int target, int dstOffset, int size, byte[] data, int offset) {
		byte[] store = State.bufferData.get(State.boundBuffers.getOrDefault(target, 0));
		// With no store under the bound name the call does nothing, and a range past its end
		// throws IndexOutOfBoundsException, where GL records an error.
		if (store != null) {
			System.arraycopy(data, offset, store, dstOffset, size);
		}
	}

	// ---- matrices ----

	public static synchronized void glMatrixMode(int mode) {
		State.matrixMode = mode;
	}

	public static synchronized void glLoadIdentity() {
		System.arraycopy(identity(), 0, State.matrixStack().peek(), 0, 16);
	}

	public static synchronized void glLoadMatrixf(float[] matrix, int offset) {
		System.arraycopy(matrix, offset, State.matrixStack().peek(), 0, 16);
	}

	public static synchronized void glPushMatrix() {
		ArrayDeque<float[]> stack = State.matrixStack();
		// No depth limit here; GL raises GL_STACK_OVERFLOW once a stack is full.
		stack.push(stack.peek().clone());
	}

	public static synchronized void glPopMatrix() {
		ArrayDeque<float[]> stack = State.matrixStack();
		// Popping the last matrix is skipped without an error; GL skips it too but records
		// GL_STACK_UNDERFLOW.
		if (stack.size() > 1) {
			stack.pop();
		}
	}

	public static synchronized void glTranslatef(float x, float y, float z) {
		float[] t = identity();
		t[12] = x;
		t[13] = y;
		t[14] = z;
		multiply(State.matrixStack().peek(), t);
	}

	public static synchronized void glScalef(float x, float y, float z) {
		float[] s = identity();
		s[0] = x;
		s[5] = y;
		s[10] = z;
		multiply(State.matrixStack().peek(), s);
	}

	public static synchronized void glOrtho(double left, double right, double bottom, double top, double near, double far) {
		float[] o = identity();
		o[0] = (float) (2.0 / (right - left));
		o[5] = (float) (2.0 / (top - bottom));
		o[10] = (float) (-2.0 / (far - near));
		o[12] = (float) (-(right + left) / (right - left));
		o[13] = (float) (-(top + bottom) / (top - bottom));
		o[14] = (float) (-(far + near) / (far - near));
		multiply(State.matrixStack().peek(), o);
	}

	// ---- framebuffer: clearing, reading, copying ----

	public static synchronized void glClearColor(float red, float green, float blue, float alpha) {
		State.clearColor[0] = red;
		State.clearColor[1] = green;
		State.clearColor[2] = blue;
		State.clearColor[3] = alpha;
	}

	public static synchronized void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
		State.colorMask[0] = red;
		State.colorMask[1] = green;
		State.colorMask[2] = blue;
		State.colorMask[3] = alpha;
	}

	public static synchronized void glScissor(int x, int y, int width, int height) {
		State.scissor[0] = x;
		State.scissor[1] = y;
		State.scissor[2] = width;
		State.scissor[3] = height;
	}

	/** Clears the colour buffer (bit 0x4000) to the clear colour, within the scissor box when enabled. */
	public static synchronized void glClear(int mask) {
		// Depth and stencil bits are ignored, as no such buffers are kept; GL clears them as well.
		if ((mask & 0x4000) == 0) {
			return;
		}
		int color = toByte(State.clearColor[3]) << 24 | toByte(State.clearColor[0]) << 16 | toByte(State.clearColor[1]) << 8 | toByte(State.clearColor[2]);
		int keep = (State.colorMask[3] ? 0 : 0xff000000) | (State.colorMask[0] ? 0 : 0xff0000) | (State.colorMask[1] ? 0 : 0xff00) | (State.colorMask[2] ? 0 : 0xff);
		int x0 = 0;
		int y0 = 0;
		int x1 = State.width;
		int y1 = State.height;
		if (State.enabled.contains(3089)) {
			x0 = Math.max(x0, State.scissor[0]);
			y0 = Math.max(y0, State.scissor[1]);
			x1 = Math.min(x1, State.scissor[0] + State.scissor[2]);
			y1 = Math.min(y1, State.scissor[1] + State.scissor[3]);
		}
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int i = y * State.width + x;
				State.pixels[i] = State.pixels[i] & keep | color & ~keep;
			}
		}
	}

	/** Reads BGRA pixels (rows from the bottom) as ARGB ints for type 33639, as native-order bytes for 5121. */
	public static synchronized void glReadPixelsi(int x, int y, int width, int height, int format, int type, int[] data, int offset) {
		// GL accepts many more format and type pairs and applies the pack row length and
		// alignment, which are ignored here.
		if (format != 32993 || type != 33639 && type != 5121) {
			throw new UnsupportedOperationException("glReadPixels " + format + "/" + type);
		}
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int px = x + col;
				int py = y + row;
				int argb = px >= 0 && py >= 0 && px < State.width && py < State.height ? State.pixels[py * State.width + px] : 0;
				data[offset + row * width + col] = type == 5121 && !LITTLE_ENDIAN ? Integer.reverseBytes(argb) : argb;
			}
		}
	}

	public static synchronized void glRasterPos2i(int x, int y) {
		// Kept as the window position given; GL first transforms a raster position by the
		// model-view and projection matrices and the viewport.
		State.rasterX = x;
		State.rasterY = y;
	}

	/** Copies a block of the colour buffer (type 6144) to the raster position. */
	public static synchronized void glCopyPixels(int x, int y, int width, int height, int type) {
		// Depth and stencil copies are skipped here, while GL performs them.
		if (type != 6144) {
			return;
		}
		int[] block = framebufferBlock(x, y, width, height);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int px = State.rasterX + col;
				int py = State.rasterY + row;
				if (px >= 0 && py >= 0 && px < State.width && py < State.height) {
					State.pixels[py * State.width + px] = block[row * width + col];
				}
			}
		}
	}

	private static int[] framebufferBlock(int x, int y, int width, int height) {
		int[] block = new int[width * height];
		glReadPixelsi(x, y, width, height, 32993, 33639, block, 0);
		return block;
	}

	public static synchronized void glCopyTexImage2D(int target, int level, int internalFormat, int x, int y, int width, int height, int border) {
		Image image = new Image(width, height, 1);
		System.arraycopy(framebufferBlock(x, y, width, height), 0, image.argb, 0, width * height);
		State.images.put(State.imageKey(target, level), image);
	}

	public static synchronized void glCopyTexSubImage2D(int target, int level, int xOffset, int yOffset, int x, int y, int width, int height) {
		Image image = existing(target, level);
		writeBlock(image, xOffset, yOffset, 0, width, height, framebufferBlock(x, y, width, height));
	}

	public static synchronized void glCopyTexSubImage3D(int target, int level, int xOffset, int yOffset, int zOffset, int x, int y, int width, int height) {
		Image image = existing(target, level);
		writeBlock(image, xOffset, yOffset, zOffset, width, height, framebufferBlock(x, y, width, height));
	}

	// ---- texture images ----
	// Array offsets: bytes for byte[] data and for the int[]/float[] data of glTexImage2Di/2Df;
	// elements for the int[]/float[] data of glTexSubImage2Di/2Df and for every read-back.

	public static synchronized void glPixelStorei(int name, int value) {
		// Only the unpack row length and alignment are kept; every other pixel-store name, which
		// GL would honour, is ignored here.
		if (name == 3314) {
			State.unpackRowLength = value;
		} else if (name == 3317) {
			State.unpackAlignment = value;
		}
	}

	public static synchronized void glTexImage1Dub(int target, int level, int internalFormat, int width, int border, int format, int type, byte[] data, int offset) {
		store(target, level, width, 1, 1, format, type, data, offset);
	}

	public static synchronized void glTexImage2Dub(int target, int level, int internalFormat, int width, int height, int border, int format, int type, byte[] data, int offset) {
		store(target, level, width, height, 1, format, type, data, offset);
	}

	public static synchronized void glTexImage2Di(int target, int level, int internalFormat, int width, int height, int border, int format, int type, int[] data, int offset) {
		store(target, level, width, height, 1, format, type, data, offset);
	}

	public static synchronized void glTexImage2Df(int target, int level, int internalFormat, int width, int height, int border, int format, int type, float[] data, int offset) {
		store(target, level, width, height, 1, format, type, data, offset);
	}

	public static synchronized void glTexImage3Dub(int target, int level, int internalFormat, int width, int height, int depth, int border, int format, int type, byte[] data, int offset) {
		store(target, level, width, height, depth, format, type, data, offset);
	}

	/** Keeps the compressed bytes; they are not decoded, so such a level reads back as unsupported. */
	public static synchronized void glCompressedTexImage2Dub(int target, int level, int internalFormat, int width, int height, int border, int size, byte[] data, int offset) {
		Image image = new Image(width, height, 1);
		image.compressed = Arrays.copyOfRange(data, offset, offset + size);
		State.images.put(State.imageKey(target, level), image);
	}

	public static synchronized void glTexSubImage2Dub(int target, int level, int x, int y, int width, int height, int format, int type, byte[] data, int offset) {
		writeBlock(existing(target, level), x, y, 0, width, height, toArgb(width, height, format, type, data, offset));
	}

	public static synchronized void glTexSubImage2Di(int target, int level, int x, int y, int width, int height, int format, int type, int[] data, int offset) {
		writeBlock(existing(target, level), x, y, 0, width, height, toArgb(width, height, format, type, data, offset * 4));
	}

	public static synchronized void glTexSubImage2Df(int target, int level, int x, int y, int width, int height, int format, int type, float[] data, int offset) {
		writeBlock(existing(target, level), x, y, 0, width, height, toArgb(width, height, format, type, data, offset * 4));
	}

	/** Reads a level back in BGRA as ARGB ints (type 33639) or native-order bytes (type 5121). */
	public static synchronized void glGetTexImagei(int target, int level, int format, int type, int[] data, int offset) {
		Image image = existing(target, level);
		if (image.compressed != null || format != 32993 || type != 33639 && type != 5121) {
			throw new UnsupportedOperationException("glGetTexImage " + format + "/" + type);
		}
		for (int i = 0; i < image.argb.length; i++) {
			data[offset + i] = type == 5121 && !LITTLE_ENDIAN ? Integer.reverseBytes(image.argb[i]) : image.argb[i];
		}
	}

	private static Image existing(int target, int level) {
		Image image = State.images.get(State.imageKey(target, level));
		if (image == null) {
			// A level never specified throws here, where GL records an error instead of throwing.
			throw new IllegalStateException("no image for texture target " + target + " level " + level);
		}
		return image;
	}

	private static void store(int target, int level, int width, int height, int depth, int format, int type, Object data, int byteOffset) {
		Image image = new Image(width, height, depth);
		if (data != null) {
			System.arraycopy(toArgb(width, height * depth, format, type, data, byteOffset), 0, image.argb, 0, image.argb.length);
		}
		State.images.put(State.imageKey(target, level), image);
	}

	private static void writeBlock(Image image, int x, int y, int z, int width, int height, int[] block) {
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int px = x + col;
				int py = y + row;
				if (px >= 0 && py >= 0 && px < image.width && py < image.height && z >= 0 && z < image.depth) {
					image.argb[(z * image.height + py) * image.width + px] = block[row * width + col];
				}
			}
		}
	}

	/**
	 * Converts a width x rows block of format/type pixels from a byte[], int[] or float[] to ARGB
	 * ints, starting byteOffset bytes into the array, rows laid out by GL_UNPACK_ROW_LENGTH and
	 * GL_UNPACK_ALIGNMENT.
	 */
	private static int[] toArgb(int width, int rows, int format, int type, Object data, int byteOffset) {
		int components;
		switch (format) {
		case 6408:
		case 32993:
			components = 4;
			break;
		case 6407:
		case 32992:
			components = 3;
			break;
		case 6410:
			components = 2;
			break;
		case 6409:
		case 6406:
		case 6402:
			components = 1;
			break;
		default:
			throw new UnsupportedOperationException("pixel format " + format);
		}
		boolean packed = type == 33639 || type == 32821;
		int componentBytes = type == 5121 || type == 5120 ? 1 : 4;
		int pixelBytes = packed ? 4 : components * componentBytes;
		int rowPixels = State.unpackRowLength > 0 ? State.unpackRowLength : width;
		int alignment = State.unpackAlignment;
		int rowBytes = (rowPixels * pixelBytes + alignment - 1) / alignment * alignment;
		int[] argb = new int[width * rows];
		int[] c = new int[4];
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < width; col++) {
				int address = byteOffset + row * rowBytes + col * pixelBytes;
				if (packed) {
					int word = ((int[]) data)[address >> 2];
					for (int k = 0; k < 4; k++) {
						c[k] = type == 33639 ? word >>> 8 * k & 255 : word >>> 24 - 8 * k & 255;
					}
				} else {
					for (int k = 0; k < components; k++) {
						c[k] = component(data, type, address + k * componentBytes);
					}
				}
				int r;
				int g;
				int b;
				int a = 255;
				switch (format) {
				case 6408:
					r = c[0]; g = c[1]; b = c[2]; a = c[3];
					break;
				case 32993:
					b = c[0]; g = c[1]; r = c[2]; a = c[3];
					break;
				case 6407:
					r = c[0]; g = c[1]; b = c[2];
					break;
				case 32992:
					b = c[0]; g = c[1]; r = c[2];
					break;
				case 6410:
					r = g = b = c[0]; a = c[1];
					break;
				case 6406:
					r = g = b = 0; a = c[0];
					break;
				default:
					r = g = b = c[0];
					break;
				}
				argb[row * width + col] = a << 24 | r << 16 | g << 8 | b;
			}
		}
		return argb;
	}

	/** The component at a byte address of a pixel array, as 0..255. */
	private static int component(Object data, int type, int address) {
		if (data instanceof float[]) {
			return toByte(((float[]) data)[address >> 2]);
		}
		if (data instanceof byte[]) {
			if (type != 5121 && type != 5120) {
				throw new UnsupportedOperationException("byte data of type " + type);
			}
			return ((byte[]) data)[address] & 255;
		}
		int[] ints = (int[]) data;
		switch (type) {
		case 5125:
		case 5124:
			return ints[address >> 2] >>> 24;
		case 5121:
		case 5120: {
			int shift = LITTLE_ENDIAN ? 8 * (address & 3) : 24 - 8 * (address & 3);
			return ints[address >> 2] >>> shift & 255;
		}
		default:
			throw new UnsupportedOperationException("int data of type " + type);
		}
	}

	private static int toByte(float value) {
		return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F);
	}

	// ---- shaders and programs ----

	public static synchronized int glCreateShader(int type) {
		if (type != 35632 && type != 35633) {
			return 0;
		}
		int name = State.nextName++;
		State.shaders.put(name, new Shader(type));
		return name;
	}

	public static synchronized void glShaderSource(int shader, String source) {
		// Unknown shader or program names throw NullPointerException in these calls, where GL
		// records GL_INVALID_VALUE.
		State.shaders.get(shader).source = source;
	}

	/** Accepts any non-empty source; nothing runs it. */
	public static synchronized void glCompileShader(int shader) {
		Shader s = State.shaders.get(shader);
		s.compiled = s.source != null && !s.source.trim().isEmpty();
		s.log = s.compiled ? "" : "empty shader source";
	}

	public static synchronized void glGetShaderiv(int shader, int name, int[] values, int offset) {
		Shader s = State.shaders.get(shader);
		// Every name but 35713 gets the info-log length, so a query for the shader type gets it
		// too; GL answers each name with its own value.
		values[offset] = name == 35713 ? (s.compiled ? 1 : 0) : logLength(s.log);
	}

	public static synchronized void glGetShaderInfoLog(int shader, int maxLength, int[] length, int lengthOffset, byte[] log, int logOffset) {
		copyLog(State.shaders.get(shader).log, maxLength, length, lengthOffset, log, logOffset);
	}

	public static synchronized void glDeleteShader(int shader) {
		// The shader goes at once, so a program still holding it fails its next glLinkProgram; GL
		// only marks an attached shader for deletion until it is detached.
		State.shaders.remove(shader);
	}

	public static synchronized int glCreateProgram() {
		int name = State.nextName++;
		State.programs.put(name, new Program());
		return name;
	}

	public static synchronized void glAttachShader(int program, int shader) {
		State.programs.get(program).attached.add(shader);
	}

	public static synchronized void glDetachShader(int program, int shader) {
		State.programs.get(program).attached.remove(shader);
	}

	/** Links when at least one shader is attached and every attached shader compiled. */
	public static synchronized void glLinkProgram(int program) {
		Program p = State.programs.get(program);
		boolean ok = !p.attached.isEmpty();
		for (int shader : p.attached) {
			Shader s = State.shaders.get(shader);
			ok &= s != null && s.compiled;
		}
		p.linked = ok;
		p.log = ok ? "" : "no compiled shaders attached";
	}

	public static synchronized void glGetProgramiv(int program, int name, int[] values, int offset) {
		Program p = State.programs.get(program);
		values[offset] = name == 35714 ? (p.linked ? 1 : 0) : logLength(p.log);
	}

	public static synchronized void glGetProgramInfoLog(int program, int maxLength, int[] length, int lengthOffset, byte[] log, int logOffset) {
		copyLog(State.programs.get(program).log, maxLength, length, lengthOffset, log, logOffset);
	}

	public static synchronized void glUseProgram(int program) {
		// Any name is taken, even one never created or linked, with none of the errors GL would
		// record.
		State.currentProgram = program;
	}

	/** Hands out one location per uniform name of a linked program; -1 before linking. */
	public static synchronized int glGetUniformLocation(int program, String name) {
		Program p = State.programs.get(program);
		if (p == null || !p.linked || name == null) {
			return -1;
		}
		Integer location = p.locations.get(name);
		if (location == null) {
			// Every name gets a location, numbered from 0 in order of first request, even names no
			// shader declares: "a" gives 0, "b" gives 1, "a" again gives 0; GL gives -1 for a name
			// that is not an active uniform.
			location = p.locations.size();
			p.locations.put(name, location);
		}
		return location;
	}

	public static void glUniform1i(int location, int value) {
		// The int is kept as a float, and no setter checks the value's size or type against the
		// uniform as GL does.
		uniform(location, new float[] { value });
	}

	public static void glUniform1f(int location, float x) {
		uniform(location, new float[] { x });
	}

	public static void glUniform2f(int location, float x, float y) {
		uniform(location, new float[] { x, y });
	}

	public static void glUniform3f(int location, float x, float y, float z) {
		uniform(location, new float[] { x, y, z });
	}

	public static void glUniform4f(int location, float x, float y, float z, float w) {
		uniform(location, new float[] { x, y, z, w });
	}

	public static void glUniform4fv(int location, int count, float[] values, int offset) {
		uniform(location, Arrays.copyOfRange(values, offset, offset + count * 4));
	}

	public static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] values, int offset) {
		uniform(location, Arrays.copyOfRange(values, offset, offset + count * 16));
	}

	public static void glUniformMatrix4x2fv(int location, int count, boolean transpose, float[] values, int offset) {
		uniform(location, Arrays.copyOfRange(values, offset, offset + count * 8));
	}

	/** Keeps the value on the program in use; location -1 is ignored, as in GL. */
	private static synchronized void uniform(int location, float[] value) {
		Program p = State.programs.get(State.currentProgram);
		// With no program in use the value is dropped without error; GL records
		// GL_INVALID_OPERATION.
		if (location != -1 && p != null) {
			p.uniforms.put(location, value);
		}
	}

	public static synchronized void glDeleteProgram(int program) {
		// Removed at once even while in use, so later uniform calls are dropped; GL keeps a
		// current program until it stops being current.
		State.programs.remove(program);
	}

	private static int logLength(String log) {
		return log.isEmpty() ? 0 : log.length() + 1;
	}

	private static void copyLog(String text, int maxLength, int[] length, int lengthOffset, byte[] log, int logOffset) {
		byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		int n = Math.max(0, Math.min(bytes.length, maxLength - 1));
		System.arraycopy(bytes, 0, log, logOffset, n);
		if (n < maxLength) {
			log[logOffset + n] = 0;
		}
		length[lengthOffset] = n;
	}

	public static synchronized int glGenProgramARB() {
		int name = State.nextName++;
		State.arbPrograms.put(name, null);
		return name;
	}

	public static synchronized void glDeleteProgramARB(int program) {
		State.arbPrograms.remove(program);
	}

	public static synchronized void glBindProgramARB(int target, int program) {
		State.boundArbProgram.put(target, program);
	}

	/** Loads the program text of the bound program; an empty text fails at position 0. */
	public static synchronized void glProgramStringARB(int target, int format, String text) {
		Integer program = State.boundArbProgram.get(target);
		// Only empty text or no bound program fails; other text is kept unparsed and format is
		// ignored, while GL parses it and sets the error position at the first error.
		if (program == null || program.intValue() == 0 || text == null || text.isEmpty()) {
			State.arbErrorPosition = 0;
			return;
		}
		State.arbPrograms.put(program, text);
		State.arbErrorPosition = -1;
	}

	// ---- drawing and state that is never read back: accepted, nothing is drawn ----

	public static void glAlphaFunc(int function, float reference) {
	}

	public static void glBegin(int mode) {
	}

	public static void glEnd() {
	}

	public static void glBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
	}

	public static void glClearDepth(float depth) {
	}

	public static void glClientActiveTexture(int unit) {
	}

	public static void glColor4ub(byte red, byte green, byte blue, byte alpha) {
	}

	public static void glColorMaterial(int face, int mode) {
	}

	public static void glColorPointer(int size, int type, int stride, long pointer) {
	}

	public static void glCullFace(int face) {
	}

	public static synchronized void glGenFramebuffersEXT(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++) {
			names[offset + i] = State.nextName++;
		}
	}

	public static synchronized void glBindFramebufferEXT(int target, int framebuffer) {
		// Only recorded: clears, reads and copies keep acting on the window's pixels while another
		// framebuffer is bound, unlike GL.
		State.boundFramebuffer = framebuffer;
	}

	public static void glDeleteFramebuffersEXT(int count, int[] names, int offset) {
	}

	public static void glFramebufferRenderbufferEXT(int target, int attachment, int renderbufferTarget, int renderbuffer) {
	}

	public static synchronized void glGenRenderbuffersEXT(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++) {
			names[offset + i] = State.nextName++;
		}
	}

	public static synchronized void glBindRenderbufferEXT(int target, int renderbuffer) {
		State.boundRenderbuffer = renderbuffer;
	}

	public static void glRenderbufferStorageEXT(int target, int internalFormat, int width, int height) {
	}

	public static void glRenderbufferStorageMultisampleEXT(int target, int samples, int internalFormat, int width, int height) {
	}

	/**
	 * No lower levels are derived here, so only levels uploaded one by one can be read back or
	 * updated.
	 */
	public static void glGenerateMipmapEXT(int target) {
	}

	public static void glDeleteRenderbuffersEXT(int count, int[] names, int offset) {
	}

	public static synchronized int glGenLists(int range) {
		// A range of 0 gives the next free name here, where GL returns 0; list names also share
		// the counter used for every other object.
		int first = State.nextName;
		State.nextName += range;
		return first;
	}

	public static void glNewList(int list, int mode) {
	}

	public static void glEndList() {
	}

	public static void glCallList(int list) {
	}

	public static void glDeleteLists(int list, int range) {
	}

	public static void glDepthFunc(int function) {
	}

	public static void glDepthMask(boolean flag) {
	}

	public static void glDepthRange(double near, double far) {
	}

	public static void glDisableClientState(int array) {
	}

	public static void glEnableClientState(int array) {
	}

	public static void glDrawArrays(int mode, int first, int count) {
	}

	public static void glDrawBuffer(int buffer) {
	}

	public static void glReadBuffer(int buffer) {
	}

	public static void glDrawElements(int mode, int count, int type, long indices) {
	}

	public static void glFinish() {
	}

	public static void glFlush() {
	}

	public static void glFogf(int name, float value) {
	}

	public static void glFogfv(int name, float[] values, int offset) {
	}

	public static void glFogi(int name, int value) {
	}

	public static void glFramebufferTexture2DEXT(int target, int attachment, int textureTarget, int texture, int level) {
	}

	public static void glHint(int target, int mode) {
	}

	public static void glLightModelfv(int name, float[] values, int offset) {
	}

	public static void glLightf(int light, int name, float value) {
	}

	public static void glLightfv(int light, int name, float[] values, int offset) {
	}

	public static void glMultiTexCoord2f(int unit, float s, float t) {
	}

	public static void glNormal3f(float x, float y, float z) {
	}

	public static void glNormalPointer(int type, int stride, long pointer) {
	}

	public static void glPolygonMode(int face, int mode) {
	}

	public static void glShadeModel(int mode) {
	}

	public static void glTexCoord2f(float s, float t) {
	}

	public static void glTexCoordPointer(int size, int type, int stride, long pointer) {
	}

	public static void glTexEnvf(int target, int name, float value) {
	}

	public static void glTexEnvfv(int target, int name, float[] values, int offset) {
	}

	public static void glTexEnvi(int target, int name, int value) {
	}

	public static void glTexGenfv(int coord, int name, float[] values, int offset) {
	}

	public static void glTexGeni(int coord, int name, int value) {
	}

	public static void glTexParameteri(int target, int name, int value) {
	}

	public static void glVertex2i(int x, int y) {
	}

	public static void glVertexPointer(int size, int type, int stride, long pointer) {
	}

	public static void glViewport(int x, int y, int width, int height) {
	}
}
