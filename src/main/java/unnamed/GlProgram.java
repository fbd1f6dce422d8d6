/*
 * Turns a program description into a linked GLSL program on demand and uploads uniform values to
 * it. isReady compiles the vertex source named by title and the fragment source named by alias
 * through the renderer, then links them. It then passes this program's index in the owning
 * GlProgramCache to every item there. The typed setters check a uniform's primary type before the
 * matching glUniform call and throw BadArgumentException on a mismatch. The At setters take a raw
 * location and skip that check, and every matrix upload shares the static matrixScratch buffer.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import prinevio.OpenGL;

/**
 * A GLSL program of a program list: compiled and linked from its vertex and fragment sources the
 * first time it is asked whether it is ready, then fed uniforms by location.
 */
public final class GlProgram extends AbstractCanvas {

	/**
	 * One 16-float buffer shared by every instance; its contents last only until the next matrix
	 * call.
	 */
	static float[] matrixScratch = new float[16];

	/**
	 * Copied from the linked ShaderProgram; it is 0 while no program is linked.
	 */
	int programId;

	/**
	 * Null until isReady links successfully; once it is set, isReady returns true at once.
	 */
	ShaderProgram program;

	OpenGlRenderer renderer;

	GlProgramCache cache;

	/**
	 * title names the vertex shader source and alias the fragment shader source; either may be
	 * null.
	 */
	GlProgram(OpenGlRenderer renderer, GlProgramCache cache, ConfigDef config) {
		this.renderer = renderer;
		this.cache = cache;
		this.caption = config.name;
		this.title = config.title;
		this.alias = config.description;
	}

	final ShaderObject compile(int shaderType, String sourceName) {
		// The renderer supplies the raw bytes for the name; a missing source gives null without
		// compiling anything.
		byte[] source = this.renderer.loadBytes(sourceName);
		if (source == null) {
			return null;
		}
		// ISO-8859-1 turns each byte into exactly one char, so any byte sequence decodes without
		// error.
		return ShaderObject.compileShader(this.renderer, shaderType, new String(source, StandardCharsets.ISO_8859_1));
	}

	/**
	 * False while a source is missing or a shader fails to compile or link. Once linked, every
	 * uniform of the list looks up its location in this program.
	 */
	@Override
	public final boolean isReady() {
		if (this.program != null) {
			return true;
		}
		// One slot per named source: 2 with both names, 1 with either, and 0 with neither.
		ShaderObject[] shaders = new ShaderObject[(this.title != null ? 1 : 0) + (this.alias != null ? 1 : 0)];
		int count = 0;
		if (this.title != null) {
			shaders[count++] = this.compile(ShaderObject.shaderTypeVertex, this.title);
		}
		if (this.alias != null) {
			shaders[count++] = this.compile(ShaderObject.shaderTypeFragment, this.alias);
		}
		// A null result leaves program null, so the next isReady compiles and links from scratch
		// again.
		this.program = ShaderProgram.link(this.renderer, shaders);
		if (this.program == null) {
			return false;
		}
		this.programId = this.program.programId;
		// programIndex is this program's position in its cache, and it is handed to every item and
		// named item below.
		int programIndex = this.cache.indexOfChild(this, -180449856);
		int itemCount = this.cache.countItems(718541068);
		int namedCount = this.cache.getNamedCount((byte)-77);
		for (int index = 0; index < itemCount; ++index) {
			this.cache.getItem(index, 444661617).isSpecial(programIndex);
		}
		for (int index = 0; index < namedCount; ++index) {
			this.cache.getNamedItemByIndex(index, 1888215794).isSpecial(programIndex);
		}
		return true;
	}

	/**
	 * Drops the program; ShaderProgram queues its deletion when it is finalized.
	 */
	@Override
	public final void execute() {
		this.program = null;
		this.programId = 0;
	}

	@Override
	final void setFloat(TypedDefinition definition, float value) {
		// An INT1 uniform gets the float cast to int, which truncates toward zero: 2.9 is sent as
		// 2 and -2.9 as -2. Any other type throws.
		if (definition.getPrimaryType(-1090776718) == DisplayConfig.FLOAT1) {
			OpenGL.glUniform1f(((ShaderUniform)definition).getLocation(), value);
		} else if (definition.getPrimaryType(956470989) == DisplayConfig.INT1) {
			OpenGL.glUniform1i(((ShaderUniform)definition).getLocation(), (int)value);
		} else {
			throw new BadArgumentException(definition, "");
		}
	}

	@Override
	final void setVec2(TypedDefinition definition, float x, float y) {
		// The definition must also be a ShaderUniform, or the cast below throws
		// ClassCastException; the same holds for every typed setter.
		if (definition.getPrimaryType(-1803935344) != DisplayConfig.FLOAT2) {
			throw new BadArgumentException(definition, "");
		}
		OpenGL.glUniform2f(((ShaderUniform)definition).getLocation(), x, y);
	}

	@Override
	final void setVec3(TypedDefinition definition, float x, float y, float z) {
		if (definition.getPrimaryType(-1928021635) != DisplayConfig.FLOAT3) {
			throw new BadArgumentException(definition, "");
		}
		OpenGL.glUniform3f(((ShaderUniform)definition).getLocation(), x, y, z);
	}

	@Override
	final void setVec4(TypedDefinition definition, float x, float y, float z, float w) {
		if (definition.getPrimaryType(-895076841) != DisplayConfig.FLOAT4) {
			throw new BadArgumentException(definition, "");
		}
		OpenGL.glUniform4f(((ShaderUniform)definition).getLocation(), x, y, z, w);
	}

	@Override
	final void setMat2x4(TypedDefinition definition, Matrix4 matrix) {
		if (definition.getPrimaryType(1027907149) != DisplayConfig.MAT2X4) {
			throw new BadArgumentException(definition, "");
		}
		// The matrix is written into the shared matrixScratch and sent as a single matrix, without
		// GL transposing it.
		OpenGL.glUniformMatrix4x2fv(((ShaderUniform)definition).getLocation(), 1, false, matrix.toTransposedArray2x4(matrixScratch), 0);
	}

	@Override
	final void setMat4(TypedDefinition definition, Matrix4 matrix) {
		if (definition.getPrimaryType(974168980) != DisplayConfig.MAT4) {
			throw new BadArgumentException(definition, "");
		}
		OpenGL.glUniformMatrix4fv(((ShaderUniform)definition).getLocation(), 1, false, matrix.toArray(matrixScratch), 0);
	}

	/**
	 * count is in floats, four to a vec4 element.
	 */
	@Override
	final void setVec4Array(TypedDefinition definition, float[] values, int count) {
		if (definition.getPrimaryType(-603785931) != DisplayConfig.FLOAT_ARRAY) {
			throw new BadArgumentException(definition, "");
		}
		// Integer division: count 10 sends two vec4 elements and leaves out the last two floats.
		OpenGL.glUniform4fv(((ShaderUniform)definition).getLocation(), count / 4, values, 0);
	}

	/**
	 * Binds the texture on unit and points the sampler uniform at that unit.
	 */
	@Override
	final void setSampler(TypedDefinition definition, int unit, TextureBinding texture) {
		// The unit is made active before binding so the texture lands on it; the sampler uniform
		// receives the unit index, not the texture name.
		this.renderer.setActiveTextureUnit(unit);
		this.renderer.bindTexture(texture);
		OpenGL.glUniform1i(((ShaderUniform)definition).getLocation(), unit);
	}

	@Override
	final void setSamplerAt(int location, int unit, TextureBinding texture) {
		// Works as setSampler does, but takes a location and makes no type check.
		this.renderer.setActiveTextureUnit(unit);
		this.renderer.bindTexture(texture);
		OpenGL.glUniform1i(location, unit);
	}

	@Override
	final void setFloatAt(int location, float value) {
		OpenGL.glUniform1f(location, value);
	}

	@Override
	final void setVec3At(int location, float x, float y, float z) {
		OpenGL.glUniform3f(location, x, y, z);
	}

	@Override
	final void setVec4At(int location, float x, float y, float z, float w) {
		OpenGL.glUniform4f(location, x, y, z, w);
	}

	@Override
	final void setVec4ArrayAt(int location, float[] values, int count) {
		OpenGL.glUniform4fv(location, count / 4, values, 0);
	}

	@Override
	final void setMat2x4At(int location, Matrix4 matrix) {
		OpenGL.glUniformMatrix4x2fv(location, 1, false, matrix.toTransposedArray2x4(matrixScratch), 0);
	}

	@Override
	final void setMat4At(int location, Matrix4 matrix) {
		OpenGL.glUniformMatrix4fv(location, 1, false, matrix.toArray(matrixScratch), 0);
	}

	/**
	 * The first three rows as three vec4 elements.
	 */
	@Override
	final void setMat3x4At(int location, Matrix4 matrix) {
		// Sends the twelve floats from toTransposedArray as three vec4 elements.
		OpenGL.glUniform4fv(location, 3, matrix.toTransposedArray(matrixScratch), 0);
	}
}
