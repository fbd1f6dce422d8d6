/*
 * Wraps a GL texture of known width and height, created from bytes, ints or floats with optional
 * mipmaps, from a copy of the bound surface, or as empty storage. Every constructor binds the
 * texture through the context before any GL call and finishes with setFiltering(true). Rows are
 * flipped when the caller passes bottomup, and the copy and sub-image methods turn top-left y
 * values into GL's bottom-left origin using the surface or texture height. release deletes the
 * name once and zeroes it, so later calls do nothing.
 */
package unnamed;

import prinevio.OpenGL;

public class Texture2D extends RenderCommand {
	
	/* variables */
	
	int width;
	int height;
	
	/* constructors */
	
	Texture2D(GLContext context, int tex, ScriptOpcode iformat, Flags format, int width, int height, boolean mipmap, byte[] data, ScriptOpcode pformat, boolean bottomup) {
		super(context, tex, iformat, format, width * height, mipmap);
		
		this.width = width;
		this.height = height;
				
		// Reverses row order. With width 2, height 3 and one byte a pixel, destination row 0 takes
		// source row 2, which is elements 4 and 5.
		if (bottomup) {
			final byte[] newData = new byte[data.length];
			// Row size counts elements, not pixels: width 4 with 3 elements per pixel gives 12.
			final int rowSize = width * pformat.argumentCount;
			
			for (int row = 0; row < height; row++) {
				int destIdx = row * rowSize;
				int srcIdx = (height - row - 1) * rowSize;
				
				for (int col = 0; col < rowSize; col++) {
					newData[destIdx++] = data[srcIdx++];
				}
			}
			
			data = newData;
		}
		
		
		context.bindTexture(this);
		// Alignment 1 lets rows whose byte length is not a multiple of 4 upload unpadded; it is
		// set back to the default 4 after the upload.
		OpenGL.glPixelStorei(3317, 1); // GL_UNPACK_ALIGNMENT
		
		// 34037 is GL_TEXTURE_RECTANGLE
		if (mipmap && (target != 34037)) {
			uploadBytes(tex, OpenGlRenderer.toGlFormat(internalFormat, pixelType),
					width, height, pformat, data);
			setMipmaps(true);
		} else {
			OpenGL.glTexImage2Dub(target, 0, OpenGlRenderer.toGlFormat(internalFormat, pixelType), this.width, this.height, 0,
					OpenGlRenderer.toGlInternalFormat(pformat), 5121, data, 0);
			setMipmaps(false);
		}
		
		OpenGL.glPixelStorei(3317, 4);
		setFiltering(true);
	}

	
	Texture2D(GLContext context, int tex, int width, int height, boolean mipmap, int[] data, int spacing, int offset, boolean bottomup) {
		super(context, tex, ScriptOpcode.LOAD_OP, Flags.BYTE, width * height, mipmap);
		this.width = width;
		this.height = height;
		
		
		if (bottomup) {
			final int[] newData = new int[data.length];
			
			for (int row = 0; row < height; row++) {
				int destIdx = row * width;
				int srcIdx = (height - row - 1) * width;
				
				for (int col = 0; col < width; col++) {
					newData[destIdx++] = data[srcIdx++];
				}
			}
			
			data = newData;
		}
		
		
		context.bindTexture(this);
		
		// Mipmaps are built only for a non-rectangle target with no spacing and no offset; any of
		// these forces a single-level upload with row length set to spacing and reset to 0
		// afterwards, where 0 means rows packed at width.
		if ((target == 34037) || !mipmap || ((spacing != 0) || (offset != 0))) {
			OpenGL.glPixelStorei(3314, spacing); // GL_UNPACK_ROW_LENGTH
			OpenGL.glTexImage2Di(target, 0, OpenGlRenderer.toGlFormat(internalFormat, pixelType),
					this.width, this.height, 0, 32993,
					context.bgraType, data, offset * 4);
			OpenGL.glPixelStorei(3314, 0);
			setMipmaps(false);
		} else {
			uploadInts(target, OpenGlRenderer.toGlFormat(internalFormat, pixelType),
					this.width, this.height, 32993,
					context.bgraType, data);
			setMipmaps(true);
		}
		
		setFiltering(true);
	}


	final void copyFromFramebuffer(int destX, int destY, int width, int height, int srcX, int srcY) {
		final SurfaceBase surface = context.getTarget(-5396);
		
		if (surface != null) {
			final int openGLSrcSpaceX = srcX;
			// Both y values flip to GL's bottom-left origin: surface height 600, srcY 100 and
			// height 50 give a source y of 450; the destination uses the texture height likewise.
			final int openGLSrcSpaceY = surface.getHeight() - (srcY + height);
			
			final int openGLDestSpaceX = destX;
			final int openGLDestSpaceY = this.height - (destY + height);

			context.bindTexture(this);
			OpenGL.glCopyTexSubImage2D(target, 0, openGLDestSpaceX, openGLDestSpaceY, openGLSrcSpaceX, openGLSrcSpaceY, width, height);
			OpenGL.glFlush();
		}
	}


	Texture2D(GLContext context, int tex, ScriptOpcode iformat, Flags format, int width, int height, boolean mipmap, float[] data, ScriptOpcode pformat) {
		super(context, tex, iformat, format, width * height, mipmap);
		
		this.width = width;
		this.height = height;
				
		context.bindTexture(this);
		
		// Float data is never flipped; the mipmap choice follows the same rectangle-target rule.
		if (!mipmap || (target == 34037)) {
			OpenGL.glTexImage2Df(target, 0, OpenGlRenderer.toGlFormat(internalFormat, pixelType),
					this.width, this.height, 0, OpenGlRenderer.toGlInternalFormat(pformat),
					5126, data, 0);
			setMipmaps(false);
		} else {
			uploadFloats(tex, OpenGlRenderer.toGlFormat(internalFormat, pixelType),
					width, height, pformat, data);
			setMipmaps(true);
		}
		
		setFiltering(true);
	}


	final void setWrapModes(boolean s, boolean t) {
		// only for GL_TEXTURE_2D; GL_REPEAT or GL_CLAMP_TO_EDGE per axis
		if (target == 3553) {
			context.bindTexture(this);
			OpenGL.glTexParameteri(target, 10242, s ? 10497
					: 33071);
			OpenGL.glTexParameteri(target, 10243, t ? 10497
					: 33071);
		}
	}

	final void uploadSubImageBytes(int x, int y, int width, int height, byte[] data, ScriptOpcode format, int offset, int spacing, boolean bottomup) {
		// spacing is the source row stride in pixels; 0 means rows packed at width.
		if (spacing == 0) {
			spacing = width;
		}
		
		if (bottomup) {
			final int elementSize = format.argumentCount;
			final int rowSize = elementSize * width;
			final int spacingSize = elementSize * spacing;
			final byte[] newData = new byte[rowSize * height];
			
			for (int row = 0; row < height; row++) {
				int destIdx = row * rowSize;
				// Reads with the source stride and offset but writes packed rows, so afterwards
				// offset is 0 and spacing equals width. With height 2, spacing 10, offset 3 and
				// one element per pixel, destination row 0 reads from 13.
				int srcIdx = ((height - row - 1) * spacingSize) + offset;
				
				for (int col = 0; col < rowSize; col++) {
					newData[destIdx++] = data[srcIdx++];
				}
			}
			
			data = newData;
			offset = 0;
			spacing = width;
		}
		
		final int texX = x;
		// Texture height 64, y 0 and height 16 give texY 48.
		final int texY = this.height - y - height;
		
		context.bindTexture(this);
		OpenGL.glPixelStorei(3317, 1);
		
		// Row length is set only for a strided source and reset to 0 afterwards, so later uploads
		// see packed rows.
		if (spacing != width) {
			OpenGL.glPixelStorei(3314, spacing);
		}
		
		OpenGL.glTexSubImage2Dub(target, 0, texX, texY, width, height,
				OpenGlRenderer.toGlInternalFormat(format), 5121, data, offset);
		
		if (spacing != width) {
			OpenGL.glPixelStorei(3314, 0);
		}
		
		OpenGL.glPixelStorei(3317, 4);
	}


	final void uploadSubImageInts(int x, int y, int width, int height, int[] data, int offset, int spacing, boolean bottomup) {
		if (spacing == 0) {
			spacing = width;
		}
		
		if (bottomup) {
			final int[] newData = new int[width * height];
			
			for (int row = 0; row < height; row++) {
				int destIdx = row * width;
				int srcIdx = ((height - row - 1) * spacing) + offset;
				
				for (int col = 0; col < width; col++) {
					newData[destIdx++] = data[srcIdx++];
				}
			}
			
			data = newData;
			offset = 0;
			spacing = width;
		}
		
		int texX = x;
		int texY = this.height - y - height;
		
		context.bindTexture(this);
		
		if (width != spacing) {
			OpenGL.glPixelStorei(3314, spacing);
		}
		
		OpenGL.glTexSubImage2Di(target, 0, texX, texY, width, height, 32993,
				context.bgraType, data, offset);
		
		if (width != spacing) {
			OpenGL.glPixelStorei(3314, 0);
		}
	}


	
	/**
	 * Storage is allocated only if a surface is bound to copy from, but setFiltering(true) runs in
	 * both cases.
	 */
	Texture2D(GLContext context, int tex, int x, int y, int width, int height) {
		super(context, tex, ScriptOpcode.DUP_OP, Flags.BYTE, width * height, false);
		
		this.width = width;
		this.height = height;
		
		context.bindTexture(this);
		final SurfaceBase surface = context.getTarget(-8855);
		
		if (surface != null) {
			final int openGLX = x;
			final int openGLY = surface.getHeight() - (y + height);
			final int textureFormat = OpenGlRenderer.toGlFormat(internalFormat, pixelType);
			
			OpenGL.glCopyTexImage2D(target, 0, textureFormat, openGLX, openGLY, width, height, 0);
		}
		
		setFiltering(true);
	}
	
	final SlotTarget getBuffer(int i) {
		// Each call returns a new BufferHandle over this texture for index i; getBufferAt does the
		// same, and nothing is cached.
		return new BufferHandle(this, i);
	}
	
	Texture2D(GLContext context, int tex, ScriptOpcode iformat, Flags format, int width, int height) {
		super(context, tex, iformat, format, width * height, false);

		this.width = width;
		this.height = height;
		
		context.bindTexture(this);
		// Null data allocates level 0 storage with no contents; the pixel format comes from
		// internalFormat.
		OpenGL.glTexImage2Dub(target, 0, OpenGlRenderer.toGlFormat(internalFormat, pixelType), width, height, 0, OpenGlRenderer.toGlInternalFormat(internalFormat), 5121, null, 0);

		setFiltering(true);		
	}
	
	final Refreshable getBufferAt(int i) {
		return new BufferHandle(this, i);
	}

	final void release() {
		if (this.textureName != 0) {
			this.context.deleteTexture(this.textureName);
			this.textureName = 0;
		}
	}
}
