package unnamed;

/**
 * release is declared in Updatable or one of its supertypes; this only restates it.
 */
public interface Refreshable extends Updatable {

	@Override
	void release();
}
