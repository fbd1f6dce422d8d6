package unnamed;

/** A sized resource that can be released once no longer needed. */
public interface Updatable {

	int getWidth();

	int getHeight();

	void release();
}
