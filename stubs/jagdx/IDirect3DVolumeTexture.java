// Stand-in for jagdx.IDirect3DVolumeTexture (Direct3D 9 binding): volume texel data kept in memory.
package jagdx;

public final class IDirect3DVolumeTexture {
	private IDirect3DVolumeTexture() {
	}

	/**
	 * Copies a width x height x depth box of texels from the native address source, rows rowPitch
	 * bytes apart and slices slicePitch apart (0: rowPitch * height), into level 0 at (x, y, z).
	 */
	public static int Upload(long texture, int level, int x, int y, int z, int width, int height, int depth, int rowPitch, int slicePitch, long source) {
		Registry.Resource resource = Registry.get(texture);
		if (!(resource instanceof Registry.Texture) || source == 0L || level != 0 || width <= 0 || height <= 0 || depth <= 0 || rowPitch <= 0) {
			return Registry.D3DERR_INVALIDCALL;
		}
		Registry.Texture volume = (Registry.Texture) resource;
		int slice = slicePitch == 0 ? rowPitch * height : slicePitch;
		int size = (z + depth) * slice;
		synchronized (volume) {
			if (volume.texels == null || volume.texels.length < size) {
				volume.texels = volume.texels == null ? new byte[size] : java.util.Arrays.copyOf(volume.texels, size);
			}
			int texelBytes = Math.max(1, rowPitch / width);
			for (int d = 0; d < depth; d++) {
				for (int row = 0; row < height; row++) {
					long from = source + (long) d * slice + (long) row * rowPitch;
					int to = (z + d) * slice + (y + row) * rowPitch + x * texelBytes;
					int length = Math.min(width * texelBytes, volume.texels.length - to);
					for (int i = 0; i < length; i++) {
						volume.texels[to + i] = Registry.UNSAFE.getByte(from + i);
					}
				}
			}
		}
		return Registry.S_OK;
	}
}
