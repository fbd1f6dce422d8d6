package unnamed;

/**
 * The material flags that MapSceneLoader.buildShadedModel passes to RasterContext.createMeshInstance for the shadow disc.
 */
public class LightingModes {
	/**
	 * The flags for the flat-coloured shadow disc; no writer in the tree.
	 */
	static int FLAT;
}
