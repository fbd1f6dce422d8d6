/*
 * Copies an InputStream into a ring buffer on a daemon worker thread, so callers can poll for
 * bytes without blocking on the stream. The worker in run() fills the free region. hasAvailable,
 * available and read inspect or drain the filled region under the object's monitor, and call
 * notifyAll to wake the worker when space may have opened. The error field is the shared stop
 * signal: a failed read, end of stream or close() sets it, the worker then exits, and readers see
 * it as an IOException once the buffered bytes run out.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class BufferedStreamReader implements Runnable {

	/**
	 * Array length, one more than the capacity passed to the constructor.
	 */
	int bufferSize;
	InputStream source;
	/**
	 * Set by the worker on a failed read or end of stream, or by close(); once it is set, the
	 * worker stops.
	 */
	IOException error;
	byte[] buffer;
	/**
	 * Next index the worker fills; only run() advances it, and readPos == writePos means the
	 * buffer is empty.
	 */
	int writePos = 0;
	Thread worker;
	/**
	 * Next index handed out to readers; only read() advances it.
	 */
	int readPos = 0;
	public static SpriteArchive sharedLog;

	final void initStream(int dummy) {
		try {
			// Later reads by the worker go to an EmptyInputStream instead of the stream given to
			// the constructor.
			this.source = new EmptyInputStream();
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(15835) + ')');
		}
	}

	public final void run() {
		try {
			while (true) {
				int count;
				
				synchronized (this) {
					while (true) {
						if (this.error != null) {
							return;
						}

						// one slot stays free so that a full buffer differs from an empty one
						if (this.readPos == 0) {
							count = this.bufferSize - this.writePos - 1;
						} else if (this.readPos <= this.writePos) {
							// readPos is past 0 here, so writing up to the array end and wrapping
							// writePos to 0 still leaves a gap before readPos.
							count = this.bufferSize - this.writePos;
						} else {
							// Example: bufferSize 9, readPos 3, writePos 0 gives 2, so the worker
							// stops at index 2 and never reaches readPos.
							count = this.readPos - this.writePos - 1;
						}

						if (count > 0) {
							break;
						}

						try {
							// The buffer is full, so the worker sleeps until a reader frees space
							// or close() sets error; interrupts are ignored and the conditions are
							// checked again.
							this.wait();
						} catch (InterruptedException interrupted) {
							;
						}
					}
				}

				int bytes;
				
				try {
					// Reads outside the lock, so readers are not held up while the stream blocks.
					bytes = this.source.read(this.buffer, this.writePos, count);
					if (-1 == bytes) {
						// End of stream is recorded as an EOFException, like any other failure.
						throw new EOFException();
					}
				} catch (IOException ioError) {
					synchronized (this) {
						this.error = ioError;
						// Leaves the outer loop, which ends the worker thread.
						break;
					}
				}

				synchronized(this) {
					// Example: bufferSize 9, writePos 7 and 2 bytes read give (7 + 2) % 9 = 0.
					this.writePos = (this.writePos + bytes) % this.bufferSize;
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7372) + ')');
		}
	}

	final boolean hasAvailable(int length, int dummy) {
		try {
			try {
				// Only lengths from 1 to the constructor's capacity are accepted; anything else
				// becomes an IOException rethrown through sneakyThrow.
				if (length > 0 && length < this.bufferSize) {
					synchronized (this) {
						int buffered;
						if (this.readPos <= this.writePos) {
							buffered = this.writePos - this.readPos;
						} else {
							buffered = this.bufferSize - this.readPos + this.writePos;
						}

						// The stored error is reported only when too few bytes remain, so data
						// buffered before a failure can still be consumed.
						if (buffered < length) {
							if (this.error != null) {
								throw new IOException(this.error.toString());
							} else {
								// Wakes the worker in case it is waiting on a full buffer.
								this.notifyAll();
								return false;
							}
						} else {
							return true;
						}
					}
				} else {
					throw new IOException();
				}
			} catch (RuntimeException ex) {
				throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10304) + ')');
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	final int available(byte dummy) {
		try {
			synchronized (this) {
				int buffered;
				if (this.readPos <= this.writePos) {
					buffered = this.writePos - this.readPos;
				} else {
					buffered = this.bufferSize - this.readPos + this.writePos;
				}

				this.notifyAll();
				return buffered;
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	final void close(int dummy) {
		try {
			synchronized (this) {
				// Keeps the first recorded error, so later reports show the real cause.
				if (this.error == null) {
					this.error = new IOException("");
				}

				this.notifyAll();
			}

			try {
				// Waits for run() to return; if the worker is inside source.read, this lasts until
				// that read returns.
				this.worker.join();
			} catch (InterruptedException interrupted) {
				;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11132) + ')');
		}
	}

	final int read(byte[] target, int offset, int length, byte dummy) {
		try {
			try {
				if (length >= 0 && offset >= 0 && offset + length <= target.length) {
					synchronized (this) {
						int buffered;
						if (this.readPos <= this.writePos) {
							buffered = this.writePos - this.readPos;
						} else {
							buffered = this.bufferSize - this.readPos + this.writePos;
						}

						// Hands out at most what is buffered, so this never waits; 0 is returned
						// when the buffer is empty and no error is set.
						if (length > buffered) {
							length = buffered;
						}

						if (length == 0 && this.error != null) {
							throw new IOException(this.error.toString());
						}

						if (this.readPos + length <= this.bufferSize) {
							System.arraycopy(this.buffer, this.readPos, target, offset, length);
						} else {
							// Wrapped region. Example: bufferSize 9, readPos 7 and length 4 copy
							// indices 7 to 8, then 0 to 1, and readPos becomes 11 % 9 = 2.
							int firstPart = this.bufferSize - this.readPos;
							System.arraycopy(this.buffer, this.readPos, target, offset, firstPart);
							System.arraycopy(this.buffer, 0, target, firstPart + offset, length - firstPart);
						}

						this.readPos = (this.readPos + length) % this.bufferSize;
						this.notifyAll();
						return length;
					}
				} else {
					throw new IOException();
				}
			} catch (RuntimeException ex) {
				throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10317) + ')');
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	BufferedStreamReader(InputStream source, int bufferSize) {
		this.source = source;
		// The extra slot tells full apart from empty, so the whole requested size stays usable.
		this.bufferSize = bufferSize + 1;
		this.buffer = new byte[this.bufferSize];
		this.worker = new Thread(this);
		// Daemon thread, so the worker does not keep the JVM running.
		this.worker.setDaemon(true);
		this.worker.start();
	}

	static final void putIfAbsent(int key, NodeHashTable2 list, int dummy) {
		try {
			// Key -1 is skipped, and an existing entry for the key is left in place.
			if (-1 != key && list.find(key) == null) {
				CacheNode node = new CacheNode();
				list.put(node, key);
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12354) + ')');
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
