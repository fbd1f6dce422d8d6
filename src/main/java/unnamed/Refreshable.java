package unnamed;

/**
 * close is declared in Releasable or one of its supertypes; this only restates it.
 */
public interface Refreshable extends Releasable {

	@Override
	void close();
}
