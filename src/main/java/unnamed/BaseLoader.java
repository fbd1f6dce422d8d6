/*
 * Abstract base that holds the renderer context it was built with, a public texture binding as
 * output, and an update step for subclasses.
 */
package unnamed;

public abstract class BaseLoader {
    public TextureBinding output;
    protected AbstractRenderer2 context;

    public abstract void update();


    BaseLoader(AbstractRenderer2 config) {
        this.context = config;
    }
}
