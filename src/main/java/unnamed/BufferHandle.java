/*
 * Wraps one mip level of a Texture2D as a SlotTarget. Width and height are read straight from the
 * texture, not scaled by level, and close never touches the texture.
 */
package unnamed;

/** One mip level of a fixed-function GL 2D texture, handed out as a sized render target. */
public class BufferHandle implements SlotTarget, Refreshable {
	Texture2D texture;
	int level;

	BufferHandle(Texture2D texture, int level) {
		this.texture = texture;
		this.level = level;
	}

	@Override
	public final int getWidth() {
		return this.texture.width;
	}

	@Override
	public final int getHeight() {
		return this.texture.height;
	}

	/**
	 * Releases nothing; the texture stays owned by whoever created it.
	 */
	@Override
	public final void close() {
	}
}
