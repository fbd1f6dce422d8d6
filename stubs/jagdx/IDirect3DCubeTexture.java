// Stand-in for jagdx.IDirect3DCubeTexture (Direct3D 9 binding): the six faces of a cube texture, kept in memory.
package jagdx;

public final class IDirect3DCubeTexture {
	private IDirect3DCubeTexture() {
	}

	/**
	 * Locks the whole of one level of face (0 to 5: +X, -X, +Y, -Y, +Z, -Z) and returns the
	 * native address of its first row, rows GetPitch bytes apart; 0 if already locked.
	 */
	public static long LockRect(long texture, int face, int level, int flags) {
		if (face < 0 || face > 5 || level < 0 || level > 31) {
			return 0L;
		}
		return IDirect3DTexture.lock(texture, face * 32 + level, level, flags);
	}

	public static int UnlockRect(long texture, int face, int level) {
		return IDirect3DTexture.unlock(texture, face * 32 + level);
	}

	public static int GetPitch(long texture, int level) {
		return IDirect3DTexture.GetPitch(texture, level);
	}
}
