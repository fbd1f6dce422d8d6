/*
 * Guards four inherited buffer operations on a handle field: each throws a RuntimeException while
 * that handle is zero, and otherwise passes its arguments unchanged to the superclass b method.
 */
package prinevio;

import jaclib.memory.NativeBuffer;

public class MapBuffer extends NativeBuffer {
	@Override
	public final void b(byte[] data, int position, int offset, int direction) {
		if (this.handle == 0) {
			throw new RuntimeException();
		} else {
			super.b(data, position, offset, direction);
		}
	}

	@Override
	public final void p(byte[] data, int position, int offset, int direction) {
		if (this.handle == 0) {
			throw new RuntimeException();
		} else {
			super.b(data, position, offset, direction);
		}
	}

	@Override
	public final void i(byte[] data, int position, int offset, int direction) {
		if (this.handle == 0) {
			throw new RuntimeException();
		} else {
			super.b(data, position, offset, direction);
		}
	}

	@Override
	public final void k(byte[] data, int position, int offset, int direction) {
		if (this.handle == 0) {
			throw new RuntimeException();
		} else {
			super.b(data, position, offset, direction);
		}
	}

	private int handle;
}
