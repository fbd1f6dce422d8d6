/*
 * Keeps the width, height, pixel buffer and depth buffer for a software raster, and hands them to
 * SoftwareRaster. makeCurrent binds the buffers and sets initialized. isReady clears initialized
 * again. setEntry reallocates both buffers when the size changes, and pushes them to the raster
 * only while initialized is set.
 */
package unnamed;

import java.awt.Canvas;

public abstract class RenderSurfaceBase extends AbstractNetworkTask {

    @Override
    final boolean isReady() {
        try {
            // Clearing the flag stops reallocBuffers from handing new buffers to the raster until
            // makeCurrent runs again.
            this.initialized = false;
            return true;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(4602) + ')');
        }
    }

    void reallocBuffers(int unused) {
        try {
            // Both arrays get width*height entries, so 640x480 gives 307200 each. Old contents are
            // discarded, not copied.
            this.pixels = new int[this.height * this.width];
            this.depthValues = new float[this.height * this.width];
            // The raster is reconfigured only after makeCurrent has bound it. Before that,
            // makeCurrent passes the current buffers itself.
            if (this.initialized) {
                this.raster.setBuffers(this.width, this.height, this.pixels, this.depthValues);
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(6009) + ')');
        }
    }

    int width;
    int height;
    boolean initialized;
    Canvas canvas;
    float[] depthValues;

    /**
     * This constructor allocates neither buffer; reallocBuffers creates them.
     */
    RenderSurfaceBase(SoftwareRaster raster, Canvas canvas, int width, int height) {
        this.canvas = canvas;
        this.raster = raster;
        this.width = width;
        this.height = height;
    }

    @Override
    final boolean makeCurrent() {
        try {
            this.raster.setBuffers(this.width, this.height, this.pixels, this.depthValues);
            this.initialized = true;
            return true;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(3477) + ')');
        }
    }

    @Override
    public final int getHeight() {
        try {
            return this.height;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2767) + ')');
        }
    }

    int[] pixels;
    SoftwareRaster raster;

    @Override
    final void setEntry(int newWidth, int newHeight) {
        try {
            // An unchanged size is a no-op, so the buffers and their contents are kept.
            if (newWidth != this.width || this.height != newHeight) {
                this.width = newWidth;
                this.height = newHeight;
                this.reallocBuffers(251162115);
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7248) + ')');
        }
    }

    /**
     * resizeWindow in WindowRenderer sizes and positions this canvas.
     */
    public static Canvas sharedCanvas;

    @Override
    public final int getWidth() {
        try {
            return this.width;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(2774) + ')');
        }
    }
}
