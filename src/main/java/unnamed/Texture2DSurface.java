/*
 * Declares the operations on a two-dimensional texture: reading its size and state, scaling texel
 * coordinates, setting wrap per axis, replacing a rectangle from byte or int data, reading pixels
 * back, and making a per-level view.
 */
package unnamed;

/** A 2D texture of the OpenGL renderer: its size, texture-coordinate scaling, sub-image updates, read-back and attachment views. */
public interface Texture2DSurface extends TextureBinding {

	int getWidth();

	int getHeight();

	/**
	 * Maps a coordinate in texels to the texture's own coordinate space.
	 */
	float scaleU(float u);

	float scaleV(float v);

	boolean isMutable();

	boolean isValid();

	void setWrap(boolean repeatS, boolean repeatT);

	void updateSubImageBytes(int x, int y, int width, int height, byte[] data, ScriptOpcode format, int offset, int rowLength);

	/**
	 * Unlike the byte form, the int form takes no format argument.
	 */
	void updateSubImageInts(int x, int y, int width, int height, int[] data, int offset, int rowLength);

	void readPixels(int x, int y, int width, int height, int[] dest, int offset);

	/**
	 * A view of one mip level that a framebuffer can attach.
	 */
	SlotTarget createView(int level);
}
