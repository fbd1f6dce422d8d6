/*
 * Wraps a program object built from source text through the imported OpenGL binding, deleting the
 * program through its context when the wrapper is finalized.
 */
package unnamed;

import prinevio.OpenGL;

public class ShaderProgram2 {

	static int[] errorPosition = new int[1];

	int programId;

	GLContext context;

	static int vertexProgramTarget = 34336;

	@Override
    public final void finalize()
			throws Throwable {
		context.deleteProgram(programId);
		super.finalize();
	}

	/**
	 * Generates an id, binds it, loads the source and reads the error position. The target is
	 * unbound on both paths, and a failed load returns null instead of a wrapper.
	 */
	static final ShaderProgram2 loadProgram(GLContext context, int target,
			String source) {
		int id = OpenGL.glGenProgramARB();
		OpenGL.glBindProgramARB(target, id);
		OpenGL.glProgramStringARB(target, 34933, source);
		// an error position other than -1 means the program failed to compile
		OpenGL.glGetIntegerv(34379, errorPosition, 0);
		if (errorPosition[0] != -1) {
			OpenGL.glBindProgramARB(target, 0);
			return null;
		} else {
			OpenGL.glBindProgramARB(target, 0);
			return new ShaderProgram2(context, target, id);
		}
	}

	ShaderProgram2(GLContext context, int target, int id) {
		this.context = context;
		programId = id;
	}

}
