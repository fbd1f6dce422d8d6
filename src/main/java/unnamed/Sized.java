package unnamed;

/**
 * Something with a width, measured with its margins.
 */
public interface Sized {
	int getSize();
}
