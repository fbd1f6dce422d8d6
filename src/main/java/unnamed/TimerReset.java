/*
 * Builds a SoftwareRaster for the canvas at the requested size and returns it as a RasterContext;
 * the byte argument does not affect it.
 */
package unnamed;

import java.awt.Canvas;

/**
 * Builds the pure-Java software toolkit (type 0), which needs no native library.
 */
public class TimerReset {

    /**
     * A software raster of the given size drawing onto the canvas; it throws when the canvas
     * cannot be attached.
     */
    static final RasterContext create(Canvas canvas, ModelLoader4 loader, int width, int height, byte guard) {
        return new SoftwareRaster(canvas, loader, width, height);
    }
}
