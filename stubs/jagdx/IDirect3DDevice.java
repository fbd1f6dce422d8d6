// Stand-in for jagdx.IDirect3DDevice (Direct3D 9 binding): creating resources hands out handles,
// render-target and depth-stencil bindings are kept, nothing is drawn.
package jagdx;

public final class IDirect3DDevice {
	private static final int MAX_SHADER_REGISTERS = 256;

	private IDirect3DDevice() {
	}

	public static long CreateAdditionalSwapChain(long device, D3DPRESENT_PARAMETERS params) {
		Registry.device(device);
		Registry.SwapChain chain = new Registry.SwapChain(params.BackBufferWidth, params.BackBufferHeight);
		Registry.add(chain.backBuffer);
		return Registry.add(chain);
	}

	public static long CreateDepthStencilSurface(long device, int width, int height, int format, int multiSampleType, int multiSampleQuality, boolean discard) {
		Registry.device(device);
		return Registry.add(new Registry.Surface(width, height, format));
	}

	/** An index buffer of length bytes, format 101 (16-bit) or 102 (32-bit). */
	public static long CreateIndexBuffer(long device, int length, int usage, int format, int pool) {
		Registry.device(device);
		if (length <= 0 || format != 101 && format != 102) {
			return 0L;
		}
		return Registry.add(new Registry.Memory(length));
	}

	public static long CreateRenderTarget(long device, int width, int height, int format, int multiSampleType, int multiSampleQuality, boolean lockable) {
		Registry.device(device);
		return Registry.add(new Registry.Surface(width, height, format));
	}

	/** Level storage is allocated on the first LockRect of each level. */
	public static long CreateTexture(long device, int width, int height, int levels, int usage, int format, int pool) {
		Registry.device(device);
		if (width <= 0 || height <= 0) {
			return 0L;
		}
		// Levels, usage and pool are not kept. Direct3D 9 fixes the mip chain at creation,
		// building a full chain down to 1 by 1 when levels is 0.
		Registry.Texture texture = new Registry.Texture();
		texture.width = width;
		texture.height = height;
		texture.format = format;
		return Registry.add(texture);
	}

	/** Six square faces of edgeLength texels; each face's levels are allocated on its first LockRect. */
	public static long CreateCubeTexture(long device, int edgeLength, int levels, int usage, int format, int pool) {
		Registry.device(device);
		if (edgeLength <= 0) {
			return 0L;
		}
		Registry.Texture texture = new Registry.Texture();
		texture.width = edgeLength;
		texture.height = edgeLength;
		texture.format = format;
		return Registry.add(texture);
	}

	public static int SetSamplerState(long device, int sampler, int type, int value) {
		Registry.DeviceState state = Registry.device(device);
		if (sampler < 0 || sampler >= state.textures.length) {
			return Registry.D3DERR_INVALIDCALL;
		}
		state.renderStates.put(0x100000 * (sampler + 1) + type, value);
		return Registry.S_OK;
	}

	/** Storage is sized by the uploads (grown as needed), whose pitches give the bytes per texel. */
	public static long CreateVolumeTexture(long device, int width, int height, int depth, int levels, int usage, int format, int pool) {
		Registry.device(device);
		if (width <= 0 || height <= 0 || depth <= 0) {
			return 0L;
		}
		// Width, height and depth are only checked; Direct3D 9 fixes the volume's size at
		// creation.
		return Registry.add(new Registry.Texture());
	}

	public static long CreateVertexShader(long device, byte[] code) {
		Registry.device(device);
		// Any non-null code is accepted, here and in CreatePixelShader; Direct3D 9 rejects
		// bytecode that fails validation.
		return code == null ? 0L : Registry.add(new Registry.Shader(code));
	}

	public static long CreatePixelShader(long device, byte[] code) {
		Registry.device(device);
		return code == null ? 0L : Registry.add(new Registry.Shader(code));
	}

	/** The bound depth-stencil surface, with one more reference for the caller. */
	public static long GetDepthStencilSurface(long device) {
		return Registry.addRef(Registry.device(device).depthStencil);
	}

	/** The device's own swap chain (index 0), with one more reference for the caller. */
	public static long GetSwapChain(long device, int index) {
		Registry.DeviceState state = Registry.device(device);
		return index == 0 ? Registry.addRef(state.implicitSwapChain) : 0L;
	}

	public static int SetDepthStencilSurface(long device, long surface) {
		Registry.DeviceState state = Registry.device(device);
		if (surface != 0L && !(Registry.get(surface) instanceof Registry.Surface)) {
			return Registry.D3DERR_INVALIDCALL;
		}
		state.depthStencil = surface;
		return Registry.S_OK;
	}

	public static int SetRenderTarget(long device, int index, long surface) {
		Registry.DeviceState state = Registry.device(device);
		if (index < 0 || index >= state.renderTargets.length || index == 0 && surface == 0L
				|| surface != 0L && !(Registry.get(surface) instanceof Registry.Surface)) {
			return Registry.D3DERR_INVALIDCALL;
		}
		state.renderTargets[index] = surface;
		return Registry.S_OK;
	}

	/** Checks the register range; the constants themselves are not read, as nothing is drawn. */
	public static int SetVertexShaderConstantF(long device, int startRegister, long data, int registerCount) {
		Registry.device(device);
		return checkRegisters(startRegister, registerCount);
	}

	/** Checks the register range; the constants themselves are not read, as nothing is drawn. */
	public static int SetPixelShaderConstantF(long device, int startRegister, long data, int registerCount) {
		Registry.device(device);
		return checkRegisters(startRegister, registerCount);
	}

	/** Checks the flags (1 target, 2 z-buffer, 4 stencil); nothing is drawn. */
	public static int Clear(long device, int flags, int color, float z, int stencil) {
		Registry.device(device);
		// Direct3D 9 also fails a z-buffer or stencil clear when no depth-stencil surface is
		// bound; that is not checked here.
		return (flags & ~7) != 0 || z < 0.0F || z > 1.0F ? Registry.D3DERR_INVALIDCALL : Registry.S_OK;
	}

	public static int SetRenderState(long device, int state, int value) {
		Registry.device(device).renderStates.put(state, value);
		return Registry.S_OK;
	}

	public static int SetTexture(long device, int stage, long texture) {
		Registry.DeviceState state = Registry.device(device);
		if (stage < 0 || stage >= state.textures.length) {
			return Registry.D3DERR_INVALIDCALL;
		}
		state.textures[stage] = texture;
		return Registry.S_OK;
	}

	public static int SetVertexShader(long device, long shader) {
		Registry.device(device).vertexShader = shader;
		return Registry.S_OK;
	}

	public static int SetPixelShader(long device, long shader) {
		Registry.device(device).pixelShader = shader;
		return Registry.S_OK;
	}

	/** Rebuilds the implicit swap chain at the new back-buffer size. */
	public static int Reset(long device, D3DPRESENT_PARAMETERS params) {
		Registry.device(device).resize(params.BackBufferWidth, params.BackBufferHeight);
		// Always S_OK here, whereas Direct3D 9 fails a reset while default-pool resources still
		// exist.
		return Registry.S_OK;
	}

	public static int SetViewport(long device, int x, int y, int width, int height, float minZ, float maxZ) {
		Registry.device(device);
		// The viewport is only checked, not kept; Direct3D 9 applies it to later draws.
		return width < 0 || height < 0 || minZ > maxZ ? Registry.D3DERR_INVALIDCALL : Registry.S_OK;
	}

	public static int SetScissorRect(long device, int left, int top, int right, int bottom) {
		Registry.device(device);
		// The rectangle is likewise only checked; Direct3D 9 keeps it for scissor-tested draws.
		return right < left || bottom < top ? Registry.D3DERR_INVALIDCALL : Registry.S_OK;
	}

	public static int SetTextureStageState(long device, int stage, int type, int value) {
		Registry.DeviceState state = Registry.device(device);
		if (stage < 0 || stage >= state.textures.length) {
			return Registry.D3DERR_INVALIDCALL;
		}
		state.renderStates.put(0x10000 * (stage + 1) + type, value);
		return Registry.S_OK;
	}

	public static int SetTransform(long device, int state, float[] matrix) {
		Registry.device(device);
		// Direct3D 9 keeps the matrix for GetTransform and fixed-function draws; here it is not
		// stored.
		return matrix == null || matrix.length < 16 ? Registry.D3DERR_INVALIDCALL : Registry.S_OK;
	}

	public static int SetIndices(long device, long indexBuffer) {
		Registry.device(device).indices = indexBuffer;
		return Registry.S_OK;
	}

	/** Checks the call; nothing is drawn. */
	public static int DrawPrimitive(long device, int primitiveType, int startVertex, int primitiveCount) {
		Registry.device(device);
		return primitiveType < 1 || primitiveType > 6 || startVertex < 0 || primitiveCount < 0 ? Registry.D3DERR_INVALIDCALL : Registry.S_OK;
	}

	/** Checks the call against the bound index buffer; nothing is drawn. */
	public static int DrawIndexedPrimitive(long device, int primitiveType, int baseVertex, int minVertex, int vertexCount, int startIndex, int primitiveCount) {
		Registry.DeviceState state = Registry.device(device);
		return state.indices == 0L || primitiveType < 1 || primitiveType > 6 || minVertex < 0 || vertexCount < 0 || startIndex < 0 || primitiveCount < 0 ? Registry.D3DERR_INVALIDCALL : Registry.S_OK;
	}

	/** A vertex buffer of length bytes. */
	public static long CreateVertexBuffer(long device, int length, int usage, int fvf, int pool) {
		Registry.device(device);
		return length <= 0 ? 0L : Registry.add(new Registry.Memory(length));
	}

	public static long CreateVertexDeclaration(long device, D3DVERTEXELEMENT[] elements) {
		Registry.device(device);
		return elements == null ? 0L : Registry.add(new Registry.VertexDeclaration(elements));
	}

	public static int SetVertexDeclaration(long device, long declaration) {
		Registry.DeviceState state = Registry.device(device);
		if (declaration != 0L && !(Registry.get(declaration) instanceof Registry.VertexDeclaration)) {
			return Registry.D3DERR_INVALIDCALL;
		}
		state.vertexDeclaration = declaration;
		return Registry.S_OK;
	}

	public static int SetStreamSource(long device, int stream, long buffer, int offset, int stride) {
		Registry.DeviceState state = Registry.device(device);
		if (stream < 0 || stream >= state.streams.length || offset < 0 || stride < 0
				|| buffer != 0L && !(Registry.get(buffer) instanceof Registry.Memory)) {
			return Registry.D3DERR_INVALIDCALL;
		}
		state.streams[stream] = buffer;
		state.streamStrides[stream] = stride;
		return Registry.S_OK;
	}

	/** Keeps a copy of the light's fields; nothing is lit, as nothing is drawn. */
	public static int SetLight(long device, int index, D3DLIGHT light) {
		Registry.DeviceState state = Registry.device(device);
		if (index < 0 || light == null || light.Type < 1 || light.Type > 3) {
			return Registry.D3DERR_INVALIDCALL;
		}
		D3DLIGHT copy = new D3DLIGHT();
		copy.Type = light.Type;
		System.arraycopy(light.Diffuse, 0, copy.Diffuse, 0, 4);
		System.arraycopy(light.Position, 0, copy.Position, 0, 3);
		System.arraycopy(light.Direction, 0, copy.Direction, 0, 3);
		copy.Range = light.Range;
		copy.Attenuation0 = light.Attenuation0;
		copy.Attenuation1 = light.Attenuation1;
		copy.Attenuation2 = light.Attenuation2;
		state.lights.put(index, copy);
		return Registry.S_OK;
	}

	public static int LightEnable(long device, int index, boolean enable) {
		Registry.DeviceState state = Registry.device(device);
		if (index < 0) {
			return Registry.D3DERR_INVALIDCALL;
		}
		// Only the flag is kept; Direct3D 9 creates a default light when it enables an index that
		// SetLight never set.
		state.lightsEnabled.put(index, enable);
		return Registry.S_OK;
	}

	/** The render target bound at index, with one more reference for the caller. */
	public static long GetRenderTarget(long device, int index) {
		Registry.DeviceState state = Registry.device(device);
		return index < 0 || index >= state.renderTargets.length ? 0L : Registry.addRef(state.renderTargets[index]);
	}

	public static long CreateOffscreenPlainSurface(long device, int width, int height, int format, int pool) {
		Registry.device(device);
		return width <= 0 || height <= 0 ? 0L : Registry.add(new Registry.Surface(width, height, format));
	}

	/**
	 * Checks that both are surfaces; the destination keeps its contents, as nothing is drawn into
	 * the render target.
	 */
	public static int GetRenderTargetData(long device, long renderTarget, long destination) {
		Registry.device(device);
		// Sizes and formats are not compared here, whereas Direct3D 9 requires them to match.
		return Registry.get(renderTarget) instanceof Registry.Surface && Registry.get(destination) instanceof Registry.Surface ? Registry.S_OK : Registry.D3DERR_INVALIDCALL;
	}

	public static long CreateQuery(long device, int type) {
		Registry.device(device);
		// Any type is accepted here; Direct3D 9 returns not-available for query types it lacks.
		return Registry.add(new Registry.Query(type));
	}

	private static int checkRegisters(int startRegister, int registerCount) {
		return startRegister < 0 || registerCount < 0 || startRegister + registerCount > MAX_SHADER_REGISTERS ? Registry.D3DERR_INVALIDCALL : Registry.S_OK;
	}
}
