/*
 * Creates OpenGL textures for a context and records how to map coordinates onto them. Each static
 * factory picks one of three layouts: the plain 2D target at the requested size, or a rectangle
 * target addressed in pixels. The third, used when the context lacks non-power-of-two support, is
 * a power-of-two 2D texture with the image in one corner. width2 and height2 always hold the
 * requested size, and scaleX and scaleY scale a 0 to 1 coordinate across the image into the
 * texture's own coordinates. identityScale is true only for the plain 2D layout. usesCopy marks
 * padded textures, and setFiltering keeps filtering off for them.
 */
package unnamed;

public class Texture extends Texture2D {
    boolean usesCopy;
    int height2;
    int width2;
    float scaleX;
    boolean identityScale;
    float scaleY;

    // Non-power-of-two sizes use a rectangle target (34037) when available, else get padded into a 2D (3553) texture
    static final Texture createTexture(GLContext context, int width, int height, boolean mipmap, int[] pixels, int offset, int stride) {
		// When the GL takes non-power-of-two 2D textures, the plain 2D target at the requested size
		// is always used.
		return !context.hasNpot && (!ScriptOps2.isPowerOfTwo(width, 1860235026) || !ScriptOps2.isPowerOfTwo(height, 2077876811)) ? (context.rectangleTextures ? new Texture(context, 34037, width, height, mipmap, pixels, offset, stride) : new Texture(context, width, height, BufferPool.nextPowerOfTwo(width, (byte)16), BufferPool.nextPowerOfTwo(height, (byte)16), pixels)) : new Texture(context, 3553, width, height, mipmap, pixels, offset, stride);
    }

    static final Texture createTextureFromSource(GLContext context, ScriptOpcode format, Flags dataType, int width, int height) {
		// Same target choice as createTexture, with a format and data type in place of pixel data.
		return !context.hasNpot && (!ScriptOps2.isPowerOfTwo(width, 2054031633) || !ScriptOps2.isPowerOfTwo(height, 1814052546)) ? (context.rectangleTextures ? new Texture(context, 34037, format, dataType, width, height) : new Texture(context, format, dataType, width, height, BufferPool.nextPowerOfTwo(width, (byte)16), BufferPool.nextPowerOfTwo(height, (byte)16))) : new Texture(context, 3553, format, dataType, width, height);
    }

    static final Texture createTextureSized(GLContext context, int x, int y, int width, int height) {
		// Same target choice again; x and y go unchanged to every constructor.
		return !context.hasNpot && (!ScriptOps2.isPowerOfTwo(width, 1814986255) || !ScriptOps2.isPowerOfTwo(height, 2130033438)) ? (context.rectangleTextures ? new Texture(context, 34037, x, y, width, height, true) : new Texture(context, x, y, width, height, BufferPool.nextPowerOfTwo(width, (byte)16), BufferPool.nextPowerOfTwo(height, (byte)16), true)) : new Texture(context, 3553, x, y, width, height, true);
    }

    Texture(GLContext context, int target, int width, int height, boolean mipmap, int[] pixels, int offset, int stride) {
		super(context, target, width, height, mipmap, pixels, offset, stride, true);

		this.width2 = width;
		this.height2 = height;
		// Rectangle textures are addressed in pixels rather than normalized coordinates
		if (this.target == 34037) {
			// A 100 by 60 rectangle texture gets scaleX 100 and scaleY 60, so coordinate 1.0
			// reaches the far pixel edge.
			this.scaleY = height;
			this.scaleX = width;
			this.identityScale = false;
		} else {
			// The plain 2D layout keeps scale 1, since its coordinates already span the whole
			// image.
			this.scaleY = 1.0F;
			this.scaleX = 1.0F;
			this.identityScale = true;
		}

		this.usesCopy = false;
    }

    Texture(GLContext context, int target, ScriptOpcode format, Flags dataType, int width, int height) {
		super(context, target, format, dataType, width, height);

		this.width2 = width;
		this.height2 = height;
		if (this.target == 34037) {
			this.scaleY = height;
			this.scaleX = width;
			this.identityScale = false;
		} else {
			this.scaleY = 1.0F;
			this.scaleX = 1.0F;
			this.identityScale = true;
		}

		this.usesCopy = false;
    }

    Texture(GLContext context, int target, int x, int y, int width, int height, boolean unused) {
		super(context, target, x, y, width, height);

		this.width2 = width;
		this.height2 = height;
		if (this.target == 34037) {
			this.scaleY = height;
			this.scaleX = width;
			this.identityScale = false;
		} else {
			this.scaleY = 1.0F;
			this.scaleX = 1.0F;
			this.identityScale = true;
		}

		this.usesCopy = false;
    }

    Texture(GLContext context, int width, int height, int paddedWidth, int paddedHeight, int[] pixels) {
		// Storage is allocated at the padded size, while width2 and height2 keep the requested
		// size.
		super(context, 3553, ScriptOpcode.LOAD_OP, Flags.BYTE, paddedWidth, paddedHeight);
		this.width2 = width;
		this.height2 = height;
		// If a 100 by 60 image is padded to 128 by 64, scaleX is 0.78125 and scaleY 0.9375, and
		// the upload starts at row offset paddedHeight - height, here 4, so the image fills the
		// last 60 rows.
		this.uploadSubImageInts(0, paddedHeight - height, width, height, pixels, 0, 0, true);
		this.scaleY = (float)height / paddedHeight;
		this.scaleX = (float)width / paddedWidth;
		this.identityScale = false;
		this.usesCopy = true;
		this.setWrapModes(false, false);
    }

    Texture(GLContext context, ScriptOpcode format, Flags dataType, int width, int height, int paddedWidth, int paddedHeight, byte[] data, ScriptOpcode dataFormat) {
		super(context, 3553, format, dataType, paddedWidth, paddedHeight);
		this.width2 = width;
		this.height2 = height;
		// Same padded layout as the int-pixel constructor, uploading the byte data at the same row
		// offset.
		this.uploadSubImageBytes(0, paddedHeight - height, width, height, data, dataFormat, 0, 0, true);
		this.scaleY = (float)height / paddedHeight;
		this.scaleX = (float)width / paddedWidth;
		this.identityScale = false;
		this.usesCopy = true;
		this.setWrapModes(false, false);
    }

    Texture(GLContext context, int x, int y, int width, int height, int paddedWidth, int paddedHeight, boolean unused) {
		// Unlike the two uploading padded constructors, this body uploads nothing; it only records
		// sizes, scale and wrap modes.
		super(context, 3553, x, y, paddedWidth, paddedHeight);
		this.width2 = width;
		this.height2 = height;
		this.scaleY = (float)height / paddedHeight;
		this.scaleX = (float)width / paddedWidth;
		this.identityScale = false;
		this.usesCopy = true;
		// setWrapModes(false, false) is applied on every padded path and on none of the others.
		this.setWrapModes(false, false);
    }

    Texture(GLContext context, ScriptOpcode format, Flags dataType, int width, int height, int paddedWidth, int paddedHeight) {
		super(context, 3553, format, dataType, paddedWidth, paddedHeight);
		this.width2 = width;
		this.height2 = height;
		this.scaleY = (float)height / paddedHeight;
		this.scaleX = (float)width / paddedWidth;
		this.identityScale = false;
		this.usesCopy = true;
		this.setWrapModes(false, false);
    }

    static final Texture createTextureWithBytes(GLContext context, ScriptOpcode format, Flags dataType, int width, int height, boolean mipmap, byte[] data, ScriptOpcode dataFormat) {
		// Byte-data version of the same three-way target choice as createTexture.
		return !context.hasNpot && (!ScriptOps2.isPowerOfTwo(width, 2005734954) || !ScriptOps2.isPowerOfTwo(height, 1816892397)) ? (context.rectangleTextures ? new Texture(context, 34037, format, dataType, width, height, mipmap, data, dataFormat) : new Texture(context, format, dataType, width, height, BufferPool.nextPowerOfTwo(width, (byte)16), BufferPool.nextPowerOfTwo(height, (byte)16), data, dataFormat)) : new Texture(context, 3553, format, dataType, width, height, mipmap, data, dataFormat);
    }

    Texture(GLContext context, int target, ScriptOpcode format, Flags dataType, int width, int height, boolean mipmap, byte[] data, ScriptOpcode dataFormat) {
		super(context, target, format, dataType, width, height, mipmap, data, dataFormat, true);

		this.width2 = width;
		this.height2 = height;
		if (this.target == 34037) {
			this.scaleY = height;
			this.scaleX = width;
			this.identityScale = false;
		} else {
			this.scaleY = 1.0F;
			this.scaleX = 1.0F;
			this.identityScale = true;
		}

		this.usesCopy = false;
    }

    @Override
    final void setFiltering(boolean enabled) {
		// Filtering is forced off for padded textures whatever the caller asks; the other layouts
		// pass enabled through.
		super.setFiltering(enabled && !this.usesCopy);
    }
}
