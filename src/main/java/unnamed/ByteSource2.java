/*
 * Abstract byte source with a volatile running flag and ready and paused flags.
 */
package unnamed;

public abstract class ByteSource2 extends CacheBase {

	volatile boolean running = true;

	boolean ready;

	boolean paused;

	abstract byte[] readBytes(short dummy);

	ByteSource2() {
	}

	abstract int readValue(int dummy);

}
