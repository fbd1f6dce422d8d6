/*
 * Only read() is overridden; the inherited reads and skip build on it, so they find no data
 * either.
 */
package unnamed;

import java.io.InputStream;

/**
 * A stream with no bytes: every read reports the end of the stream.
 */
public class EmptyInputStream extends InputStream {

	@Override
	public int read() {
		return -1;
	}
}
