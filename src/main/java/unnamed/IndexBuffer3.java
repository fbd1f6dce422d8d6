/*
 * A GlBuffer created with target 34963 from byteCount bytes of index data. write hands only data
 * and length to upload, getHandle reports 0, and unload asks the context to delete the buffer.
 */
package unnamed;

public class IndexBuffer3 extends GlBuffer implements VertexBuffer2 {

    IndexBuffer3(GLContext context, int extra, byte[] indexData, int byteCount, boolean dynamic) {
        super(context, 34963, indexData, byteCount, dynamic);
    }

    @Override
    public final long getHandle() {
        return 0L;
    }

    @Override
    final void unload() {
        this.context.deleteBuffer(this);
    }

    @Override
    public final void write(int offset, byte[] data, int length) {
        this.upload(data, length);
    }

    @Override
    public final int getCapacity() {
        return this.capacity;
    }

}
