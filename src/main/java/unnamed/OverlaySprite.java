/*
 * An Animator placed at a scene location, passing false to its base, with a public layer.
 */
package unnamed;

public class OverlaySprite extends Animator {

    public int layer;

    public OverlaySprite(SceneLocation location) {
        super(location, false);
    }
}
