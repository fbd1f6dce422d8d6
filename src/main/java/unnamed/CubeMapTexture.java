/*
 * Builds a six-face texture from per-face int pixel arrays at construction; the bind, unbind and
 * upload overrides only delegate to BaseTexture.
 */
package unnamed;

import prinevio.OpenGL;

public class CubeMapTexture extends BaseTexture implements FramebufferHandle {

	@Override
	public final void unbind() {
		super.unbind();
	}

	@Override
	public final void upload() {
		super.upload();
	}

	CubeMapTexture(final OpenGlRenderer renderer, final int size, final boolean mipmapped, final int[][] faces) {
		super(renderer, 34067, ScriptOpcode.LOAD_OP, Flags.BYTE, size * size * 6, mipmapped);
		// Bound through the context before any face data is sent.
		renderer.bindTexture(this);

		// Mipmapped textures go through uploadInts; others send level 0 of each face directly.
		// Face targets FACE_BASE through FACE_BASE + 5 take faces[0] to faces[5] in that order.
		if (mipmapped) {
			for (int faceIdx = 0; faceIdx < 6; faceIdx++) {
				uploadInts(FACE_BASE + faceIdx, size, size, faces[faceIdx]);
			}
		} else {
			for (int faceIdx = 0; faceIdx < 6; faceIdx++) {
				OpenGL.glTexImage2Di(FACE_BASE + faceIdx, 0, OpenGlRenderer.toGlFormat(format, dataType), size, size, 0,
						32993, renderer.readPixelType, faces[faceIdx], 0);
			}
		}
	}

    @Override
    public final void bind(final Holder holder) {
        super.bind(holder);
    }

	static int FACE_BASE = 34069;
}
