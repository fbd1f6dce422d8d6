package unnamed;

/**
 * Holds the render config for subclasses. output is not set by this class.
 */
public abstract class BaseLoader {
    public Renderer output;
    protected RenderConfig context;

    public abstract void update();


    BaseLoader(RenderConfig config) {
        this.context = config;
    }
}
