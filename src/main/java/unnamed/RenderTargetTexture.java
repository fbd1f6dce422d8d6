/*
 * Creates Direct3D textures in one of four ways: an empty render target, or a managed texture
 * filled from bytes, ints or floats. Each filling path creates the texture, locks level 0, writes
 * rows pitch bytes apart through the manager's unsafe accessor, and unlocks; sub-image updates and
 * readPixels follow the same lock, copy, unlock order. setWrap only records the wrap modes, which
 * reach the device when upload binds the texture. scaleU and scaleV turn texel coordinates into
 * normalized ones by dividing by the size.
 */
package unnamed;

import jagdx.IDirect3DDevice;
import jagdx.IDirect3DTexture;

/**
 * Direct3D 2D texture: its size, texel updates through a locked level, read-back and per-level surfaces.
 */
public class RenderTargetTexture extends ManagedNativeResource implements Texture2DSurface {
	int width;
	int height;
	/**
	 * Both axes repeat until setWrap says otherwise.
	 */
	boolean repeatS = true;
	boolean repeatT = true;

	/**
	 * An empty render-target texture: level 0 only, in the default pool, contents undefined until
	 * drawn or updated.
	 */
	RenderTargetTexture(Device device, ScriptOpcode format, Flags type, int width, int height) {
		// A render target takes no mipmap flag; the base class receives the texel count width *
		// height.
		super(device, format, type, false, width * height);
		this.width = width;
		this.height = height;
		// D3DUSAGE_RENDERTARGET (1), D3DPOOL_DEFAULT (0).
		this.nativeHandle = IDirect3DDevice.CreateTexture(super.manager.handle, width, height, 1, 1, Device.toD3dFormat(format, type), 0);
	}

	RenderTargetTexture(Device device, ScriptOpcode format, int width, int height, boolean mipmap, byte[] data, int offset, int rowLength) {
		super(device, format, Flags.BYTE, mipmap, width * height);
		this.width = width;
		this.height = height;
		// create must run before the lock, which needs nativeHandle.
		this.create(mipmap);
		long address = IDirect3DTexture.LockRect(this.nativeHandle, 0, 0);
		// pitch is the byte distance between rows of the locked level and can exceed the row's
		// data size, so every row is addressed through it.
		int pitch = IDirect3DTexture.GetPitch(this.nativeHandle, 0);
		if (format == ScriptOpcode.SWAP_OP || format == ScriptOpcode.NOP_OP) {
			// DXT1 takes width*height/2 bytes and DXT5 width*height, stored as they come.
			int size = format == ScriptOpcode.SWAP_OP ? width * height / 2 : width * height;
			for (int i = 0; i < size; i++) {
				// Compressed data is copied as one run, ignoring pitch and rowLength.
				super.manager.unsafe.putByte(address + i, data[offset + i]);
			}
		} else {
			// Bytes per texel come from format.argumentCount.
			this.writeBytes(address, pitch, 0, 0, width, height, data, format.argumentCount, offset, rowLength);
		}
		IDirect3DTexture.UnlockRect(this.nativeHandle, 0);
	}

	RenderTargetTexture(Device device, int width, int height, boolean mipmap, int[] data, int offset, int rowLength) {
		super(device, ScriptOpcode.LOAD_OP, Flags.BYTE, mipmap, width * height);
		this.width = width;
		this.height = height;
		this.create(mipmap);
		long address = IDirect3DTexture.LockRect(this.nativeHandle, 0, 0);
		this.writeInts(address, IDirect3DTexture.GetPitch(this.nativeHandle, 0), 0, 0, width, height, data, offset, rowLength);
		IDirect3DTexture.UnlockRect(this.nativeHandle, 0);
	}

	RenderTargetTexture(Device device, ScriptOpcode format, int width, int height, boolean mipmap, float[] data, int offset, int rowLength) {
		super(device, format, Flags.FLOAT_MAT, mipmap, width * height);
		this.width = width;
		this.height = height;
		this.create(mipmap);
		long address = IDirect3DTexture.LockRect(this.nativeHandle, 0, 0);
		int pitch = IDirect3DTexture.GetPitch(this.nativeHandle, 0);
		int components = format.argumentCount;
		// rowLength 0 means packed rows; stride counts texels, so with width 4 and 2 components,
		// row 1 starts 8 floats in.
		int stride = rowLength == 0 ? width : rowLength;
		for (int row = 0; row < height; row++) {
			int from = offset + row * stride * components;
			long to = address + (long) row * pitch;
			for (int i = 0; i < width * components; i++) {
				// Each float takes 4 bytes of the destination row.
				super.manager.unsafe.putFloat(to + i * 4L, data[from + i]);
			}
		}
		IDirect3DTexture.UnlockRect(this.nativeHandle, 0);
	}

	/**
	 * A mipmapped texture gets its lower levels generated from level 0 (D3DUSAGE_AUTOGENMIPMAP);
	 * either kind lives in the managed pool.
	 */
	private final void create(boolean mipmap) {
		this.nativeHandle = IDirect3DDevice.CreateTexture(super.manager.handle, this.width, this.height, mipmap ? 0 : 1, mipmap ? 0x400 : 0, Device.toD3dFormat(this.owner, this.resourceType), 1);
	}

	/**
	 * Copies width x height texels of bytesPerTexel bytes into the locked level at (x, y). Source
	 * rows are rowLength texels apart, or width when rowLength is 0.
	 */
	private final void writeBytes(long address, int pitch, int x, int y, int width, int height, byte[] data, int bytesPerTexel, int offset, int rowLength) {
		// stride is in bytes; e.g. rowLength 0, width 16 and 4 bytes per texel give 64.
		int stride = (rowLength == 0 ? width : rowLength) * bytesPerTexel;
		for (int row = 0; row < height; row++) {
			// The destination row is y + row, pitch bytes apart, and the column starts x *
			// bytesPerTexel bytes in.
			long to = address + (long) (y + row) * pitch + x * bytesPerTexel;
			int from = offset + row * stride;
			for (int i = 0; i < width * bytesPerTexel; i++) {
				super.manager.unsafe.putByte(to + i, data[from + i]);
			}
		}
	}

	/**
	 * ARGB ints are stored as they are; D3DFMT_A8R8G8B8 keeps a texel as one little-endian int.
	 */
	private final void writeInts(long address, int pitch, int x, int y, int width, int height, int[] data, int offset, int rowLength) {
		int stride = rowLength == 0 ? width : rowLength;
		for (int row = 0; row < height; row++) {
			// Four bytes per texel, so column x starts x * 4 bytes into its row.
			long to = address + (long) (y + row) * pitch + x * 4;
			int from = offset + row * stride;
			for (int i = 0; i < width; i++) {
				super.manager.unsafe.putInt(to + i * 4L, data[from + i]);
			}
		}
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	@Override
	public final float scaleU(float u) {
		// E.g. u = 64 on a 256-wide texture gives 0.25.
		return u / (float) this.width;
	}

	@Override
	public final float scaleV(float v) {
		return v / (float) this.height;
	}

	@Override
	public final boolean isMutable() {
		return true;
	}

	@Override
	public final boolean isValid() {
		// A handle of 0 means there is no native texture.
		return this.nativeHandle != 0L;
	}

	/**
	 * Sampler addressing belongs to the stage in Direct3D, so the modes are kept here and set
	 * whenever the texture is bound.
	 */
	@Override
	public final void setWrap(boolean repeatS, boolean repeatT) {
		this.repeatS = repeatS;
		this.repeatT = repeatT;
	}

	@Override
	public final void updateSubImageBytes(int x, int y, int regionWidth, int regionHeight, byte[] data, ScriptOpcode format, int offset, int rowLength) {
		// Each update locks all of level 0 and unlocks after the copy.
		long address = IDirect3DTexture.LockRect(this.nativeHandle, 0, 0);
		this.writeBytes(address, IDirect3DTexture.GetPitch(this.nativeHandle, 0), x, y, regionWidth, regionHeight, data, format.argumentCount, offset, rowLength);
		IDirect3DTexture.UnlockRect(this.nativeHandle, 0);
	}

	@Override
	public final void updateSubImageInts(int x, int y, int regionWidth, int regionHeight, int[] data, int offset, int rowLength) {
		long address = IDirect3DTexture.LockRect(this.nativeHandle, 0, 0);
		this.writeInts(address, IDirect3DTexture.GetPitch(this.nativeHandle, 0), x, y, regionWidth, regionHeight, data, offset, rowLength);
		IDirect3DTexture.UnlockRect(this.nativeHandle, 0);
	}

	/**
	 * Rows are stored top-down, so they are copied in order, regionWidth ints per row of dest.
	 */
	@Override
	public final void readPixels(int x, int y, int regionWidth, int regionHeight, int[] dest, int offset) {
		// D3DLOCK_READONLY (16).
		long address = IDirect3DTexture.LockRect(this.nativeHandle, 0, 16);
		int pitch = IDirect3DTexture.GetPitch(this.nativeHandle, 0);
		for (int row = 0; row < regionHeight; row++) {
			// Four bytes per texel, with rows pitch bytes apart starting at row y.
			long from = address + (long) (y + row) * pitch + x * 4;
			for (int i = 0; i < regionWidth; i++) {
				// getInt mirrors the putInt of writeInts, so ints come back as they were stored.
				dest[offset + row * regionWidth + i] = super.manager.unsafe.getInt(from + i * 4L);
			}
		}
		IDirect3DTexture.UnlockRect(this.nativeHandle, 0);
	}

	@Override
	public final SlotTarget createView(int level) {
		// Each call creates a new handle for the given level.
		return new SurfaceLevelHandle(this, level);
	}

	@Override
	public final void unbind() {
		super.execute();
	}

	@Override
	final long getNativeHandle() {
		return this.nativeHandle;
	}

	/**
	 * Binds to the active stage with this texture's addressing: D3DSAMP_ADDRESSU (1) and ADDRESSV
	 * (2), D3DTADDRESS_WRAP (1) or CLAMP (3).
	 */
	@Override
	public final void upload() {
		super.manager.setTexture(this);
		// Sampler state belongs to the active unit, so it is set after setTexture, on that same
		// unit.
		IDirect3DDevice.SetSamplerState(super.manager.handle, super.manager.activeTextureUnit, 1, this.repeatS ? 1 : 3);
		IDirect3DDevice.SetSamplerState(super.manager.handle, super.manager.activeTextureUnit, 2, this.repeatT ? 1 : 3);
	}

	@Override
	public final void bind(Holder holder) {
		super.bind(holder);
	}
}
