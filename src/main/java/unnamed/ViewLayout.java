/*
 * Keeps a static pool of up to 300 ViewLayout instances, which register appends to, and computes
 * the on-screen view rectangle and scale for an area. fitViewport derives a zoom from the area
 * height and checks the resulting ratio against Client2.minRatio and maxRatio. When zoom limits
 * prevent a fit, it trims equal bars from the sides or from the top and bottom, then writes the
 * result to Client2's view fields.
 */
package unnamed;

import java.awt.Frame;

public class ViewLayout extends CacheNode {
    public BitReader renderer;
    int slot;
    static int instanceCount;
    public int sizeHint;
    static int registeredCount;
    EntityType settings;
    static ViewLayout[] instancePool;
    public static Frame mainFrame;

    public final void register(final int n) {
        try {
            // Once the pool is full, further registrations are ignored without error.
            if (ViewLayout.registeredCount < ViewLayout.instancePool.length) {
                ViewLayout.instancePool[ViewLayout.registeredCount++] = this;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11039) + ')');
        }
    }

    ViewLayout() {
    }

    /**
     * Letterboxes the view when its aspect ratio falls outside the allowed range.
     */
    public static final void fitViewport(int x, int y, final int areaWidth, final int areaHeight, final boolean drawBars, final int dummy) {
        try {
            int width = areaWidth;
            int height = areaHeight;
            // Width and height are forced to at least 1, so the ratio and zoom divisions never
            // divide by zero.
            if (width < 1) {
                width = 1;
            }
            if (height < 1) {
                height = 1;
            }
            // extraHeight is kept between 0 and 100, so zoom moves linearly from minZoom at height
            // 334 or less to maxZoom at 434 or more; height 384 gives the midpoint.
            int extraHeight = height - 334;
            if (extraHeight < 0) {
                extraHeight = 0;
            }
            else if (extraHeight > 100) {
                extraHeight = 100;
            }
            int zoom = Client2.minZoom + (Client2.maxZoom - Client2.minZoom) * extraHeight / 100;
            final int ratio = height * zoom * 512 / (width * 334);
            if (ratio < Client2.minRatio) {
                final short ratioLimit = Client2.minRatio;
                // zoom is recomputed so that the ratio comes out at minRatio for this area.
                zoom = width * ratioLimit * 334 / (512 * height);
                // If the zoom needed for minRatio exceeds zoomCeiling, zoom is capped and equal
                // bars are cut from left and right. The bars are painted opaque black only when drawBars
                // is set.
                if (zoom > Client2.zoomCeiling) {
                    zoom = Client2.zoomCeiling;
                    final int bar = (width - height * zoom * 512 / (ratioLimit * 334)) / 2;
                    if (drawBars) {
                        LocDefinition.caches.restoreState();
                        LocDefinition.caches.drawSprite(x, y, bar, height, -16777216, (byte)7);
                        LocDefinition.caches.drawSprite(width + x - bar, y, bar, height, -16777216, (byte)7);
                    }
                    x += bar;
                    width -= bar * 2;
                }
            }
            else if (ratio > Client2.maxRatio) {
                final short ratioLimit = Client2.maxRatio;
                zoom = width * ratioLimit * 334 / (height * 512);
                // This mirrors the minRatio case: when the zoom needed for maxRatio falls below
                // zoomFloor, zoom is raised to the floor and equal bars are cut from the top and
                // bottom instead of the sides.
                if (zoom < Client2.zoomFloor) {
                    zoom = Client2.zoomFloor;
                    final int bar = (height - width * ratioLimit * 334 / (zoom * 512)) / 2;
                    if (drawBars) {
                        LocDefinition.caches.restoreState();
                        LocDefinition.caches.drawSprite(x, y, width, bar, -16777216, (byte)7);
                        LocDefinition.caches.drawSprite(x, y + height - bar, width, bar, -16777216, (byte)7);
                    }
                    y += bar;
                    height -= bar * 2;
                }
            }
            // viewScale uses the height left after any trimming.
            Client2.viewScale = zoom * height / 334;
            Client2.viewX = x;
            Client2.viewY = y;
            // The stored width and height are cast to short.
            Client2.viewWidth = (short)width;
            Client2.viewHeight = (short)height;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13077) + ')');
        }
    }

    static {
        ViewLayout.instanceCount = 0;
        ViewLayout.registeredCount = 0;
        ViewLayout.instancePool = new ViewLayout[300];
        ViewLayout.mainFrame = null;
    }
}
