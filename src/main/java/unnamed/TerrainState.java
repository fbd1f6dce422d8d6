package unnamed;

/**
 * The type of TerrainHeightMap.sharedState; nothing in the tree reads that field, so no members are known.
 */
public class TerrainState {
}
