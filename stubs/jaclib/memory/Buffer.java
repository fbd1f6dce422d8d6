// Stand-in for jaclib.memory.Buffer (jaclib native memory): a fixed-size block of memory that byte arrays are copied into.
package jaclib.memory;

public interface Buffer extends Source {
	/** Capacity in bytes. */
	int a();

	/** Copies length bytes from data[srcOffset] into this buffer at dstOffset. */
	void b(byte[] data, int srcOffset, int dstOffset, int length);
}
