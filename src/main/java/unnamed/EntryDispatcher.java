/*
 * The renderer is pushed while holding SceneRenderer.pool's monitor, so the push is serialised
 * with any other code that locks the same object; the byte argument is ignored.
 */
package unnamed;

/**
 * Hands a hit-test entry that has left its list back to the SceneRenderer pool.
 */
public class EntryDispatcher {

    /**
     * The counterpart of IntCache.obtainPooled: the next obtainPooled pops this instance again
     * instead of allocating one (guessed).
     */
    static final void dispatch(SceneRenderer renderer, byte unused) {
        synchronized (SceneRenderer.pool) {
            SceneRenderer.pool.push(renderer);
        }
    }
}
