package unnamed;

/** Settings of a texture-generated blend pass: whether the blend is generated, its fixed colour, and the 16 ARGB colours an animated blend steps through. */
public class TextureSettings {
	boolean generated;
	int fixedBlend;
	int[] blendTable;
}
