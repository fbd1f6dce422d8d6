// Stand-in for jagdx.IDirect3DTexture (Direct3D 9 binding): the surfaces of a texture's mip levels.
package jagdx;

public final class IDirect3DTexture {
	private static final java.util.Map<Long, Registry.Texture> TEXTURES = new java.util.HashMap<Long, Registry.Texture>();

	private IDirect3DTexture() {
	}

	/**
	 * The surface of the given level, with one more reference for the caller. A handle that names no
	 * texture record gets one, and its surfaces, on first use.
	 */
	public static synchronized long GetSurfaceLevel(long texture, int level) {
		if (texture == 0L || level < 0) {
			return 0L;
		}
		Registry.Resource resource = Registry.get(texture);
		if (!(resource instanceof Registry.Texture)) {
			resource = TEXTURES.computeIfAbsent(texture, key -> new Registry.Texture());
		}
		Registry.Texture owner = (Registry.Texture) resource;
		Long surface = owner.levels.get(level);
		if (surface == null || Registry.get(surface) == null) {
			// Each level surface made here is 0 x 0 with format 0, so its GetPitch gives 0 and its
			// LockRect an empty buffer, unlike Direct3D 9, where a level's surface has that
			// level's size and format.
			surface = Registry.add(new Registry.Surface(0, 0, 0));
			owner.levels.put(level, surface);
		}
		return Registry.addRef(surface);
	}
	/** Bytes between the rows of the given level, as LockRect lays them out. */
	public static synchronized int GetPitch(long texture, int level) {
		Registry.Resource resource = Registry.get(texture);
		if (!(resource instanceof Registry.Texture) || level < 0) {
			return 0;
		}
		Registry.Texture owner = (Registry.Texture) resource;
		return Registry.pitch(owner.format, Math.max(1, owner.width >> level));
	}

	/**
	 * Locks the whole of the given level and returns the native address of its first row (rows
	 * GetPitch bytes apart), or 0 if the level is already locked or the handle is no texture.
	 */
	public static long LockRect(long texture, int level, int flags) {
		return lock(texture, level, level, flags);
	}

	/** Locks the storage kept under key, sized for the given level. */
	static synchronized long lock(long texture, int key, int level, int flags) {
		Registry.Resource resource = Registry.get(texture);
		if (!(resource instanceof Registry.Texture) || level < 0) {
			return 0L;
		}
		Registry.Texture owner = (Registry.Texture) resource;
		Registry.Memory memory = owner.storage.get(key);
		if (memory == null) {
			int rows = Registry.rows(owner.format, Math.max(1, owner.height >> level));
			memory = new Registry.Memory(rows * Registry.pitch(owner.format, Math.max(1, owner.width >> level)));
			owner.storage.put(key, memory);
		}
		if (memory.locked) {
			return 0L;
		}
		memory.locked = true;
		return memory.address;
	}

	public static synchronized int UnlockRect(long texture, int level) {
		return unlock(texture, level);
	}

	static synchronized int unlock(long texture, int key) {
		Registry.Resource resource = Registry.get(texture);
		if (!(resource instanceof Registry.Texture)) {
			return Registry.D3DERR_INVALIDCALL;
		}
		Registry.Memory memory = ((Registry.Texture) resource).storage.get(key);
		if (memory == null || !memory.locked) {
			return Registry.D3DERR_INVALIDCALL;
		}
		memory.locked = false;
		return Registry.S_OK;
	}
}
