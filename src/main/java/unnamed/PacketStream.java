/*
 * Adapts a socket to AbstractStream by forwarding each call to a BufferedStreamReader over the
 * socket input and a PipedStreamWriter over its output, both built in the constructor with the
 * same capacity. The dummy arguments are ignored and constants are passed along instead. close
 * shuts the output down before closing the socket and the reader, while abort cuts off both sides
 * without closing the socket.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * The socket stream: a reader thread fills the input buffer and a writer thread drains the output
 * buffer, each holding up to the capacity given.
 */
public class PacketStream extends AbstractStream {

	Socket socket;

	BufferedStreamReader input;

	PipedStreamWriter output;

	PacketStream(Socket socket, int capacity) throws IOException {
		this.socket = socket;
		this.input = new BufferedStreamReader(socket.getInputStream(), capacity);
		this.output = new PipedStreamWriter(socket.getOutputStream(), capacity);
	}

	@Override
	public final boolean hasAvailable(int length, byte dummy) {
		return this.input.hasAvailable(length, 0);
	}

	@Override
	public final int available(int dummy) {
		return this.input.available((byte) 0);
	}

	/**
	 * Closes the stream: pending output is written first, and the socket is closed before the
	 * reader thread is joined, so that a blocked read returns.
	 */
	@Override
	public final void close(int dummy) {
		this.output.shutdown(0);
		try {
			this.socket.close();
		} catch (IOException closeError) {
			// A failed socket close is ignored so that the reader is still closed afterwards.
			;
		}
		this.input.close(0);
	}

	@Override
	public final void writeBytes(byte[] data, int offset, int length, int dummy) {
		this.output.write(data, offset, length, 0);
	}

	/**
	 * Breaks the stream: reads then see its end and writes fail.
	 */
	@Override
	public final void abort(byte dummy) {
		this.input.initStream(0);
		this.output.useNullOutput((byte) 0);
	}

	@Override
	public final int readInto(byte[] data, int offset, int length, byte dummy) {
		return this.input.read(data, offset, length, (byte) 0);
	}
}
