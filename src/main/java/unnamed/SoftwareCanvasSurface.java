/*
 * Presents software-rendered frames on an AWT canvas. The pixel int array is wrapped in a
 * BufferedImage without copying, so whatever the raster draws into pixels appears on the next
 * present. getCount and computeIndex both present. release drops the image, and the next present
 * builds it again.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * The software renderer's target on an AWT canvas: the raster draws into the pixel buffer, and a
 * present copies it onto the canvas.
 */
public class SoftwareCanvasSurface extends RenderSurfaceBase {

    BufferedImage image;
    int[] imagePixels;

    SoftwareCanvasSurface(SoftwareRaster raster, Canvas canvas, int width, int height) {
        super(raster, canvas, width, height);
        this.reallocBuffers(251162115);
    }

    /**
     * The image shares the pixel buffer, so it is made again only when reallocBuffers has replaced
     * that buffer.
     */
    private final BufferedImage getImage() {
        if (this.image == null || this.imagePixels != this.pixels) {
            // 24-bit RGB with no alpha: red in bits 16-23, green in bits 8-15 and blue in bits
            // 0-7, so 0xff8000 shows orange.
            DirectColorModel model = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
            // The scanline stride equals width, so pixel (x, y) sits at index y * width + x.
            SinglePixelPackedSampleModel sample = new SinglePixelPackedSampleModel(3, this.width, this.height, model.getMasks());
            // DataBufferInt wraps the array itself, so later writes to pixels reach the image.
            WritableRaster raster = Raster.createWritableRaster(sample, new DataBufferInt(this.pixels, this.pixels.length), null);
            this.image = new BufferedImage(model, raster, false, null);
            this.imagePixels = this.pixels;
        }
        return this.image;
    }

    private final void drawToCanvas() {
        Graphics graphics = this.canvas.getGraphics();
        // getGraphics gives null while the canvas is not displayable, and that frame is then
        // skipped.
        if (graphics != null) {
            graphics.drawImage(this.getImage(), 0, 0, this.canvas);
            // Each present takes and disposes its own Graphics.
            graphics.dispose();
        }
    }

    @Override
    public final int getCount() {
        this.drawToCanvas();
        return 0;
    }

    /**
     * Presents as getCount does; the arguments are not read, as in the Direct3D swap chain.
     */
    @Override
    public final int computeIndex(int x, int y) {
        this.drawToCanvas();
        return 0;
    }

    @Override
    public final void release() {
        this.image = null;
        this.imagePixels = null;
    }
}
