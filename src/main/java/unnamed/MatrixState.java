/*
 * Creates and fills a cube-map texture in one step: the constructor hands the total texel count to
 * RenderCommand, binds itself, uploads all six faces and then sets filtering.
 */
package unnamed;

import prinevio.OpenGL;

/**
 * A cube-map texture of the fixed-function GL context: six square faces of one size, uploaded from
 * BGRA int pixels.
 */
public class MatrixState extends RenderCommand {
	int size;

	/**
	 * faces needs six entries of size * size pixels, in face-target order. With mipmapped set
	 * every face gets its full chain of smaller levels.
	 */
	MatrixState(GLContext context, ScriptOpcode format, Flags flags, int size, boolean mipmapped, int[][] faces) {
		// 34067 is GL_TEXTURE_CUBE_MAP. The size passed up is the texel count of all six faces.
		super(context, 34067, format, flags, size * size * 6, mipmapped);
		// size is the edge of one face; for example, 64 passes 64 * 64 * 6 = 24576 texels to the
		// super call.
		this.size = size;
		// Binding comes first because glTexImage2D calls act on the texture currently bound to the
		// context.
		this.context.bindTexture(this);
		for (int face = 0; face < 6; face++) {
			// Face targets are consecutive from 34069 (GL_TEXTURE_CUBE_MAP_POSITIVE_X).
			if (mipmapped) {
				uploadInts(34069 + face, OpenGlRenderer.toGlFormat(format, flags), size, size, 32993, context.bgraType, faces[face]);
			} else {
				OpenGL.glTexImage2Di(34069 + face, 0, OpenGlRenderer.toGlFormat(format, flags), size, size, 0, 32993, context.bgraType, faces[face], 0);
			}
		}
		// Filtering is set last, once every face holds data.
		this.setFiltering(true);
	}
}
