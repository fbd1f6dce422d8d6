package unnamed;

/**
 * Holds the third camera coordinate that Engine2.setViewport stores, scaled by 8, in camera mode 3.
 */
public class TextureHandle {
	static int sharedIndex;
}
