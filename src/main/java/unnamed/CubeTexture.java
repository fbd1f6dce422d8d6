/*
 * Creates a Direct3D cube texture, copies each face's ARGB ints in row by row through the
 * manager's Unsafe while that face is locked, and has the owning Device bind the native handle
 * through setTexture on upload.
 */
package unnamed;

import jagdx.IDirect3DCubeTexture;
import jagdx.IDirect3DDevice;

/**
 * Direct3D cube texture: six square ARGB faces, the counterpart of CubeMapTexture.
 */
public class CubeTexture extends ManagedNativeResource implements FramebufferHandle {
	int size;

	/**
	 * faces needs six entries of size*size ARGB ints, in the order +X, -X, +Y, -Y, +Z, -Z. A
	 * mipmapped texture gets its lower levels generated from level 0.
	 */
	CubeTexture(Device device, int size, boolean mipmap, int[][] faces) {
		super(device, ScriptOpcode.LOAD_OP, Flags.BYTE, mipmap, size * size * 6);
		this.size = size;
		// D3DUSAGE_AUTOGENMIPMAP (0x400), D3DPOOL_MANAGED (1).
		this.nativeHandle = IDirect3DDevice.CreateCubeTexture(super.manager.handle, size, mipmap ? 0 : 1, mipmap ? 0x400 : 0, Device.toD3dFormat(ScriptOpcode.LOAD_OP, Flags.BYTE), 1);
		// The pitch is read once from face 0 and used for all six faces, since every face has the
		// same size.
		int pitch = IDirect3DCubeTexture.GetPitch(this.nativeHandle, 0);
		for (int face = 0; face < 6; face++) {
			long address = IDirect3DCubeTexture.LockRect(this.nativeHandle, face, 0, 0);
			// from restarts at 0 for each face, because every face is its own array.
			int from = 0;
			for (int row = 0; row < size; row++) {
				// A row may be padded, so each one starts at row * pitch; for size 64 only the
				// first 256 bytes of a row are written.
				long to = address + (long) row * pitch;
				for (int i = 0; i < size; i++) {
					super.manager.unsafe.putInt(to + i * 4L, faces[face][from++]);
				}
			}
			IDirect3DCubeTexture.UnlockRect(this.nativeHandle, face, 0);
		}
	}

	@Override
	public final void unbind() {
		super.execute();
	}

	@Override
	final long getNativeHandle() {
		return this.nativeHandle;
	}

	@Override
	public final void upload() {
		super.manager.setTexture(this);
	}

	@Override
	public final void bind(Holder holder) {
		super.bind(holder);
	}
}
