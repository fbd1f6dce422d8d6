/*
 * Wraps an OpenGL 2D texture (target 3553, GL_TEXTURE_2D) created empty or from byte, int or float
 * pixels, then updated by sub-region uploads, read back, or given wrap modes and normalized
 * coordinates. Every GL call is preceded by binding this texture through the renderer, and each
 * upload that changes unpack state restores the defaults afterwards.
 */
package unnamed;

import prinevio.OpenGL;

public class Texture2D2 extends BaseTexture implements Texture2DSurface {
    /**
     * Kept for the row stride in readPixels and for normalizing texture coordinates.
     */
    int width;
    int height;

    /**
     * Allocates storage without data, passing null pixels.
     */
    Texture2D2(OpenGlRenderer renderer, ScriptOpcode format, Flags dataType, int width, int height) {
        super(renderer, 3553, format, dataType, width * height, false);
        this.width = width;
        this.height = height;
        this.renderer.bindTexture(this);
        OpenGL.glTexImage2Dub(this.target, 0, OpenGlRenderer.toGlFormat(this.format, this.dataType), width, height, 0, OpenGlRenderer.toGlInternalFormat(this.format), OpenGlRenderer.toGlIndexType(this.dataType), null, 0);
    }

    @Override
    public final void bind(Holder holder) {
        super.bind(holder);
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final float scaleV(float v) {
        // Turns a texel coordinate into a normalized one; v 64 on height 256 gives 0.25.
        return v / (float) this.height;
    }

    @Override
    public final boolean isMutable() {
        return true;
    }

    @Override
    public final void updateSubImageBytes(int x, int y, int regionWidth, int regionHeight, byte[] data, ScriptOpcode format, int offset, int rowLength) {
        this.renderer.bindTexture(this);
        // Unpack alignment 1 lets rows of any byte length be read tightly, and row length lets the
        // region sit inside a wider source row. Afterwards the GL defaults, row length 0 and
        // alignment 4, are restored so later uploads are not affected.
        OpenGL.glPixelStorei(3317, 1);
        OpenGL.glPixelStorei(3314, rowLength);
        OpenGL.glTexSubImage2Dub(this.target, 0, x, y, regionWidth, regionHeight, OpenGlRenderer.toGlInternalFormat(format), 5121, data, offset);
        OpenGL.glPixelStorei(3314, 0);
        OpenGL.glPixelStorei(3317, 4);
    }

    @Override
    public final void updateSubImageInts(int x, int y, int regionWidth, int regionHeight, int[] data, int offset, int rowLength) {
        this.renderer.bindTexture(this);
        OpenGL.glPixelStorei(3314, rowLength);
        // Source pixels are BGRA (32993) in the renderer's pixel type.
        OpenGL.glTexSubImage2Di(this.target, 0, x, y, regionWidth, regionHeight, 32993, this.renderer.readPixelType, data, offset);
        OpenGL.glPixelStorei(3314, 0);
    }

    @Override
    public final void readPixels(int x, int y, int regionWidth, int regionHeight, int[] dest, int offset) {
        // Reads all of level 0 into a scratch array and copies out only the requested region,
        // packed at regionWidth per row.
        int[] pixels = new int[this.width * this.height];
        this.renderer.bindTexture(this);
        OpenGL.glGetTexImagei(this.target, 0, 32993, 5121, pixels, 0);

        // rows come back bottom-up, so copy them in reverse order
        for (int row = 0; row < regionHeight; ++row) {
            // With y 10 and regionHeight 4, output row 0 takes texture row 13 and row 3 takes row
            // 10.
            System.arraycopy(pixels, (y + (regionHeight - 1) - row) * this.width + x, dest, offset + row * regionWidth, regionWidth);
        }

    }

    /**
     * Returns a new attachment for the given mip level on each call.
     */
    @Override
    public final SoundControl createView(int level) {
        return new TextureAttachment(this, level);
    }

    @Override
    public final void unbind() {
        super.unbind();
    }

    @Override
    public final float scaleU(float u) {
        return u / (float) this.width;
    }

    Texture2D2(OpenGlRenderer renderer, ScriptOpcode format, int width, int height, boolean mipmaps, byte[] data, int offset, int rowLength) {
        super(renderer, 3553, format, Flags.BYTE, width * height, mipmaps);
        this.width = width;
        this.height = height;
        this.renderer.bindTexture(this);
        OpenGL.glPixelStorei(3317, 1);
        // Mipmapped data with no row length or offset goes through uploadBytes; anything else is
        // uploaded as level 0 directly.
        if (mipmaps && rowLength == 0 && offset == 0) {
            uploadBytes(this.target, width, height, data);
        } else {
            OpenGL.glPixelStorei(3314, rowLength);
            if (this.format == ScriptOpcode.SWAP_OP) {
                // 33777 and 33779 are the DXT1 and DXT5 compressed formats, at 4 and 8 bits per
                // pixel, hence width*height/2 and width*height bytes.
                OpenGL.glCompressedTexImage2Dub(this.target, 0, 33777, width, height, 0, width * height / 2, data, offset);
            } else if (this.format == ScriptOpcode.NOP_OP) {
                OpenGL.glCompressedTexImage2Dub(this.target, 0, 33779, width, height, 0, width * height, data, offset);
            } else {
                OpenGL.glTexImage2Dub(this.target, 0, OpenGlRenderer.toGlFormat(this.format, this.dataType), width, height, 0, OpenGlRenderer.toGlInternalFormat(this.format), 5121, data, offset);
            }

            OpenGL.glPixelStorei(3314, 0);
        }

        OpenGL.glPixelStorei(3317, 4);
    }

    Texture2D2(OpenGlRenderer renderer, int width, int height, boolean mipmaps, int[] data, int offset, int rowLength) {
        super(renderer, 3553, ScriptOpcode.LOAD_OP, Flags.BYTE, width * height, mipmaps);
        this.width = width;
        this.height = height;
        this.renderer.bindTexture(this);
        if (mipmaps && rowLength == 0 && offset == 0) {
            uploadInts(this.target, width, height, data);
        } else {
            OpenGL.glPixelStorei(3314, rowLength);
            // Stored as RGBA (6408) from BGRA source pixels.
            OpenGL.glTexImage2Di(this.target, 0, 6408, this.width, this.height, 0, 32993, this.renderer.readPixelType, data, offset * 4);
            OpenGL.glPixelStorei(3314, 0);
        }

    }

    @Override
    public final void setWrap(boolean repeatS, boolean repeatT) {
        this.renderer.bindTexture(this);
        // Each axis repeats (10497) or clamps to edge (33071).
        OpenGL.glTexParameteri(this.target, 10242, repeatS ? 10497 : 33071);
        OpenGL.glTexParameteri(this.target, 10243, repeatT ? 10497 : 33071);
    }

    /**
     * Float rows need no alignment change, so only row length is set and reset.
     */
    final void updateSubImageFloats(int x, int y, int regionWidth, int regionHeight, float[] data, ScriptOpcode format, int offset, int rowLength) {
        this.renderer.bindTexture(this);
        OpenGL.glPixelStorei(3314, rowLength);
        OpenGL.glTexSubImage2Df(this.target, 0, x, y, regionWidth, regionHeight, OpenGlRenderer.toGlInternalFormat(format), 5126, data, offset);
        OpenGL.glPixelStorei(3314, 0);
    }

    @Override
    public final void upload() {
        super.upload();
    }

    @Override
    public final boolean isValid() {
        return super.isValid();
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    Texture2D2(OpenGlRenderer renderer, ScriptOpcode format, int width, int height, boolean mipmaps, float[] data, int offset, int rowLength) {
        super(renderer, 3553, format, Flags.FLOAT_MAT, width * height, mipmaps);
        this.width = width;
        this.height = height;
        this.renderer.bindTexture(this);
        // Same split as the byte constructor, with float pixels (5126).
        if (mipmaps && rowLength == 0 && offset == 0) {
            uploadFloats(this.target, width, height, data);
        } else {
            OpenGL.glPixelStorei(3314, rowLength);
            OpenGL.glTexImage2Df(this.target, 0, OpenGlRenderer.toGlFormat(this.format, this.dataType), width, height, 0, OpenGlRenderer.toGlInternalFormat(this.format), 5126, data, offset * 4);
            OpenGL.glPixelStorei(3314, 0);
        }

    }
}
