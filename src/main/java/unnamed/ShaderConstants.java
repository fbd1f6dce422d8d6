/*
 * Keeps shadow copies of the vertex and pixel shader constant registers for one Direct3D shader
 * pair and uploads them on demand. isReady creates the shaders once and sizes each stage's float
 * array from the highest register its bound constants reach; setters that write must run after
 * that, since both arrays are null until then. Each setter writes four floats per register
 * starting at register times 4 and marks its stage dirty, and uploadDirty sends every dirty stage
 * through the device's native buffer. execute releases the shaders and unregisters from the
 * device.
 */
package unnamed;

import jagdx.IDirect3DDevice;
import jagdx.IUnknown;

public final class ShaderConstants extends AbstractCanvas {

	/**
	 * Passed to every matrix conversion call in this class; each result is copied into a stage
	 * array right away.
	 */
	static float[] matrixScratch;

	/**
	 * Stage numbers matching index 0 and 1 of constants and dirty, and the high half of a
	 * location.
	 */
	static int vertexStage;

	static int pixelStage;

	boolean initialized;

	long vertexShader;

	long pixelShader;

	byte[] vertexShaderCode;

	byte[] pixelShaderCode;

	Device device;

	// constant registers of the vertex stage [0] and the pixel stage [1], four floats each
	float[][] constants;

	boolean[] dirty;

	DeviceBinding binding;

	static {
		matrixScratch = new float[16];
		vertexStage = 0;
		pixelStage = 1;
	}

	/**
	 * Shader bytecode is read only for names the config supplies; a missing name leaves that
	 * stage's code null, so no shader is created for it.
	 */
	ShaderConstants(Device device, ConfigDef config) {
		this.constants = new float[2][];
		this.initialized = false;
		this.dirty = new boolean[2];
		this.caption = config.name;
		if (config.title != null) {
			this.title = config.title;
			this.vertexShaderCode = device.readSource(this.title);
		}
		if (config.description != null) {
			this.alias = config.description;
			this.pixelShaderCode = device.readSource(this.alias);
		}
		device.register(this);
	}

	/**
	 * Only this constructor stores device and binding, which isReady, uploadDirty, execute and the
	 * sampler setters read.
	 */
	ShaderConstants(Device device, DeviceBinding binding, ConfigDef config) {
		this(device, config);
		this.device = device;
		this.binding = binding;
	}

	@Override
	final void setFloat(TypedDefinition definition, float value) {
		int vertexSlot = ((TexturePalette)definition).getPrimaryIndex();
		int pixelSlot = ((TexturePalette)definition).getSecondaryIndex();
		// FLOAT1 and INT1 constants both land as one float in the x slot; a negative index means
		// the constant is absent from that stage.
		if (definition.getPrimaryType(-1090776718) != DisplayConfig.FLOAT1 && definition.getPrimaryType(956470989) != DisplayConfig.INT1) {
			throw new BadArgumentException(definition, "");
		} else {
			if (vertexSlot >= 0) {
				this.constants[0][vertexSlot * 4] = value;
				this.dirty[0] = true;
			}
			if (pixelSlot >= 0) {
				this.constants[1][pixelSlot * 4] = value;
				this.dirty[1] = true;
			}
		}
	}

	@Override
	final void setVec2(TypedDefinition definition, float x, float y) {
		int vertexSlot = ((TexturePalette)definition).getPrimaryIndex();
		int pixelSlot = ((TexturePalette)definition).getSecondaryIndex();
		if (definition.getPrimaryType(-1803935344) != DisplayConfig.FLOAT2) {
			throw new BadArgumentException(definition, "");
		} else {
			if (vertexSlot >= 0) {
				// Register r starts at float r*4, so slot 3 writes floats 12 and 13.
				int offset = vertexSlot * 4;
				this.constants[0][offset + 0] = x;
				this.constants[0][offset + 1] = y;
				this.dirty[0] = true;
			}
			if (pixelSlot >= 0) {
				int offset = pixelSlot * 4;
				this.constants[1][offset + 0] = x;
				this.constants[1][offset + 1] = y;
				this.dirty[1] = true;
			}
		}
	}

	@Override
	final void setMat2x4(TypedDefinition definition, Matrix4 matrix) {
		int vertexSlot = ((TexturePalette)definition).getPrimaryIndex();
		int pixelSlot = ((TexturePalette)definition).getSecondaryIndex();
		if (definition.getPrimaryType(1027907149) != DisplayConfig.MAT2X4) {
			throw new BadArgumentException(definition, "");
		} else {
			if (vertexSlot >= 0) {
				// Eight floats, the top two matrix rows, fill two consecutive registers.
				this.setVertexConstants(vertexSlot, matrix.getTopTwoRows(matrixScratch), 8);
			}
			if (pixelSlot >= 0) {
				this.setPixelConstants(pixelSlot, matrix.getTopTwoRows(matrixScratch), 8);
			}
		}
	}

	@Override
	final void setSamplerAt(int slot, int unit, TextureBinding texture) {
		// Selects the texture unit before binding, so the texture attaches to that unit.
		this.device.setActiveTextureUnit(unit);
		this.device.bindTexture(texture);
	}

	@Override
	final void setMat4(TypedDefinition definition, Matrix4 matrix) {
		int vertexSlot = ((TexturePalette)definition).getPrimaryIndex();
		int pixelSlot = ((TexturePalette)definition).getSecondaryIndex();
		if (definition.getPrimaryType(974168980) != DisplayConfig.MAT4) {
			throw new BadArgumentException(definition, "");
		} else {
			if (vertexSlot >= 0) {
				// Transposed, the sixteen floats fill four consecutive registers from the slot.
				this.setVertexConstants(vertexSlot, matrix.toTransposedArray(matrixScratch), 16);
			}
			if (pixelSlot >= 0) {
				this.setPixelConstants(pixelSlot, matrix.toTransposedArray(matrixScratch), 16);
			}
		}
	}

	@Override
	final void setVec4Array(TypedDefinition definition, float[] values, int count) {
		int vertexSlot = ((TexturePalette)definition).getPrimaryIndex();
		int pixelSlot = ((TexturePalette)definition).getSecondaryIndex();
		if (definition.getPrimaryType(-603785931) != DisplayConfig.FLOAT_ARRAY) {
			throw new BadArgumentException(definition, "");
		} else {
			if (vertexSlot >= 0) {
				// count is in floats, not registers: count 8 fills two registers.
				this.setVertexConstants(vertexSlot, values, count);
			}
			if (pixelSlot >= 0) {
				this.setPixelConstants(pixelSlot, values, count);
			}
		}
	}

	@Override
	final void setSampler(TypedDefinition definition, int unit, TextureBinding texture) {
		this.device.setActiveTextureUnit(unit);
		this.device.bindTexture(texture);
	}

	// the high 16 bits of the location pick the stage, the low 16 bits the register
	@Override
	final void setVec3At(int location, float x, float y, float z) {
		// For example, location 0x10005 writes floats 20 to 22 of the pixel stage.
		int stage = location >> 16;
		int register = location & 65535;
		this.constants[stage][register * 4] = x;
		this.constants[stage][register * 4 + 1] = y;
		this.constants[stage][register * 4 + 2] = z;
		this.dirty[stage] = true;
	}

	/** One float in the x component of the register, where setFloat stores a FLOAT1 constant. */
	@Override
	final void setFloatAt(int location, float value) {
		int stage = location >> 16;
		this.constants[stage][(location & 65535) * 4] = value;
		this.dirty[stage] = true;
	}

	@Override
	final void setVec4At(int location, float x, float y, float z, float w) {
		int stage = location >> 16;
		int register = location & 65535;
		this.constants[stage][register * 4] = x;
		this.constants[stage][register * 4 + 1] = y;
		this.constants[stage][register * 4 + 2] = z;
		this.constants[stage][register * 4 + 3] = w;
		this.dirty[stage] = true;
	}

	@Override
	final void setMat2x4At(int location, Matrix4 matrix) {
		int stage = location >> 16;
		// Eight floats fill two registers, as in setMat2x4.
		System.arraycopy(matrix.getTopTwoRows(matrixScratch), 0, this.constants[stage], (location & 65535) * 4, 8);
		this.dirty[stage] = true;
	}

	@Override
	final void setMat4At(int location, Matrix4 matrix) {
		int stage = location >> 16;
		System.arraycopy(matrix.toTransposedArray(matrixScratch), 0, this.constants[stage], (location & 65535) * 4, 16);
		this.dirty[stage] = true;
	}

	/**
	 * The whole stage array, not just the changed registers, is written as floats four bytes apart
	 * and sent from register 0 as length/4 registers.
	 */
	final void uploadDirty() {
		int index;
		if (this.dirty[0]) {
			for (index = 0; index < this.constants[0].length; ++index) {
				// Both stages fill the same region at bufferAddress, so each upload call must
				// follow its own fill loop and come before the other stage refills it.
				this.device.unsafe.putFloat(this.device.bufferAddress + index * 4, this.constants[0][index]);
			}
			IDirect3DDevice.SetVertexShaderConstantF(this.device.handle, 0, this.device.bufferAddress, this.constants[0].length / 4);
			// Clearing only after the upload means any later setter triggers another full upload
			// of this stage.
			this.dirty[0] = false;
		}
		if (this.dirty[1]) {
			for (index = 0; index < this.constants[1].length; ++index) {
				this.device.unsafe.putFloat(this.device.bufferAddress + index * 4, this.constants[1][index]);
			}
			IDirect3DDevice.SetPixelShaderConstantF(this.device.handle, 0, this.device.bufferAddress, this.constants[1].length / 4);
			this.dirty[1] = false;
		}
	}

	final void setPixelConstants(int register, float[] values, int count) {
		ArrayCopier.arraycopy(values, 0, this.constants[1], register * 4, count);
		this.dirty[1] = true;
	}

	@Override
	public final void execute() {
		// Handles are zeroed after Release, so a second call does not release them again.
		if (this.vertexShader != 0L) {
			IUnknown.Release(this.vertexShader);
			this.vertexShader = 0L;
		}
		if (this.pixelShader != 0L) {
			IUnknown.Release(this.pixelShader);
			this.pixelShader = 0L;
		}
		this.device.unregister(this);
	}

	@Override
	final void setVec4ArrayAt(int location, float[] values, int count) {
		int stage = location >> 16;
		// count is in floats; location 0x00002 with count 4 fills floats 8 to 11 of the vertex
		// stage.
		System.arraycopy(values, 0, this.constants[stage], (location & 65535) * 4, count);
		this.dirty[stage] = true;
	}

	@Override
	final void setVec3(TypedDefinition definition, float x, float y, float z) {
		int vertexSlot = ((TexturePalette)definition).getPrimaryIndex();
		int pixelSlot = ((TexturePalette)definition).getSecondaryIndex();
		if (definition.getPrimaryType(-1928021635) != DisplayConfig.FLOAT3) {
			throw new BadArgumentException(definition, "");
		} else {
			if (vertexSlot >= 0) {
				int offset = vertexSlot * 4;
				this.constants[0][offset + 0] = x;
				this.constants[0][offset + 1] = y;
				this.constants[0][offset + 2] = z;
				this.dirty[0] = true;
			}
			if (pixelSlot >= 0) {
				int offset = pixelSlot * 4;
				this.constants[1][offset + 0] = x;
				this.constants[1][offset + 1] = y;
				this.constants[1][offset + 2] = z;
				this.dirty[1] = true;
			}
		}
	}

	@Override
	final void setMat3x4At(int location, Matrix4 matrix) {
		int stage = location >> 16;
		// Takes the first twelve transposed floats, filling three registers.
		System.arraycopy(matrix.toTransposedArray(matrixScratch), 0, this.constants[stage], (location & 65535) * 4, 12);
		this.dirty[stage] = true;
	}

	final void setVertexConstants(int register, float[] values, int count) {
		ArrayCopier.arraycopy(values, 0, this.constants[0], register * 4, count);
		this.dirty[0] = true;
	}

	@Override
	public final boolean isReady() {
		// Once initialized, later calls return at once without recreating shaders or resizing the
		// arrays.
		if (this.initialized) {
			return true;
		} else {
			this.vertexShader = this.vertexShaderCode == null ? 0L : IDirect3DDevice.CreateVertexShader(this.device.handle, this.vertexShaderCode);
			this.pixelShader = this.pixelShaderCode == null ? 0L : IDirect3DDevice.CreatePixelShader(this.device.handle, this.pixelShaderCode);
			// When neither shader could be created, initialized stays false and the next call
			// tries again.
			if (this.vertexShader == 0L && this.pixelShader == 0L) {
				return false;
			} else {
				int bindingIndex = -1;
				// Finds this program's position among the binding's children; it stays -1 if
				// absent.
				for (int index = 0; index < this.binding.getChildCount(-1467018991); ++index) {
					if (this.binding.getChild(index, 1470064186) == this) {
						bindingIndex = index;
						break;
					}
				}
				int vertexCount = this.binding.countItems(718541068);
				int pixelCount = this.binding.getNamedCount((byte)-77);
				int index;
				for (index = 0; index < vertexCount; ++index) {
					this.binding.getItem(index, 444661617).isSpecial(bindingIndex);
				}
				for (index = 0; index < pixelCount; ++index) {
					this.binding.getNamedItemByIndex(index, 1888215794).isSpecial(bindingIndex);
				}
				int vertexRegisters = 0;
				int pixelRegisters = 0;
				int programIndex = this.binding.indexOfChild(this, -180449856);
				// Walks the plain items first, then the named items, as one index range.
				for (int item = 0; item < vertexCount + pixelCount; ++item) {
					TexturePalette palette = (TexturePalette)(item < vertexCount ? this.binding.getItem(item, 444661617) : this.binding.getNamedItemByIndex(item - vertexCount, 1888215794));
					DisplayConfig type = palette.getPrimaryType(-1943776793);
					int size = 1;
					// An array constant uses its element type and element count; any other
					// constant counts as one element.
					if (type == DisplayConfig.FLOAT_ARRAY) {
						type = palette.getSecondaryType(-682657979);
						size = palette.getId(67648031);
					}
					// registers taken by one element of the constant's type
					switch(type.typeCode) {
					case 1:
					case 80:
					case 82:
					case 104:
						break;
					case 2:
					case 13:
					case 111:
					case 122:
						size *= 2;
						break;
					case 15:
					case 31:
					case 77:
					case 91:
						size *= 4;
						break;
					case 25:
					case 28:
					case 29:
					case 87:
						size *= 3;
						break;
					// A type outside these four groups counts as zero registers and does not
					// enlarge either array.
					default:
						size = 0;
					}
					// The end register is start plus size, and the largest end over all constants
					// sets each stage's register count: a four-element array of a four-register
					// type at start 10 ends at 26, giving 104 floats.
					if (palette.primaryIndices[programIndex] >= 0) {
						int end = palette.primaryIndices[programIndex] + size;
						if (vertexRegisters < end) {
							vertexRegisters = end;
						}
					}
					if (palette.secondaryIndices[programIndex] >= 0) {
						int end = palette.secondaryIndices[programIndex] + size;
						if (pixelRegisters < end) {
							pixelRegisters = end;
						}
					}
				}
				// A stage that no constant reaches gets a zero-length array, and uploadDirty then
				// sends zero registers for it.
				this.constants[0] = new float[vertexRegisters * 4];
				this.constants[1] = new float[pixelRegisters * 4];
				this.initialized = true;
				return true;
			}
		}
	}

	@Override
	final void setVec4(TypedDefinition definition, float x, float y, float z, float w) {
		int vertexSlot = ((TexturePalette)definition).getPrimaryIndex();
		int pixelSlot = ((TexturePalette)definition).getSecondaryIndex();
		// Like setVec3, but requires FLOAT4 and also fills w.
		if (definition.getPrimaryType(-895076841) != DisplayConfig.FLOAT4) {
			throw new BadArgumentException(definition, "");
		} else {
			if (vertexSlot >= 0) {
				int offset = vertexSlot * 4;
				this.constants[0][offset + 0] = x;
				this.constants[0][offset + 1] = y;
				this.constants[0][offset + 2] = z;
				this.constants[0][offset + 3] = w;
				this.dirty[0] = true;
			}
			if (pixelSlot >= 0) {
				int offset = pixelSlot * 4;
				this.constants[1][offset + 0] = x;
				this.constants[1][offset + 1] = y;
				this.constants[1][offset + 2] = z;
				this.constants[1][offset + 3] = w;
				this.dirty[1] = true;
			}
		}
	}
}
