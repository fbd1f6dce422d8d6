package unnamed;

/**
 * What ChannelMixer2 hands its passes: for the texture-generated blend pass, whether the blend is generated, its fixed
 * colour and the 16 ARGB colours an animated blend steps through; for the scrolling pass, an eye-linear volume
 * texture, or 16 frame textures stepped through instead. ChannelMixer2 builds it from the GL context, and that
 * constructor, like the lighting, reflection and ambient passes it also goes to, is not in the tree.
 */
public class ChannelCache {
	boolean generated;
	int fixedBlend;
	int[] blendTable;
	boolean useEyeLinear;
	RenderCommand texture;
	RenderCommand[] frames;
}
