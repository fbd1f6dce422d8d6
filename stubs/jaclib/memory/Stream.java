// Stand-in for jaclib.memory.Stream (jaclib native memory): a byte cursor over a region of a Buffer,
// written through on x().
package jaclib.memory;

import java.nio.ByteOrder;

public class Stream {
	private final Buffer target;
	private final int base;
	private final byte[] pending;
	private int position;
	private int low = Integer.MAX_VALUE;
	private int high = 0;

	public Stream() {
		this.target = null;
		this.base = 0;
		this.pending = new byte[0];
	}

	public Stream(Buffer target, int offset, int length) {
		if (offset < 0 || length < 0 || offset + length > target.a()) {
			throw new IndexOutOfBoundsException(offset + "+" + length + " > " + target.a());
		}
		this.target = target;
		this.base = offset;
		this.pending = new byte[length];
	}

	/** Moves the write position to the given byte of the region. */
	public void b(int position) {
		if (position < 0 || position > this.pending.length) {
			throw new IndexOutOfBoundsException(Integer.toString(position));
		}
		this.position = position;
	}

	/** Writes one byte (the low 8 bits) at the write position and advances it. */
	public void p(int value) {
		this.pending[this.position] = (byte) value;
		this.low = Math.min(this.low, this.position);
		this.high = Math.max(this.high, this.position + 1);
		this.position++;
	}

	/** Flushes every byte written since the last flush into the target buffer. */
	public void x() {
		if (this.target != null && this.low < this.high) {
			this.target.b(this.pending, this.low, this.base + this.low, this.high - this.low);
		}
		this.low = Integer.MAX_VALUE;
		this.high = 0;
	}

	public static int floatToRawIntBits(float value) {
		return Float.floatToRawIntBits(value);
	}

	/** True when the machine's native byte order is little-endian. */
	public static boolean r() {
		return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
	}
}
