package unnamed;

/**
 * The third createMeshInstance argument (AbstractRenderer2: textureMode) that
 * MapSceneLoader.buildShadedModel passes for the shadow disc.
 */
public class LightingModes {
	/**
	 * Its value for the shadow disc; no writer in the tree, so 0 (as BlobShadow:369 passes).
	 */
	static int FLAT;
}
