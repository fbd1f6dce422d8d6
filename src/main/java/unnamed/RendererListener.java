/*
 * Callback contract with one argument-free notification and no result.
 */
package unnamed;

/** Told when the renderer it was added to is destroyed, so it can drop what it holds from that renderer. */
public interface RendererListener {

    void onRendererDestroyed();
}
