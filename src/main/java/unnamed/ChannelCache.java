package unnamed;

/**
 * What ChannelMixer2's texture-generated passes share: for the blend pass, whether the blend is generated, its fixed
 * colour and the 16 ARGB colours an animated blend steps through; for the scrolling pass, an eye-linear volume
 * texture, or 16 frame textures stepped through instead.
 */
public class ChannelCache {
	boolean generated;
	int fixedBlend;
	int[] blendTable;
	boolean useEyeLinear;
	RenderCommand texture;
	RenderCommand[] frames;
}
