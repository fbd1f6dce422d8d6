/*
 * Subclass of OpaqueSprite whose constructors only pass their arguments up. texel returns the
 * stored int unchanged with its alpha bits included, which lets each pixel carry its own alpha.
 */
package unnamed;

/**
 * Software sprite of ARGB pixels, each drawn with its own alpha.
 */
final class ArgbSprite extends OpaqueSprite {

	ArgbSprite(SoftwareRaster target, int[] pixels, int width, int height) {
		super(target, pixels, width, height);
	}

	ArgbSprite(SoftwareRaster target, int[] source, int offset, int scanline, int width, int height, boolean copy) {
		super(target, source, offset, scanline, width, height, copy);
	}

	ArgbSprite(SoftwareRaster target, int width, int height) {
		super(target, width, height);
	}

	@Override
	final int texel(int index) {
		return this.pixels[index];
	}
}
