/*
 * Creates a Direct3D volume texture with one mip level and uploads its voxel bytes through the
 * manager's shared vertex buffer, which serves as staging memory at bufferAddress. The row pitch
 * is width times the format's argumentCount. unbind, upload and bind hand off to the superclass or
 * manager, and upload registers this texture as the manager's current one.
 */
package unnamed;

import jagdx.IDirect3DDevice;
import jagdx.IDirect3DVolumeTexture;

import java.nio.ByteBuffer;

public class VolumeTexture extends ManagedNativeResource implements FileLoader {
	VolumeTexture(Device device, ScriptOpcode format, int width, int height, int depth, boolean flag, byte[] data) {
		super(device, format, Flags.BYTE, false, width * height * depth);
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.nativeHandle = IDirect3DDevice.CreateVolumeTexture(super.manager.handle, this.width, this.height, this.depth, 1, 0, Device.toD3dFormat(format, this.resourceType), 1);
		ByteBuffer buffer = super.manager.vertexBuffer;
		buffer.clear();
		// The data must fit in the shared buffer's remaining capacity after clear, or put throws.
		buffer.put(data);
		IDirect3DVolumeTexture.Upload(this.nativeHandle, 0, 0, 0, 0, this.width, this.height, this.depth, this.width * format.argumentCount, 0, super.manager.bufferAddress);
	}

	int width;
	int height;
	int depth;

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
