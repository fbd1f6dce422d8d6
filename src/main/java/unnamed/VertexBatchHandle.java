/*
 * An interface for vertex buffers that the renderer sizes, writes, locks and frees.
 */
package unnamed;

import jaclib.memory.Source;

/** A vertex buffer of the renderer: sized by allocate, filled by upload or by lock and unlock, freed by release. */
public interface VertexBatchHandle {

    boolean allocate(int size, int stride);

    void release();

    boolean upload(int offset, int length, long address);

    boolean upload(int offset, int stride, Source source);

    void unlock();

    int getSize();

    /**
     * Returns a long, the same type that the first upload takes as address.
     */
    long lock(int offset, int length);
}
