package unnamed;

/**
 * The third createMeshInstance argument (AbstractRenderer2: textureMode) that
 * MapSceneLoader.buildShadedModel passes for the shadow disc.
 */
public class LightingModes {
	/**
	 * Its value for the shadow disc, set with the other meshes' flags by TypeFilter.refreshFlags
	 * (SceneLocation2.setCurrentCycle, which also empties the shadow cache MiscUtil.cache).
	 */
	static int FLAT;
}
