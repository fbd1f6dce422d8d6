// Stand-in for jagdx.IDirect3DSurface (Direct3D 9 binding): locking a surface's texels, kept in native memory.
package jagdx;

public final class IDirect3DSurface {
	private IDirect3DSurface() {
	}

	/** Bytes between the rows, as LockRect lays them out. */
	public static int GetPitch(long surface) {
		Registry.Resource resource = Registry.get(surface);
		if (!(resource instanceof Registry.Surface)) {
			return 0;
		}
		Registry.Surface owner = (Registry.Surface) resource;
		return Registry.pitch(owner.format, owner.width);
	}

	/**
	 * Locks the whole surface and returns the native address of its first row (rows GetPitch
	 * bytes apart), or 0 if it is already locked or the handle is no surface.
	 */
	public static synchronized long LockRect(long surface, int flags) {
		Registry.Resource resource = Registry.get(surface);
		if (!(resource instanceof Registry.Surface)) {
			return 0L;
		}
		Registry.Surface owner = (Registry.Surface) resource;
		if (owner.storage == null) {
			owner.storage = new Registry.Memory(Registry.rows(owner.format, owner.height) * Registry.pitch(owner.format, owner.width));
		}
		if (owner.storage.locked) {
			return 0L;
		}
		owner.storage.locked = true;
		return owner.storage.address;
	}

	public static synchronized int UnlockRect(long surface) {
		Registry.Resource resource = Registry.get(surface);
		if (!(resource instanceof Registry.Surface)) {
			return Registry.D3DERR_INVALIDCALL;
		}
		Registry.Memory storage = ((Registry.Surface) resource).storage;
		if (storage == null || !storage.locked) {
			return Registry.D3DERR_INVALIDCALL;
		}
		storage.locked = false;
		return Registry.S_OK;
	}
}
