package unnamed;

/**
 * Contract for a resource that can be opened, closed and queried for state.
 */
public interface Lifecycle2 {
	public abstract void open();

	public abstract void close();

	public abstract boolean isOpen();
}
