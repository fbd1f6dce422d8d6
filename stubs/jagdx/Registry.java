// Part of the jagdx (Direct3D 9 binding) stand-in: the reference-counted objects behind the handles it hands out.
package jagdx;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import sun.misc.Unsafe;

final class Registry {
	static final int S_OK = 0;
	static final int D3DERR_INVALIDCALL = 0x8876086C;
	static final int D3DERR_NOTAVAILABLE = 0x8876086A;

	static final Unsafe UNSAFE;
	private static final long ADDRESS_OFFSET;

	static {
		try {
			Field field = Arrays.stream(Unsafe.class.getDeclaredFields()).filter(f -> f.getType() == Unsafe.class)
					.findFirst().orElseThrow(NoSuchFieldException::new);
			field.setAccessible(true);
			UNSAFE = (Unsafe) field.get(null);
			ADDRESS_OFFSET = UNSAFE.objectFieldOffset(java.nio.Buffer.class.getDeclaredField("address"));
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A COM-style object: a reference count. */
	static class Resource {
		int references = 1;
	}

	static final class Surface extends Resource {
		final int width;
		final int height;
		final int format;
		/** Texel storage, made on the first IDirect3DSurface.LockRect. */
		Memory storage;

		Surface(int width, int height, int format) {
			this.width = width;
			this.height = height;
			this.format = format;
		}
	}

	static final class SwapChain extends Resource {
		final Surface backBuffer;

		SwapChain(int width, int height) {
			this.backBuffer = new Surface(width, height, 0);
		}
	}

	/** Native memory behind index and vertex buffers and the level storage of textures and surfaces. */
	static final class Memory extends Resource {
		final ByteBuffer bytes;
		final long address;
		boolean locked;

		Memory(int size) {
			this.bytes = ByteBuffer.allocateDirect(Math.max(size, 0));
			this.address = UNSAFE.getLong(this.bytes, ADDRESS_OFFSET);
		}
	}

	static final class VertexDeclaration extends Resource {
		final D3DVERTEXELEMENT[] elements;

		VertexDeclaration(D3DVERTEXELEMENT[] elements) {
			this.elements = elements.clone();
		}
	}

	static final class Query extends Resource {
		final int type;

		Query(int type) {
			this.type = type;
		}
	}

	static final class Shader extends Resource {
		final byte[] code;

		Shader(byte[] code) {
			this.code = code.clone();
		}
	}

	static final class Texture extends Resource {
		final Map<Integer, Long> levels = new HashMap<Integer, Long>();
		final Map<Integer, Memory> storage = new HashMap<Integer, Memory>();
		byte[] texels;
		int width;
		int height;
		int format;
	}

	/** Bytes of one row of a level of the given D3DFORMAT, or of one row of 4x4 blocks for DXT1/DXT5. */
	static int pitch(int format, int width) {
		switch (format) {
			case 0x31545844:
				return Math.max(1, (width + 3) / 4) * 8;
			case 0x35545844:
				return Math.max(1, (width + 3) / 4) * 16;
			case 20:
				return width * 3;
			case 28:
			case 50:
				return width;
			case 51:
			case 81:
			case 111:
				return width * 2;
			case 113:
			case 115:
				return width * 8;
			case 116:
				return width * 16;
			default:
				return width * 4;
		}
	}

	/** Rows of a level: rows of texels, or rows of 4x4 blocks for DXT1/DXT5. */
	static int rows(int format, int height) {
		return format == 0x31545844 || format == 0x35545844 ? Math.max(1, (height + 3) / 4) : height;
	}

	/** Per-device state that the callers set and read back. */
	static final class DeviceState {
		final long[] renderTargets = new long[4];
		long depthStencil;
		long implicitSwapChain;
		final Map<Integer, Integer> renderStates = new HashMap<Integer, Integer>();
		final long[] textures = new long[8];
		long vertexShader;
		long pixelShader;
		long indices;
		final long[] streams = new long[16];
		final int[] streamStrides = new int[16];
		long vertexDeclaration;
		final Map<Integer, D3DLIGHT> lights = new HashMap<Integer, D3DLIGHT>();
		final Map<Integer, Boolean> lightsEnabled = new HashMap<Integer, Boolean>();

		/** Replaces the implicit swap chain and the depth surface with ones of the new size. */
		synchronized void resize(int width, int height) {
			release(this.implicitSwapChain);
			release(this.depthStencil);
			SwapChain chain = new SwapChain(width, height);
			this.implicitSwapChain = add(chain);
			this.renderTargets[0] = add(chain.backBuffer);
			this.depthStencil = add(new Surface(width, height, 0));
		}
	}

	private static final Map<Long, Resource> objects = new HashMap<Long, Resource>();
	private static final Map<Long, DeviceState> devices = new HashMap<Long, DeviceState>();
	private static long nextHandle = 1L;

	private Registry() {
	}

	static synchronized long add(Resource resource) {
		long handle = nextHandle++;
		objects.put(handle, resource);
		return handle;
	}

	static synchronized Resource get(long handle) {
		return objects.get(handle);
	}

	static synchronized long addRef(long handle) {
		Resource resource = objects.get(handle);
		if (resource != null) {
			resource.references++;
		}
		return handle;
	}

	static synchronized int release(long handle) {
		Resource resource = objects.get(handle);
		if (resource == null) {
			return 0;
		}
		if (--resource.references <= 0) {
			objects.remove(handle);
			if (resource instanceof SwapChain) {
				release(handleOf(((SwapChain) resource).backBuffer));
			}
			if (resource instanceof Texture) {
				for (long level : ((Texture) resource).levels.values()) {
					release(level);
				}
			}
			DeviceState state = devices.remove(handle);
			if (state != null) {
				release(state.implicitSwapChain);
				release(state.depthStencil);
			}
			return 0;
		}
		return resource.references;
	}

	static synchronized long handleOf(Resource resource) {
		for (Map.Entry<Long, Resource> entry : objects.entrySet()) {
			if (entry.getValue() == resource) {
				return entry.getKey();
			}
		}
		return 0L;
	}

	/** The state of a device, made on its first use (IDirect3D.CreateDevice, or a call with an unseen handle). */
	static synchronized DeviceState device(long device) {
		DeviceState state = devices.get(device);
		if (state == null) {
			state = new DeviceState();
			SwapChain chain = new SwapChain(0, 0);
			state.implicitSwapChain = add(chain);
			state.renderTargets[0] = add(chain.backBuffer);
			state.depthStencil = add(new Surface(0, 0, 0));
			devices.put(device, state);
		}
		return state;
	}
}
