/*
 * Holds one sky's placement (anchor, position, shape and scale), its shadows and its fade state.
 * setBlend starts a fade. clearBlend ends it but keeps the last amount and target. sortPairs is a
 * static helper that sorts a long array and an int array in step.
 */
package unnamed;

/** A sky built from one ObjectDefinition, with one BlobShadow per decoration, cached by RenderWorld and faded in or out between keyframes. */
public class CachedModel {
	static int slotCount;
	static ResourceCache3 slot;
	int anchor;
	BlobShadow[] shadows;
	int id;
	int x;
	int y;
	int z;
	TextureLoader shape;
	int scale;
	int blendAmount;
	int blendTarget;
	boolean blending;

	CachedModel(int anchor, BlobShadow[] shadows, int id, int x, int y, int z, TextureLoader shape, int scale) {
		this.anchor = anchor;
		this.shadows = shadows;
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.shape = shape;
		this.scale = scale;
	}

	/**
	 * Fades toward target by amount, both 0..255: target 0 while the sky fades in, 255 while it
	 * fades out.
	 */
	final void setBlend(int amount, int target, int dummy) {
		// Both values are stored exactly as given, with no clamping to 0..255.
		this.blendAmount = amount;
		this.blendTarget = target;
		this.blending = true;
	}

	/**
	 * Ends a fade once the transition has reached its keyframe.
	 */
	final void clearBlend(byte dummy) {
		// blendAmount and blendTarget are left as they were, so a later setBlend fully replaces
		// them.
		this.blending = false;
	}

	/**
	 * Sorts the keys ascending over the whole array and permutes the values alongside (the models'
	 * face order by its sort keys).
	 */
	static final void sortPairs(long[] keys, int[] values, byte dummy) {
		// The end index is inclusive, so length - 1 covers every element; values must be at least
		// as long as keys.
		ScriptOps6.sortLongsWithIndex(keys, values, 0, keys.length - 1, 0);
	}
}
