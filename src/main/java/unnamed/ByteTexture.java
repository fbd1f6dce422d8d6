/*
 * Wraps a one-dimensional texture built from a byte array. The constructor binds it, uploads the
 * bytes and turns on filtering, and setWrap later rebinds it to switch its wrap parameter between
 * two modes.
 */
package unnamed;

import prinevio.OpenGL;

public class ByteTexture extends RenderCommand {

    int width;

    final void setWrap(boolean repeat) {
        // The bind comes first because the parameter call acts on whatever texture is bound to
        // target.
        context.bindTexture(this);
        OpenGL.glTexParameteri(target, 10242, repeat ? 10497 : 33071);
    }

    ByteTexture(GLContext glContext, ScriptOpcode formatType, Flags flags, int width, byte[] data, ScriptOpcode dataFormat) {
        super(glContext, 3552, formatType, flags, width, false);
        this.width = width;
        context.bindTexture(this);
        // The pixel store value is set to 1 only for this upload and put back to 4 afterwards, so
        // later uploads keep that setting.
        OpenGL.glPixelStorei(3317, 1);
        OpenGL.glTexImage1Dub(target, 0, OpenGlRenderer.toGlFormat(internalFormat, pixelType), this.width, 0, OpenGlRenderer.toGlInternalFormat(dataFormat), 5121, data, 0);
        OpenGL.glPixelStorei(3317, 4);
        setFiltering(true);
    }
}
