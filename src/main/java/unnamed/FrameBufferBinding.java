/*
 * Offscreen render target that pairs one colour attachment (a Cursor) with one depth attachment (a
 * TimedTask) and passes their native ids to the owning Device. sendPacket and handle each replace
 * one attachment and refuse a partner of a different size. Both keep width and height equal to the
 * attached buffers, and both re-bind through makeCurrent when this binding is the scene's current
 * target.
 */
package unnamed;

public class FrameBufferBinding extends ClientHandler {

    Device scene;
    Cursor colorBuffer = null;
    int width = 0;
    TimedTask depthBuffer = null;
    int height = 0;

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    /**
     * Sets the colour attachment, and only slot 0 is accepted. A target whose size differs from
     * the current depth buffer throws, e.g. 512x512 against a 256x256 depth buffer. Passing null
     * detaches colour, and the size drops to 0x0 only when no depth buffer remains; otherwise it
     * keeps the depth buffer's matching size.
     */
    @Override
    public final void sendPacket(int dataField, SlotTarget target) {
        if (dataField != 0) {
            throw new RuntimeException();
        } else if (depthBuffer != null && target != null && (depthBuffer.getWidth() != target.getWidth() || depthBuffer.getHeight() != target.getHeight())) {
            throw new RuntimeException();
        } else {
            this.colorBuffer = (Cursor) target;
            if (target != null) {
                this.width = target.getWidth();
                this.height = target.getHeight();
            } else if (depthBuffer == null) {
                this.width = 0;
                this.height = 0;
            }

            // Re-binding happens only while this binding is the scene's current one; makeCurrent
            // reads the fields, so a later call picks up the new attachments.
            if (scene.getTarget(-18431) == this) {
                this.makeCurrent();
            }

        }
    }

    /**
     * Mirror of sendPacket for the depth attachment, checked against the colour buffer's size.
     */
    @Override
    public final void handle(Refreshable depthTarget) {
        if (colorBuffer != null && depthTarget != null && (colorBuffer.getWidth() != depthTarget.getWidth() || colorBuffer.getHeight() != depthTarget.getHeight())) {
            throw new RuntimeException();
        } else {
            this.depthBuffer = (TimedTask) depthTarget;
            if (depthTarget != null) {
                this.width = depthTarget.getWidth();
                this.height = depthTarget.getHeight();
            } else if (colorBuffer == null) {
                this.width = 0;
                this.height = 0;
            }

            if (scene.getTarget(-4610) == this) {
                this.makeCurrent();
            }

        }
    }

    @Override
    public final void release() {
    }

    @Override
    final boolean isReady() {
        return true;
    }

    @Override
    public final boolean isConnected() {
        return true;
    }

    @Override
    public final void setDimensions(int x, int y, int width, int height, int init_x, int init_y, boolean applyProjection, boolean captureList) {
    }

    /**
     * An absent attachment is passed as native id 0.
     */
    @Override
    final boolean makeCurrent() {
        this.scene.attachBuffers(this.colorBuffer == null ? 0L : this.colorBuffer.nativeid, this.depthBuffer == null ? 0L : this.depthBuffer.nativeid);
        return true;
    }

    FrameBufferBinding(Device scene) {
        this.scene = scene;
    }
}
