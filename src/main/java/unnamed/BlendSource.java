package unnamed;

/**
 * Clip shape that a renderer builds from per-row span starts and lengths and passes to its draw calls.
 */
public abstract class BlendSource {
}
