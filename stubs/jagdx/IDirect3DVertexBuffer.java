// Stand-in for jagdx.IDirect3DVertexBuffer (Direct3D 9 binding): vertex data kept in native memory.
package jagdx;

public final class IDirect3DVertexBuffer {
	private IDirect3DVertexBuffer() {
	}

	/** The native address of bytes offset..offset+size of the buffer (size 0: to the end), or 0. */
	public static long Lock(long buffer, int offset, int size, int flags) {
		Registry.Resource resource = Registry.get(buffer);
		if (!(resource instanceof Registry.Memory)) {
			return 0L;
		}
		Registry.Memory memory = (Registry.Memory) resource;
		int capacity = memory.bytes.capacity();
		if (memory.locked || offset < 0 || size < 0 || offset + size > capacity) {
			return 0L;
		}
		memory.locked = true;
		return memory.address + offset;
	}

	public static int Unlock(long buffer) {
		Registry.Resource resource = Registry.get(buffer);
		if (!(resource instanceof Registry.Memory) || !((Registry.Memory) resource).locked) {
			return Registry.D3DERR_INVALIDCALL;
		}
		((Registry.Memory) resource).locked = false;
		return Registry.S_OK;
	}

	/** Copies size bytes from the native address source into the buffer at offset. */
	public static int Upload(long buffer, int offset, int size, int flags, long source) {
		Registry.Resource resource = Registry.get(buffer);
		if (!(resource instanceof Registry.Memory) || source == 0L) {
			return Registry.D3DERR_INVALIDCALL;
		}
		Registry.Memory memory = (Registry.Memory) resource;
		if (memory.locked || offset < 0 || size < 0 || offset + size > memory.bytes.capacity()) {
			return Registry.D3DERR_INVALIDCALL;
		}
		Registry.UNSAFE.copyMemory(source, memory.address + offset, size);
		return Registry.S_OK;
	}
}
