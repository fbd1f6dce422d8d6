/*
 * Implements AbstractRenderer2's hooks on one Direct3D 9 device. create makes the shared IDirect3D
 * object once and lets checkFormat write a depth format and multisample type into the present
 * parameters; the constructor then binds the canvas's swap chain. The apply methods turn the base
 * class's state fields into render states, texture stage states, transforms and lights, and the
 * create methods wrap native objects in texture, surface and buffer classes that register with
 * this device. releaseResources first frees the handles queued by freeHandle, then releases the
 * registered objects, and flushTargets finally releases the device pointer.
 */
package unnamed;

import jagdx.D3DLIGHT;
import jagdx.D3DPRESENT_PARAMETERS;
import jagdx.IDirect3D;
import jagdx.IDirect3DDevice;
import jagdx.IDirect3DQuery;
import jagdx.IDirect3DSurface;
import jagdx.IUnknown;

import java.awt.Canvas;
import java.util.ArrayList;

/**
 * Direct3D 9 renderer: the AbstractRenderer2 that draws through the jagdx binding.
 */
public final class Device extends AbstractRenderer2 {
	/**
	 * Shared by every Device, by checkFormat and by the format tests; it is created on the first
	 * create call, and no method here releases it.
	 */
	static long direct3d;

	/**
	 * The device pointer; flushTargets releases it and sets it to 0, so a second release is
	 * skipped.
	 */
	long handle;
	int adapter;
	int deviceType;
	int displayFormat;
	int depthFormat;
	D3DPRESENT_PARAMETERS presentParams;
	ShaderConstants activeState;
	ArrayList resources = new ArrayList();
	ArrayList surfaces = new ArrayList();
	ArrayList swapChains = new ArrayList();
	/**
	 * Native pointers queued by freeHandle, held in CacheNode keys until flushHandles releases
	 * them; both methods lock this Device.
	 */
	LinkedRing handlesToFree = new LinkedRing();
	/**
	 * A scratch array that every applyTextureMatrix call refills.
	 */
	float[] textureMatrix = new float[16];
	/**
	 * The three D3DLIGHT structs are reused: each apply method changes some members and sends the
	 * whole struct again, so values set by one method remain for the next.
	 */
	D3DLIGHT sunLight = new D3DLIGHT();
	D3DLIGHT backLight = new D3DLIGHT();
	D3DLIGHT pointLight = new D3DLIGHT();

	/**
	 * Creates the device on adapter 0 with hardware processing, a 24-bit depth and 8-bit stencil
	 * buffer where the adapter has one and a 16-bit depth buffer otherwise. sampleCount below 2
	 * turns multisampling off.
	 */
	static final Device create(Canvas canvas, ModelLoader4 loader, ResourceCache3 store, Integer sampleCount) {
		// direct3d is made only on the first call and kept for later devices; if creation returns
		// 0, the method throws before any present parameters are built.
		if (direct3d == 0L) {
			direct3d = IDirect3D.Direct3DCreate();
			if (direct3d == 0L) {
				throw new RuntimeException("");
			}
		}
		D3DPRESENT_PARAMETERS params = new D3DPRESENT_PARAMETERS(canvas);
		params.Windowed = true;
		params.BackBufferCount = 1;
		// Integer.MIN_VALUE is the bit pattern 0x80000000, D3DPRESENT_INTERVAL_IMMEDIATE, so
		// frames are presented without waiting for the vertical retrace.
		params.PresentationInterval = Integer.MIN_VALUE;
		// D3DDEVTYPE_HAL (1) with the desktop's D3DFMT_X8R8G8B8 (22).
		int deviceType = 1;
		int displayFormat = 22;
		// 75 is tried first and 80 only when checkFormat rejects it; these are the values
		// toD3dFormat returns for format opcode 2 with INT4 and SHORT. If neither passes, creation
		// throws.
		int depthFormat = 75;
		if (!checkFormat(0, deviceType, displayFormat, depthFormat, sampleCount.intValue(), params)) {
			depthFormat = 80;
			if (!checkFormat(0, deviceType, displayFormat, depthFormat, sampleCount.intValue(), params)) {
				throw new RuntimeException("");
			}
		}
		// D3DCREATE_HARDWARE_VERTEXPROCESSING (0x40) | D3DCREATE_FPU_PRESERVE (0x2)
		long device = IDirect3D.CreateDevice(direct3d, 0, deviceType, canvas, 0x42, params);
		if (device == 0L) {
			throw new RuntimeException("");
		}
		// The base class gets the requested sample count, even though checkFormat may have set
		// params.MultiSampleType to 0.
		return new Device(canvas, loader, store, sampleCount.intValue(), device, deviceType, displayFormat, depthFormat, params);
	}

	Device(Canvas canvas, ModelLoader4 loader, ResourceCache3 store, int sampleCount, long device, int deviceType, int displayFormat, int depthFormat, D3DPRESENT_PARAMETERS params) {
		super(loader, store, sampleCount, 0);
		this.handle = device;
		this.adapter = 0;
		this.deviceType = deviceType;
		this.displayFormat = displayFormat;
		this.depthFormat = depthFormat;
		this.presentParams = params;
		try {
			// The canvas chain is built with a last argument of true, where createTarget passes
			// false, and it is not added to swapChains here.
			this.bindTarget(canvas, new CanvasSwapChain(this, canvas, params.BackBufferWidth, params.BackBufferHeight, true), (byte) 109);
			this.attachCanvas(canvas, (byte) -71);
		} catch (Throwable t) {
			t.printStackTrace();
			this.dispose(0);
			if (t instanceof OutOfMemoryError) {
				throw (OutOfMemoryError) t;
			}
			throw new RuntimeException("");
		}
	}

	/**
	 * Fills the depth format and the multisample type of params; false when the adapter lacks
	 * the depth format or cannot pair it with the display format. An unsupported sample count
	 * falls back to no multisampling.
	 */
	static final boolean checkFormat(int adapter, int deviceType, int displayFormat, int depthFormat, int sampleCount, D3DPRESENT_PARAMETERS params) {
		// D3DUSAGE_DEPTHSTENCIL (2) on a D3DRTYPE_SURFACE (1).
		if (jagdx.a.a(IDirect3D.CheckDeviceFormat(direct3d, adapter, deviceType, displayFormat, 2, 1, depthFormat))) {
			return false;
		}
		if (jagdx.a.a(IDirect3D.CheckDepthStencilMatch(direct3d, adapter, deviceType, displayFormat, displayFormat, depthFormat))) {
			return false;
		}
		// Reached only when both checks pass, so a failed call leaves params untouched for the
		// retry with the other depth format.
		params.AutoDepthStencilFormat = depthFormat;
		// Example: a sampleCount of 1 gives 0 at once, and 4 stays 4 only if the adapter accepts
		// it, otherwise 0; the sample count alone therefore never fails creation.
		int multisampleType = sampleCount < 2 ? 0 : sampleCount;
		if (multisampleType != 0 && jagdx.a.a(IDirect3D.CheckDeviceMultiSampleType(direct3d, adapter, deviceType, displayFormat, params.Windowed, multisampleType))) {
			multisampleType = 0;
		}
		params.MultiSampleType = multisampleType;
		params.MultiSampleQuality = 0;
		return true;
	}

	/**
	 * The D3DFORMAT of a depth buffer stored as type: 16, 24 or 24 bits with 8 of stencil.
	 */
	static final int toNativeFormat(Flags type) {
		// Goes through toD3dFormat with JUMP_OP, so only the types that table lists for that
		// opcode return a value and the rest throw.
		return toD3dFormat(ScriptOpcode.JUMP_OP, type);
	}

	/**
	 * The D3DFORMAT for a texture or surface of the given channel layout and component type, as
	 * OpenGlRenderer.toGlFormat picks GL formats. Three-byte RGB keeps D3DFMT_R8G8B8 so the rows
	 * match the bytes uploaded. Any other pairing throws.
	 */
	static final int toD3dFormat(ScriptOpcode format, Flags type) {
		// The lookup goes by component type first and then by the format's opcode; each type
		// accepts only its listed opcodes, so Flags.SHORT with opcode 3, for example, throws
		// IllegalArgumentException.
		if (type == Flags.BYTE) {
			switch (format.opcode) {
				case 0:
					return 0x35545844;
				case 1:
					return 50;
				case 3:
					return 51;
				case 5:
					return 20;
				case 7:
					return 28;
				case 8:
					return 0x31545844;
				case 9:
					return 21;
			}
			throw new IllegalArgumentException();
		}
		if (type == Flags.SHORT) {
			switch (format.opcode) {
				case 1:
					return 81;
				case 2:
					return 80;
				case 9:
					return 36;
			}
			throw new IllegalArgumentException();
		}
		if (type == Flags.INT3) {
			switch (format.opcode) {
				case 2:
					return 77;
			}
			throw new IllegalArgumentException();
		}
		if (type == Flags.INT4) {
			switch (format.opcode) {
				case 2:
					return 75;
			}
			throw new IllegalArgumentException();
		}
		// Opcodes 5 and 9 give the same value here and in FLOAT_MAT, so the result cannot tell
		// them apart.
		if (type == Flags.FLOAT4) {
			switch (format.opcode) {
				case 1:
					return 111;
				case 3:
					return 112;
				case 5:
				case 9:
					return 113;
			}
			throw new IllegalArgumentException();
		}
		if (type == Flags.FLOAT_MAT) {
			switch (format.opcode) {
				case 1:
					return 114;
				case 3:
					return 115;
				case 5:
				case 9:
					return 116;
			}
			throw new IllegalArgumentException();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Resources are released by the device when it shuts down; each unregisters itself on
	 * release.
	 */
	final void register(Callback resource) {
		// These are plain lists with no duplicate check: an object registered twice is released
		// twice, and each remove drops only its first entry.
		this.resources.add(resource);
	}

	final void unregister(Callback resource) {
		this.resources.remove(resource);
	}

	final void register(Releasable surface) {
		this.surfaces.add(surface);
	}

	final void unregister(Releasable surface) {
		this.surfaces.remove(surface);
	}

	/**
	 * Removing a chain made by createTarget means releaseResources no longer closes it.
	 */
	final void removeSwapChain(CanvasSwapChain chain) {
		this.swapChains.remove(chain);
	}

	/**
	 * Called from finalizers, so the handle is only queued; flushHandles releases it on the render
	 * thread.
	 */
	final synchronized void freeHandle(long object) {
		// addFirst here with removeLast in flushHandles makes the queue first in, first out, and
		// the shared lock keeps a finalizer thread and a flush from touching the ring at once.
		CacheNode node = new CacheNode();
		node.key = object;
		this.handlesToFree.addFirst(node, 270678246);
	}

	final synchronized void flushHandles() {
		while (!this.handlesToFree.isEmpty((byte) 47)) {
			IUnknown.Release(this.handlesToFree.removeLast(1940978688).key);
		}
	}

	/**
	 * Binds a native texture to the active stage.
	 */
	final void setTexture(ManagedNativeResource texture) {
		// The stage comes from activeTextureUnit, so the unit must be chosen before this call.
		IDirect3DDevice.SetTexture(this.handle, this.activeTextureUnit, texture.getNativeHandle());
	}

	/**
	 * Leaves the active stage without a texture, as OpenGlRenderer.unbindTexture does for its unit.
	 */
	@Override
	public final void unbindTexture() {
		IDirect3DDevice.SetTexture(this.handle, this.activeTextureUnit, 0L);
	}

	/**
	 * Both shader setters pass the pointer through unchanged; a pointer of 0 returns that stage to
	 * fixed function.
	 */
	final void setVertexShader(long shader) {
		IDirect3DDevice.SetVertexShader(this.handle, shader);
	}

	final void setPixelShader(long shader) {
		IDirect3DDevice.SetPixelShader(this.handle, shader);
	}

	/**
	 * Resets the device with a back buffer of the new size; the implicit swap chain is rebuilt.
	 */
	final void resize(int width, int height) {
		// The new size is stored before Reset, so presentParams keeps it even when Reset fails and
		// the exception is thrown.
		this.presentParams.BackBufferWidth = width;
		this.presentParams.BackBufferHeight = height;
		if (jagdx.a.a(IDirect3DDevice.Reset(this.handle, this.presentParams))) {
			throw new RuntimeException("");
		}
	}

	/**
	 * Each call makes a new RenderContext bound to this device.
	 */
	@Override
	public final ClientHandler createOffscreenTarget() {
		return new RenderContext(this);
	}

	/**
	 * Binds an offscreen target's surfaces (native pointers, 0 for none) as render target 0 and
	 * depth surface, and fits the view to the current target.
	 */
	final void attachBuffers(long colorSurface, long depthSurface) {
		IDirect3DDevice.SetRenderTarget(this.handle, 0, colorSurface);
		IDirect3DDevice.SetDepthStencilSurface(this.handle, depthSurface);
		this.clearBuffer();
	}

	@Override
	final AbstractNetworkTask createTarget(Canvas canvas, int width, int height) {
		// Added to swapChains so that releaseResources closes it; removeSwapChain takes it out
		// again.
		CanvasSwapChain chain = new CanvasSwapChain(this, canvas, width, height, false);
		this.swapChains.add(chain);
		return chain;
	}

	@Override
	final void releaseResources() {
		this.flushHandles();
		// Each list is copied with toArray before the walk, because execute and close unregister
		// their objects and removing from the list being walked would skip entries. The order is
		// queued handles, resources, surfaces, extra swap chains, then the base class.
		Object[] all = this.resources.toArray();
		for (int i = 0; i < all.length; i++) {
			((Callback) all[i]).execute();
		}
		all = this.surfaces.toArray();
		for (int i = 0; i < all.length; i++) {
			((Releasable) all[i]).close();
		}
		all = this.swapChains.toArray();
		for (int i = 0; i < all.length; i++) {
			((CanvasSwapChain) all[i]).close();
		}
		super.releaseResources();
	}

	@Override
	final void flushTargets() {
		// The base class runs first, while handle is still valid; the release and the zeroing come
		// after it.
		super.flushTargets();
		if (this.handle != 0L) {
			IUnknown.Release(this.handle);
			this.handle = 0L;
		}
	}

	@Override
	public final float getTexelOffset() {
		// Direct3D 9 samples texel centres half a texel off the pixel grid; the readers add this
		// to x and y, so -0.5 moves a quad half a pixel up and left onto Direct3D's pixel centres.
		return -0.5F;
	}

	/**
	 * Reports true for either value and changes nothing in presentParams.
	 */
	@Override
	public final boolean setSyncEnabled(boolean enabled) {
		return true;
	}

	/**
	 * Stand-in: no device capability is read (the tree does not show which), so it answers true,
	 * as the OpenGL renderer's extension test does under the stand-in binding.
	 */
	@Override
	public final boolean supportsShaders() {
		return true;
	}

	/**
	 * Stand-in, on the same terms as supportsShaders.
	 */
	@Override
	public final boolean isContextValid() {
		return true;
	}

	/**
	 * Stand-in: the archive group that holds the Direct3D programs is not named in the tree (the
	 * OpenGL renderer's loadBytes names its own), so no program is loaded into a DeviceBinding and
	 * the effects keep their fixed-function passes.
	 */
	@Override
	public final ElementList createProgram(String name) {
		return null;
	}

	/**
	 * Stand-in: a shader's compiled code comes from the archive group of the Direct3D programs,
	 * which the tree does not name (the OpenGL renderer's loadBytes names its own), so none is
	 * read and ShaderConstants creates no shader from it.
	 */
	final byte[] readSource(String name) {
		return null;
	}

	/**
	 * Stand-in: the adapter's vendor and driver version are not queried, so neither vendor test
	 * of the caller matches.
	 */
	@Override
	public final RendererInfo createBuffer() {
		return new RendererInfo(-1, null, 0, null, 0L);
	}

	/**
	 * width and height are not passed on; only the owner, when there is one, is reset.
	 */
	@Override
	final void setViewport(int width, int height) {
		if (this.owner != null) {
			this.owner.reset(1673401622);
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
	}

	/**
	 * Stand-in: the OpenGL renderer copies the shown front buffer back into the back buffer here;
	 * the jagdx stand-in keeps no picture, so there is nothing to copy.
	 */
	@Override
	public final void present() {
	}

	@Override
	final boolean isFormatSupported(ScriptOpcode format, Flags type) {
		// D3DRTYPE_TEXTURE (3), no usage.
		return jagdx.a.f(IDirect3D.CheckDeviceFormat(direct3d, this.adapter, this.deviceType, this.displayFormat, 0, 3, toD3dFormat(format, type)));
	}

	@Override
	final boolean isRenderTargetFormatSupported(ScriptOpcode format, Flags type) {
		// The format check for volume textures: no usage on a D3DRTYPE_VOLUMETEXTURE (4).
		return jagdx.a.f(IDirect3D.CheckDeviceFormat(direct3d, this.adapter, this.deviceType, this.displayFormat, 0, 4, toD3dFormat(format, type)));
	}

	/**
	 * Gives the same kind of object as createRenderBuffer: a RenderTargetTexture of the requested
	 * format and size.
	 */
	@Override
	final Texture2DSurface createEmptyTexture(ScriptOpcode format, Flags type, int width, int height) {
		return this.createRenderBuffer(format, type, width, height);
	}

	@Override
	final Texture2DSurface createRenderBuffer(ScriptOpcode format, Flags type, int width, int height) {
		return new RenderTargetTexture(this, format, type, width, height);
	}

	/**
	 * The three region factories choose a RenderTargetTexture constructor by array type, bytes,
	 * ARGB ints or floats, each read from offset with the given stride.
	 */
	@Override
	final Texture2DSurface createByteTextureRegion(ScriptOpcode format, int width, int height, boolean mipmap, byte[] data, int offset, int stride) {
		return new RenderTargetTexture(this, format, width, height, mipmap, data, offset, stride);
	}

	@Override
	final Texture2DSurface createArgbTextureRegion(int width, int height, boolean mipmap, int[] pixels, int offset, int stride) {
		return new RenderTargetTexture(this, width, height, mipmap, pixels, offset, stride);
	}

	@Override
	final Texture2DSurface createFloatTextureRegion(ScriptOpcode format, int width, int height, boolean mipmap, float[] data, int offset, int stride) {
		return new RenderTargetTexture(this, format, width, height, mipmap, data, offset, stride);
	}

	/**
	 * The faces go straight to CubeTexture, which fills all six when it is created.
	 */
	@Override
	final FramebufferHandle createRenderTarget(int size, boolean mipmap, int[][] faces) {
		return new CubeTexture(this, size, mipmap, faces);
	}

	@Override
	final FileLoader createVolumeTexture(ScriptOpcode format, int width, int height, int depth, boolean mipmap, byte[] data) {
		return new VolumeTexture(this, format, width, height, depth, mipmap, data);
	}

	/**
	 * Index buffers always use Flags.SHORT, so the indices are 16-bit.
	 */
	@Override
	final Lifecycle createIndexBuffer(boolean dynamic) {
		return new IndexBuffer(this, Flags.SHORT, dynamic);
	}

	/**
	 * Without a current target the call sets nothing.
	 */
	@Override
	final void applyViewport() {
		if (this.currentTarget != null) {
			IDirect3DDevice.SetViewport(this.handle, this.savedOffsetX, this.savedOffsetY, this.savedWidth, this.savedHeight, this.prevTranslateX, this.scaleX);
		}
	}

	@Override
	final void applyScissor() {
		// Math.max turns an inverted clip into an empty rectangle: a left of 10 and a right of 5
		// become 10 to 10, with width 0.
		if (this.currentTarget != null) {
			// Direct3D counts rows from the top, so the clip rectangle is passed as it is.
			IDirect3DDevice.SetScissorRect(this.handle, this.clipLeft, this.clipTop, Math.max(this.clipLeft, this.clipRight), Math.max(this.clipTop, this.clipBottom));
		}
	}

	/**
	 * The scissor test is on exactly when clipDirty is true.
	 */
	@Override
	final void applyScissorTest() {
		// D3DRS_SCISSORTESTENABLE (174)
		IDirect3DDevice.SetRenderState(this.handle, 174, this.clipDirty ? 1 : 0);
	}

	@Override
	final void applyDepthTest() {
		// D3DRS_ZENABLE (7)
		IDirect3DDevice.SetRenderState(this.handle, 7, this.depthTestEnabled ? 1 : 0);
	}

	/**
	 * Depth writes stay off without a depth buffer, even when depthWriteEnabled is true.
	 */
	@Override
	final void applyDepthWrite() {
		// D3DRS_ZWRITEENABLE (14)
		IDirect3DDevice.SetRenderState(this.handle, 14, this.depthWriteEnabled && this.depthBufferEnabled ? 1 : 0);
	}

	@Override
	final void applyAlphaTest() {
		// D3DRS_ALPHATESTENABLE (15)
		IDirect3DDevice.SetRenderState(this.handle, 15, this.alphaTestEnabled ? 1 : 0);
	}

	@Override
	final void applyLighting() {
		// D3DRS_LIGHTING (137)
		IDirect3DDevice.SetRenderState(this.handle, 137, this.lightingEnabled ? 1 : 0);
	}

	@Override
	final void applyBlendEnabled() {
		// D3DRS_ALPHABLENDENABLE (27)
		IDirect3DDevice.SetRenderState(this.handle, 27, this.blendEnabled ? 1 : 0);
	}

	/**
	 * The same factors as OpenGlRenderer.applyBlend: NONE blends by source alpha, UP adds and DOWN
	 * multiplies by the destination; filterMode picks the alpha channel's factors.
	 */
	@Override
	final void applyBlend() {
		// D3DBLEND_ZERO (1), ONE (2), SRCALPHA (5), INVSRCALPHA (6), DESTCOLOR (9)
		int sourceAlpha = 1;
		int destAlpha = 1;
		// Alpha factors: filterMode 0 keeps ZERO, ZERO, so written alpha is 0; mode 1 gives ONE,
		// ZERO, which copies the source alpha; mode 2 gives ONE, ONE, which adds source and
		// destination alpha.
		if (this.filterMode == 1) {
			sourceAlpha = 2;
		} else if (this.filterMode == 2) {
			sourceAlpha = 2;
			destAlpha = 2;
		}
		int source = 5;
		int dest = 6;
		if (this.blendMode == Mode.UP) {
			source = 2;
			dest = 2;
		} else if (this.blendMode == Mode.DOWN) {
			source = 9;
			dest = 2;
		}
		// D3DRS_SRCBLEND (19), DESTBLEND (20), SEPARATEALPHABLENDENABLE (206), SRCBLENDALPHA (207),
		// DESTBLENDALPHA (208)
		IDirect3DDevice.SetRenderState(this.handle, 19, source);
		IDirect3DDevice.SetRenderState(this.handle, 20, dest);
		// Separate alpha blending is switched on every time, so the alpha factors always apply.
		IDirect3DDevice.SetRenderState(this.handle, 206, 1);
		IDirect3DDevice.SetRenderState(this.handle, 207, sourceAlpha);
		IDirect3DDevice.SetRenderState(this.handle, 208, destAlpha);
	}

	/**
	 * A negative fogDepth turns fog off even when fogEnabled is set.
	 */
	@Override
	final void applyFog() {
		// D3DRS_FOGENABLE (28)
		IDirect3DDevice.SetRenderState(this.handle, 28, this.fogEnabled && this.fogDepth >= 0 ? 1 : 0);
	}

	@Override
	final void applyFogColor() {
		// Example: a projectionRatio of 3000, fogOffset 200 and fogDepth 1000 give an end of 2800
		// and a start of 1800; with a fogDepth of 3000 the start would be -200 and is raised to
		// focusDistance.
		this.fogEnd = this.projectionRatio - this.fogOffset;
		this.fogStart = this.fogEnd - this.fogDepth;
		if (this.fogStart < this.focusDistance) {
			this.fogStart = this.focusDistance;
		}
		// D3DRS_FOGCOLOR (34), FOGSTART (36), FOGEND (37); the float distances go as their bits.
		IDirect3DDevice.SetRenderState(this.handle, 34, this.fogColor);
		IDirect3DDevice.SetRenderState(this.handle, 36, Float.floatToRawIntBits(this.fogStart));
		IDirect3DDevice.SetRenderState(this.handle, 37, Float.floatToRawIntBits(this.fogEnd));
	}

	@Override
	final void setMultisampleEnabled(boolean enabled) {
		// D3DRS_MULTISAMPLEANTIALIAS (161)
		IDirect3DDevice.SetRenderState(this.handle, 161, enabled ? 1 : 0);
	}

	/**
	 * Flag bits 1, 2 and 4 clear colour, depth and stencil, the same bits as D3DCLEAR_TARGET,
	 * ZBUFFER and STENCIL. Depth clears to 1 and stencil to 0.
	 */
	@Override
	public final void setOffset(int flags, int color) {
		IDirect3DDevice.Clear(this.handle, flags, color, 1.0F, 0);
	}


	/**
	 * This and the next three overrides issue the same Clear as setOffset, reading flags and color
	 * the same way.
	 */
	@Override
	public final void setPointSize(int flags, int color) {
		IDirect3DDevice.Clear(this.handle, flags, color, 1.0F, 0);
	}


	@Override
	public final void setStencilRef(int flags, int color) {
		IDirect3DDevice.Clear(this.handle, flags, color, 1.0F, 0);
	}


	@Override
	public final void setAlphaTest(int flags, int color) {
		IDirect3DDevice.Clear(this.handle, flags, color, 1.0F, 0);
	}


	@Override
	public final void setSampleScale(int flags, int color) {
		IDirect3DDevice.Clear(this.handle, flags, color, 1.0F, 0);
	}

	/**
	 * multisampleType is passed to RenderTarget unchecked, and createViewLayer's depth surfaces
	 * always use Flags.INT3.
	 */
	@Override
	public final SlotTarget createSurface(int width, int height, ScriptOpcode format, Flags type, int multisampleType) {
		return new RenderTarget(this, format, type, width, height, multisampleType);
	}

	@Override
	public final Refreshable createViewLayer(int width, int height, int multisampleType) {
		return new DepthStencilSurface(this, Flags.INT3, width, height, multisampleType);
	}

	/**
	 * textureMode goes in unchanged as the D3DCOLOR that D3DTA_TFACTOR arguments read, which
	 * toD3dSource gives for Mode2.ONE.
	 */
	@Override
	final void applyTextureMode() {
		// D3DRS_TEXTUREFACTOR (60): the constant colour the texture stages combine with.
		IDirect3DDevice.SetRenderState(this.handle, 60, this.textureMode);
	}

	@Override
	final void applyShadeModel() {
		// As in OpenGlRenderer, the fixed-function pipeline has no state here to set.
	}

	@Override
	final void applyActiveTextureUnit() {
		// Direct3D names the stage in every texture call, which reads activeTextureUnit.
	}

	/**
	 * rgbCombine and alphaCombine hold one entry per unit; a value that toD3dCombine does not list
	 * throws before any state is set.
	 */
	@Override
	final void applyRgbCombine() {
		// D3DTSS_COLOROP (1)
		IDirect3DDevice.SetTextureStageState(this.handle, this.activeTextureUnit, 1, toD3dCombine(this.rgbCombine[this.activeTextureUnit]));
	}

	@Override
	final void applyAlphaCombine() {
		// D3DTSS_ALPHAOP (4)
		IDirect3DDevice.SetTextureStageState(this.handle, this.activeTextureUnit, 4, toD3dCombine(this.alphaCombine[this.activeTextureUnit]));
	}

	/**
	 * Example: operand TWO, inverted and alpha-replicated, gives the argument 2 | 0x10 | 0x20 =
	 * 0x32; an index other than 0 or 1 selects COLORARG0.
	 */
	@Override
	final void applyColorOperand(int index, Mode2 operand, boolean inverted, boolean alpha) {
		// D3DTA_COMPLEMENT (0x10), D3DTA_ALPHAREPLICATE (0x20)
		int argument = toD3dSource(operand) | (inverted ? 0x10 : 0) | (alpha ? 0x20 : 0);
		IDirect3DDevice.SetTextureStageState(this.handle, this.activeTextureUnit, toColorArgument(index), argument);
	}

	@Override
	final void applyAlphaOperand(int index, Mode2 operand, boolean inverted) {
		// There is no alpha-replicate bit here; operand ONE inverted gives 3 | 0x10 = 0x13.
		int argument = toD3dSource(operand) | (inverted ? 0x10 : 0);
		// D3DTSS_ALPHAARG1 (5), ALPHAARG2 (6), ALPHAARG0 (27)
		int state = index == 0 ? 5 : index == 1 ? 6 : 27;
		IDirect3DDevice.SetTextureStageState(this.handle, this.activeTextureUnit, state, argument);
	}

	/**
	 * GL's operand 0 and 1 are Direct3D's arguments 1 and 2, and GL's interpolation factor
	 * (operand 2) is Direct3D's argument 0.
	 */
	static final int toColorArgument(int index) {
		// D3DTSS_COLORARG1 (2), COLORARG2 (3), COLORARG0 (26)
		return index == 0 ? 2 : index == 1 ? 3 : 26;
	}

	/**
	 * Any value other than these five throws IllegalArgumentException.
	 */
	static final int toD3dCombine(ShaderParams combine) {
		// D3DTOP_SELECTARG1 (2), MODULATE (4), ADD (7), SUBTRACT (10), LERP (26)
		if (combine == ShaderParams.REPLACE) {
			return 2;
		}
		if (combine == ShaderParams.MODULATE) {
			return 4;
		}
		if (combine == ShaderParams.INTERPOLATE) {
			return 26;
		}
		if (combine == ShaderParams.ADD) {
			return 7;
		}
		if (combine == ShaderParams.SUBTRACT) {
			return 10;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * TWO maps to the texture, THREE to the vertex colour, ZERO to the previous stage and ONE to the
	 * constant factor, as in OpenGlRenderer.toGlSource. Any other value throws.
	 */
	static final int toD3dSource(Mode2 source) {
		// D3DTA_DIFFUSE (0), CURRENT (1), TEXTURE (2), TFACTOR (3)
		if (source == Mode2.TWO) {
			return 2;
		}
		if (source == Mode2.THREE) {
			return 0;
		}
		if (source == Mode2.ZERO) {
			return 1;
		}
		if (source == Mode2.ONE) {
			return 3;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * mask & 15 drops the higher bits, so a mask of 0x1F writes 15, all four channels.
	 */
	@Override
	final void resetState(int mask) {
		// D3DRS_COLORWRITEENABLE (168) uses the same bits: red 1, green 2, blue 4, alpha 8.
		IDirect3DDevice.SetRenderState(this.handle, 168, mask & 15);
	}

	/**
	 * Example: mode 2 or 3 gives wireframe and mode 0 or 1 solid; the other bits are ignored.
	 */
	@Override
	final void setClearMask(int mode) {
		// D3DRS_FILLMODE (8): wireframe (2) when bit 2 is set, as OpenGlRenderer's GL_LINE, else solid (3).
		IDirect3DDevice.SetRenderState(this.handle, 8, (mode & 2) != 0 ? 2 : 3);
	}

	/**
	 * The view is first times second and the projection third, as OpenGlRenderer loads them; both
	 * APIs read the same 16 floats.
	 */
	@Override
	public final void setMatrices(Matrix4 first, Matrix4 second, Matrix4 third) {
		// scratchMatrixA is overwritten on each call and holds only the latest view product.
		this.scratchMatrixA.multiply(first, second);
		// D3DTS_VIEW (2), D3DTS_PROJECTION (3)
		IDirect3DDevice.SetTransform(this.handle, 2, this.scratchMatrixA.values);
		IDirect3DDevice.SetTransform(this.handle, 3, third.values);
	}

	@Override
	final void applyTextureMatrix() {
		// D3DTS_TEXTURE0 (16) + stage; D3DTSS_TEXTURETRANSFORMFLAGS (24) COUNT2 (2) or DISABLE (0).
		if (this.priorities[this.activeTextureUnit] != Priority.normal) {
			// Any priority other than Priority.normal loads matrices[unit] into the scratch array
			// and enables a two-coordinate transform; normal turns the texture transform off.
			float[] m = this.matrices[this.activeTextureUnit].toArray(this.textureMatrix);
			// Two texture coordinates reach Direct3D as (u, v, 1, 0), so the translation moves to
			// the third row.
			m[8] = m[12];
			// m[12] and m[13] keep their values but meet the fourth coordinate 0, so only the
			// copies in the third row move u and v; an m[12] of 0.25 shifts u by 0.25.
			m[9] = m[13];
			IDirect3DDevice.SetTransform(this.handle, 16 + this.activeTextureUnit, m);
			IDirect3DDevice.SetTextureStageState(this.handle, this.activeTextureUnit, 24, 2);
		} else {
			IDirect3DDevice.SetTextureStageState(this.handle, this.activeTextureUnit, 24, 0);
		}
	}

	@Override
	final void bindIndexBuffer(Lifecycle indices) {
		// Any Lifecycle that is not this renderer's IndexBuffer fails the cast.
		IDirect3DDevice.SetIndices(this.handle, ((IndexBuffer) indices).handle);
	}

	/**
	 * count is the number of primitives, with the same primitive types as
	 * OpenGlRenderer.drawPrimitives.
	 */
	@Override
	public final void drawPrimitives(StatusType type, int first, int count) {
		IDirect3DDevice.DrawPrimitive(this.handle, toD3dPrimitive(type), first, count);
	}

	/**
	 * Unlike drawIndexed, this does not bind an index buffer, so one must already be bound; its
	 * type goes through toD3dPrimitive.
	 */
	@Override
	public final void drawPrimitivesRange(StatusType type, int first, int count, int start, int end) {
		IDirect3DDevice.DrawIndexedPrimitive(this.handle, toD3dPrimitive(type), 0, first, count, start, end);
	}

	/**
	 * Vertices first to first + count - 1, end primitives from index start; the primitive types
	 * are those of OpenGlRenderer.drawIndexed, so ABORT draws a triangle list.
	 */
	@Override
	final void drawIndexed(Lifecycle indices, StatusType type, int first, int count, int start, int end) {
		// D3DPT_LINELIST (2), LINESTRIP (3), TRIANGLELIST (4), TRIANGLESTRIP (5), TRIANGLEFAN (6)
		int primitive = 1;
		// This chain has its own mapping, separate from toD3dPrimitive: RETRY gives a line list,
		// WAIT a line strip, DONE a fan and NONE a triangle strip, and any other type, IDLE
		// included, keeps 1, a point list.
		if (type == StatusType.RETRY) {
			primitive = 2;
		} else if (type == StatusType.WAIT) {
			primitive = 3;
		} else if (type == StatusType.ABORT) {
			primitive = 4;
		} else if (type == StatusType.DONE) {
			primitive = 6;
		} else if (type == StatusType.NONE) {
			primitive = 5;
		}
		// The index buffer is bound on every call, so callers need no separate bindIndexBuffer.
		this.bindIndexBuffer(indices);
		IDirect3DDevice.DrawIndexedPrimitive(this.handle, primitive, 0, first, count, start, end);
	}

	/**
	 * IDLE lines, RETRY a line strip, DONE triangles, WAIT a fan, ABORT a strip, anything else
	 * points, as in OpenGlRenderer.drawPrimitives.
	 */
	static final int toD3dPrimitive(StatusType type) {
		if (type == StatusType.IDLE) {
			return 2;
		}
		if (type == StatusType.RETRY) {
			return 3;
		}
		if (type == StatusType.DONE) {
			return 4;
		}
		if (type == StatusType.WAIT) {
			return 6;
		}
		if (type == StatusType.ABORT) {
			return 5;
		}
		return 1;
	}

	/**
	 * The ambient light is the sun colour scaled by lightScale, as OpenGlRenderer.applyLightModel
	 * sets it.
	 */
	@Override
	final void applyLightModel() {
		// Each channel is clamped to 0..255: a lightScale of 1.5 with a colorR of 0.8 gives 306,
		// stored as 255.
		int red = Math.min(255, Math.max(0, (int) (this.lightScale * this.colorR * 255.0F)));
		int green = Math.min(255, Math.max(0, (int) (this.lightScale * this.colorG * 255.0F)));
		int blue = Math.min(255, Math.max(0, (int) (this.lightScale * this.colorB * 255.0F)));
		// D3DRS_AMBIENT (139) takes a D3DCOLOR.
		IDirect3DDevice.SetRenderState(this.handle, 139, 0xff000000 | red << 16 | green << 8 | blue);
	}

	@Override
	public final LocModel lerpMatrix(LocModel from, LocModel to, float amount, LocModel result) {
		// The two are not blended: an amount below 0.5 returns from and anything else returns to,
		// so 0.49 gives from and 0.5 gives to.
		return amount < 0.5F ? from : to;
	}

	/**
	 * Flips y as OpenGlRenderer does and also maps GL's depth range of -1 to 1 onto Direct3D's 0
	 * to 1: z becomes (z + w) / 2.
	 */
	@Override
	public final void flipMatrixY(Matrix4 matrix) {
		float[] m = matrix.values;
		m[1] = -m[1];
		m[5] = -m[5];
		m[9] = -m[9];
		m[13] = -m[13];
		// With column-major storage these are the z row and the w row; a point at z = -w ends at 0
		// and one at z = w ends at w, so z / w runs from 0 to 1.
		m[2] = (m[2] + m[3]) * 0.5F;
		m[6] = (m[6] + m[7]) * 0.5F;
		m[10] = (m[10] + m[11]) * 0.5F;
		m[14] = (m[14] + m[15]) * 0.5F;
	}

	@Override
	final VertexBatchHandle createVertexBuffer(boolean dynamic) {
		return new DeviceVertexBuffer(this, dynamic);
	}

	@Override
	final VertexArrayState createVertexArrayState(NibbleArray[] layouts) {
		return new DeviceVertexLayout(this, layouts);
	}

	@Override
	public final void bindVertexBuffer(int stream, VertexBatchHandle buffer) {
		DeviceVertexBuffer vertices = (DeviceVertexBuffer) buffer;
		// The stream starts at offset 0 and uses the buffer's own stride; buffers not made by
		// createVertexBuffer fail the cast.
		IDirect3DDevice.SetStreamSource(this.handle, stream, vertices.handle, 0, vertices.stride);
	}

	@Override
	public final void bindVertexLayout(VertexArrayState layout) {
		IDirect3DDevice.SetVertexDeclaration(this.handle, ((DeviceVertexLayout) layout).handle);
	}

	/**
	 * The sun is light 0 and the back light, shining the opposite way with the negated colour,
	 * light 1, both directional (D3DLIGHT_DIRECTIONAL, 3), with OpenGlRenderer's intensities.
	 */
	@Override
	final void applyLightIntensity() {
		// Type is set again because applyLightDirection shares these structs and SetLight sends
		// the whole struct, including the direction set earlier.
		this.sunLight.Type = 3;
		this.sunLight.Diffuse[0] = this.halfFrameX * this.colorR;
		this.sunLight.Diffuse[1] = this.halfFrameX * this.colorG;
		this.sunLight.Diffuse[2] = this.halfFrameX * this.colorB;
		this.sunLight.Diffuse[3] = 1.0F;
		IDirect3DDevice.SetLight(this.handle, 0, this.sunLight);
		this.backLight.Type = 3;
		// A halfFrameY of 0.5 with a colorR of 1 gives a red diffuse of -0.5, so the back light
		// darkens instead of adding light.
		this.backLight.Diffuse[0] = -this.halfFrameY * this.colorR;
		this.backLight.Diffuse[1] = -this.halfFrameY * this.colorG;
		this.backLight.Diffuse[2] = -this.halfFrameY * this.colorB;
		this.backLight.Diffuse[3] = 1.0F;
		IDirect3DDevice.SetLight(this.handle, 1, this.backLight);
	}

	/**
	 * Direct3D takes the direction the light travels, so the sun's is the negated direction
	 * towards it and the back light's that direction itself.
	 */
	@Override
	final void applyLightDirection() {
		this.sunLight.Type = 3;
		System.arraycopy(this.negLightDir, 0, this.sunLight.Direction, 0, 3);
		IDirect3DDevice.SetLight(this.handle, 0, this.sunLight);
		this.backLight.Type = 3;
		System.arraycopy(this.lightDir, 0, this.backLight.Direction, 0, 3);
		IDirect3DDevice.SetLight(this.handle, 1, this.backLight);
	}

	@Override
	final void applyLightColors() {
		// Both directional lights follow the single sunLightsEnabled flag; the point lights are
		// switched in applyFixedLights.
		IDirect3DDevice.LightEnable(this.handle, 0, this.sunLightsEnabled);
		IDirect3DDevice.LightEnable(this.handle, 1, this.sunLightsEnabled);
	}

	/**
	 * Point lights from index 2 on, as OpenGlRenderer.applyFixedLights sets them: the colour
	 * scaled by intensity / 255 and quadratic attenuation 1 / range squared. Direct3D also needs a
	 * cut-off range, and the largest one it takes (the square root of the largest float) keeps
	 * GL's unlimited reach. Lights left over from the last call are turned off.
	 */
	@Override
	final void applyFixedLights() {
		int light;
		for (light = 0; light < this.spriteCount; light++) {
			BaseSprite effect = this.sprites[light];
			int lightColor = effect.getLayer(-1132212405);
			float intensityFactor = effect.getScale(608404512) / 255.0F;
			// Type 1 is D3DLIGHT_POINT; the one pointLight struct is refilled and sent for every
			// sprite.
			this.pointLight.Type = 1;
			this.pointLight.Position[0] = effect.getX(823958259);
			this.pointLight.Position[1] = effect.getY(32231990);
			this.pointLight.Position[2] = effect.getZ((byte) 56);
			this.pointLight.Diffuse[0] = (lightColor >> 16 & 255) * intensityFactor;
			this.pointLight.Diffuse[1] = (lightColor >> 8 & 255) * intensityFactor;
			this.pointLight.Diffuse[2] = (lightColor & 255) * intensityFactor;
			this.pointLight.Diffuse[3] = 1.0F;
			// The range is about 1.84e19, the square root of Float.MAX_VALUE.
			this.pointLight.Range = (float) Math.sqrt(Float.MAX_VALUE);
			this.pointLight.Attenuation0 = 0.0F;
			this.pointLight.Attenuation1 = 0.0F;
			// Example: a getType of 100 gives an attenuation of 1/10000, and a colour of 0xFF8000
			// with a scale of 255 gives a diffuse of 255, 128 and 0.
			this.pointLight.Attenuation2 = 1.0F / (effect.getType(-1643829054) * effect.getType(-1735214490));
			IDirect3DDevice.SetLight(this.handle, 2 + light, this.pointLight);
			IDirect3DDevice.LightEnable(this.handle, 2 + light, true);
		}
		// Lights left from a larger earlier set are switched off: a spriteCount of 3 with an
		// activeSpriteCount of 5 disables lights 5 and 6.
		for (; light < this.activeSpriteCount; light++) {
			IDirect3DDevice.LightEnable(this.handle, 2 + light, false);
		}
	}

	/**
	 * All three readers return the same colour read from readTarget.
	 */
	@Override
	public final int[] readBlock(int x, int y, int width, int height) {
		return this.readTarget(x, y, width, height);
	}

	@Override
	public final int[] grabRegion(int x, int y, int width, int height) {
		return this.readTarget(x, y, width, height);
	}

	@Override
	public final int[] readDepth(int x, int y, int width, int height) {
		return this.readTarget(x, y, width, height);
	}

	/**
	 * The pixels of a rectangle of the current target as ARGB ints, rows from the top: the render
	 * target is copied into a D3DFMT_X8R8G8B8 (22) surface in system memory (D3DPOOL_SYSTEMMEM, 2)
	 * and read there. Direct3D counts rows from the top, so unlike OpenGlRenderer's reads no row
	 * is flipped.
	 */
	final int[] readTarget(int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		long target = IDirect3DDevice.GetRenderTarget(this.handle, 0);
		// The copy covers the whole current target and is locked read-only (D3DLOCK_READONLY, 16);
		// the rectangle must lie inside the target, since x, y, width and height are not clamped.
		long copy = IDirect3DDevice.CreateOffscreenPlainSurface(this.handle, this.currentTarget.getWidth(), this.currentTarget.getHeight(), 22, 2);
		try {
			// If the copy or the lock fails, the array comes back all zeros instead of throwing.
			if (jagdx.a.f(IDirect3DDevice.GetRenderTargetData(this.handle, target, copy))) {
				long address = IDirect3DSurface.LockRect(copy, 16);
				if (address != 0L) {
					int pitch = IDirect3DSurface.GetPitch(copy);
					for (int row = 0; row < height; row++) {
						// Example: with y 10, a pitch of 4096 and x 5, the first row starts 40980
						// bytes past address.
						long rowAddress = address + (long) (y + row) * pitch + x * 4;
						for (int column = 0; column < width; column++) {
							pixels[row * width + column] = this.unsafe.getInt(rowAddress + column * 4);
						}
					}
					IDirect3DSurface.UnlockRect(copy);
				}
			}
		} finally {
			// Both surfaces are released here, because GetRenderTarget returns a counted reference
			// as well.
			if (copy != 0L) {
				IUnknown.Release(copy);
			}
			if (target != 0L) {
				IUnknown.Release(target);
			}
		}
		return pixels;
	}

	/**
	 * Waits until the device has carried out every command issued, as OpenGlRenderer's glFinish
	 * does: an event query (D3DQUERYTYPE_EVENT, 8) is issued at the end of the commands
	 * (D3DISSUE_END, 1) and polled with D3DGETDATA_FLUSH (1) while it answers S_FALSE (1).
	 */
	@Override
	public final void endFrame() {
		// If CreateQuery returns 0 the method returns at once without waiting; Thread.yield
		// between polls lets other threads run while the device catches up.
		long query = IDirect3DDevice.CreateQuery(this.handle, 8);
		if (query != 0L) {
			IDirect3DQuery.Issue(query, 1);
			while (IDirect3DQuery.GetData(query, 1) == 1) {
				Thread.yield();
			}
			IUnknown.Release(query);
		}
	}
}
