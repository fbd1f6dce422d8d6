// Stand-in for jaclib.memory.Source (jaclib native memory): a block of memory that can be read as an upload source.
package jaclib.memory;

public interface Source {
	/** The native address of the block's first byte. */
	long getAddress();
}
