package unnamed;

/**
 * Contract for a resource that can be opened, closed and made the current target.
 */
public interface Lifecycle2 {
	public abstract void open();

	public abstract void close();

	public abstract boolean makeCurrent();
}
