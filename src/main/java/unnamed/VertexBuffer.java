package unnamed;

import jaclib.memory.Source;

public class VertexBuffer extends OpenGlBuffer implements VertexBatchHandle {

    byte value;

    VertexBuffer(OpenGlRenderer renderer, boolean dynamicMode) {
        // 34962 is the OpenGL GL_ARRAY_BUFFER target.
        super(renderer, 34962, dynamicMode);
    }

    final int getValue() {
        return this.value;
    }

    @Override
    public final boolean allocate(int index, int value) {
        // Only the low 8 bits are kept, and getValue returns them sign-extended, e.g. 200 reads
        // back as -56.
        this.value = (byte) value;
        super.setLevel(index);
        return true;
    }

    @Override
    public final void release() {
        super.execute();
    }

    @Override
    public final boolean upload(int index, int value, long data) {
        return super.upload(index, value, data);
    }

    @Override
    public final void unlock() {
        super.unlock();
    }

    @Override
    public final boolean upload(int index, int value, Source source) {
        this.value = (byte) value;
        super.upload(index, source);
        return true;
    }

    @Override
    public final int getSize() {
        return super.getSize();
    }

    @Override
    public final long lock(int index, int offset) {
        return super.lock(index, offset);
    }

}
