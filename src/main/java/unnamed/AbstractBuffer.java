/*
 * Stores the two constructor values unchanged in package-private fields, which the subclasses then
 * read and write directly.
 */
package unnamed;

/** Common base of CacheConfig, ConfigDefaults, IntMathOpcodes, PlaySoundOp, RenderHost, ResizableBuffer, SessionInfo and WindowedBuffer: it keeps the count and the flag each of them passes up. */
public class AbstractBuffer {
	int count;
	boolean flag;

	AbstractBuffer(int count, boolean flag) {
		this.count = count;
		this.flag = flag;
	}
}
