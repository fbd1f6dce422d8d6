/*
 * An OpenGlBuffer created with target 34962 that also records a per-vertex stride. Each interface
 * method forwards to the superclass: allocate sets the size through setLevel, and release runs
 * execute.
 */
package unnamed;

import jaclib.memory.Source;

public class VertexBuffer extends OpenGlBuffer implements VertexBatchHandle {

    byte stride;

    VertexBuffer(OpenGlRenderer renderer, boolean dynamicMode) {
        super(renderer, 34962, dynamicMode);
    }

    final int getStride() {
        return this.stride;
    }

    @Override
    public final boolean allocate(int size, int stride) {
        // Only the low 8 bits are kept, and getStride returns them sign-extended, e.g. 200 reads
        // back as -56.
        this.stride = (byte) stride;
        // allocate always reports true once setLevel returns.
        super.setLevel(size);
        return true;
    }

    @Override
    public final void release() {
        super.execute();
    }

    @Override
    public final boolean upload(int offset, int length, long address) {
        return super.upload(offset, length, address);
    }

    @Override
    public final void unlock() {
        super.unlock();
    }

    @Override
    public final boolean upload(int length, int stride, Source source) {
        // Records the stride, truncated as in allocate, and always returns true after the
        // superclass upload.
        this.stride = (byte) stride;
        super.upload(length, source);
        return true;
    }

    @Override
    public final int getSize() {
        return super.getSize();
    }

    @Override
    public final long lock(int offset, int length) {
        return super.lock(offset, length);
    }

}
