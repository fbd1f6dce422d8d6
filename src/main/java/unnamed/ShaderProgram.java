/*
 * Links compiled shader objects into a GL program and wraps the program id with its renderer,
 * which is asked to delete the program when the wrapper is finalized.
 */
package unnamed;

import prinevio.OpenGL;

public class ShaderProgram {

	int programId;

	OpenGlRenderer glContext;

	static int[] status = new int[2];

	@Override
	public final void finalize() throws Throwable {
		// Deletion is handed to the renderer's queue instead of calling GL here.
		this.glContext.queueProgramDelete(this.programId);
		super.finalize();
	}

	static final ShaderProgram link(final OpenGlRenderer context, final ShaderObject[] shaders) {
		// Any missing or non-positive shader handle returns null before a GL program is created.
		for (int i = 0; i < shaders.length; ++i) {
			if (shaders[i] == null || shaders[i].handle <= 0) {
				return null;
			}
		}
		final int program = OpenGL.glCreateProgram();
		for (int i = 0; i < shaders.length; ++i) {
			OpenGL.glAttachShader(program, shaders[i].handle);
		}
		OpenGL.glLinkProgram(program);
		// 35714 = GL_LINK_STATUS
		OpenGL.glGetProgramiv(program, 35714, status, 0);
		// On link failure the log length goes into status[1], and the log itself is read when
		// longer than one byte.
		if (status[0] == 0) {
			// 35716 = GL_INFO_LOG_LENGTH
			OpenGL.glGetProgramiv(program, 35716, status, 1);
			if (status[1] > 1) {
				final byte[] infoLog = new byte[status[1]];
				OpenGL.glGetProgramInfoLog(program, status[1], status, 1, infoLog, 0);
			}
		}
		// A failed link detaches each shader and deletes the program, so no wrapper is created.
		if (status[0] == 0) {
			for (int i = 0; i < shaders.length; ++i) {
				OpenGL.glDetachShader(program, shaders[i].handle);
			}
			OpenGL.glDeleteProgram(program);
			return null;
		} else {
			return new ShaderProgram(context, program, shaders);
		}
	}

	ShaderProgram(final OpenGlRenderer context, final int programId, final ShaderObject[] shaders) {
		this.glContext = context;
		this.programId = programId;
	}


}
