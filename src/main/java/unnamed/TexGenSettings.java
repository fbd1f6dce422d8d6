package unnamed;

/** Settings of a scrolling texture-coordinate pass: an eye-linear volume texture, or 16 frame textures stepped through instead. */
public class TexGenSettings {
	boolean useEyeLinear;
	RenderCommand texture;
	RenderCommand[] frames;
}
