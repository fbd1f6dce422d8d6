// Stand-in for jagdx.IDirect3DTexture (Direct3D 9 binding): the surfaces of a texture's mip levels.
package jagdx;

public final class IDirect3DTexture {
	private static final java.util.Map<Long, Registry.Texture> TEXTURES = new java.util.HashMap<Long, Registry.Texture>();

	private IDirect3DTexture() {
	}

	/**
	 * The surface of the given level, with one more reference for the caller. Textures are created
	 * outside this binding's calls, so a handle not seen before gets its surfaces on first use.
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
			surface = Registry.add(new Registry.Surface(0, 0, 0));
			owner.levels.put(level, surface);
		}
		return Registry.addRef(surface);
	}
}
