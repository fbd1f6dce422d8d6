/*
 * A single static slot, with no behaviour of its own.
 */
package unnamed;

/**
 * Holds a shared config-entry cache that the game-state reset lists clear.
 */
public class MapDataCache {
	static ModelCache2 store;
}
