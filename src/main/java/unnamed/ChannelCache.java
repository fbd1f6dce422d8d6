/*
 * A plain data holder with no behaviour of its own: the passes read its fields directly. Both
 * arrays always have 16 slots, so valid indexes are 0 to 15. The constructor ignores its context,
 * which leaves texture null and fixedBlend 0.
 */
package unnamed;

/**
 * What ChannelMixer2 hands its passes: for the texture-generated blend pass, whether the blend is generated, its fixed
 * colour and the 16 ARGB colours an animated blend steps through; for the scrolling pass, an eye-linear volume
 * texture, or 16 frame textures stepped through instead. ChannelMixer2 builds it from the GL context; what that
 * constructor fills in (the blend colours and the textures) is not in the tree, so it stands in: neither the
 * generated blend nor the volume texture, 16 blend colours of 0 and 16 frames with no texture bound.
 */
public class ChannelCache {
	boolean generated;
	int fixedBlend;
	int[] blendTable;
	boolean useEyeLinear;
	RenderCommand texture;
	RenderCommand[] frames;

	ChannelCache(GLContext context) {
		this.blendTable = new int[16];
		this.frames = new RenderCommand[16];
	}
}
