/*
 * An abstract base whose size getters are public while makeCurrent and isReady stay
 * package-private; each subclass defines what their boolean results mean.
 */
package unnamed;

/**
 * Something a renderer draws into: a canvas surface or an offscreen target. The renderer makes
 * it current before drawing, and asks whether it is ready when it leaves it.
 */
public abstract class SurfaceBase {

   public abstract int getWidth();

   public abstract int getHeight();

   abstract boolean makeCurrent();

   abstract boolean isReady();
}
