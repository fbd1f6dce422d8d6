/*
 * A Refreshable that can also be closed and report a long position.
 */
package unnamed;

public interface TimedTask extends Refreshable {

	@Override
	void close();

	long getPosition();

}
