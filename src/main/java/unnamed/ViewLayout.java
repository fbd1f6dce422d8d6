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

    /**
     * Appends to the 300-slot pool. Once the pool is full, further calls are silently ignored.
     */
    public final void register(final int n) {
        try {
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
    public static final void fitViewport(int n, int n2, final int n3, final int n4, final boolean b, final int n5) {
        try {
            int n6 = n3;
            int n7 = n4;
            // Sizes below 1 become 1, so the divisions below never divide by zero.
            if (n6 < 1) {
                n6 = 1;
            }
            if (n7 < 1) {
                n7 = 1;
            }
            // Height above 334 is clamped to 0..100 and sets zoom linearly between minZoom and
            // maxZoom. A height of 384 gives the midpoint.
            int n8 = n7 - 334;
            if (n8 < 0) {
                n8 = 0;
            }
            else if (n8 > 100) {
                n8 = 100;
            }
            int n9 = Client2.minZoom + (Client2.maxZoom - Client2.minZoom) * n8 / 100;
            // This ratio of height*zoom to width, scaled by 512/334, is checked against minRatio
            // and maxRatio.
            final int n10 = n7 * n9 * 512 / (n6 * 334);
            if (n10 < Client2.minRatio) {
                final short n11 = Client2.minRatio;
                n9 = n6 * n11 * 334 / (512 * n7);
                // If the zoom needed for minRatio exceeds zoomCeiling, zoom is capped and equal
                // bars are cut from left and right. The bars are painted opaque black only when b
                // is set.
                if (n9 > Client2.zoomCeiling) {
                    n9 = Client2.zoomCeiling;
                    final int n12 = (n6 - n7 * n9 * 512 / (n11 * 334)) / 2;
                    if (b) {
                        LocDefinition.caches.restoreState();
                        LocDefinition.caches.drawSprite(n, n2, n12, n7, -16777216, (byte)7);
                        LocDefinition.caches.drawSprite(n6 + n - n12, n2, n12, n7, -16777216, (byte)7);
                    }
                    n += n12;
                    n6 -= n12 * 2;
                }
            }
            else if (n10 > Client2.maxRatio) {
                final short n11 = Client2.maxRatio;
                n9 = n6 * n11 * 334 / (n7 * 512);
                // In the mirror case, zoom is held at zoomFloor and the bars are cut from top and
                // bottom instead.
                if (n9 < Client2.zoomFloor) {
                    n9 = Client2.zoomFloor;
                    final int n12 = (n7 - n6 * n11 * 334 / (n9 * 512)) / 2;
                    if (b) {
                        LocDefinition.caches.restoreState();
                        LocDefinition.caches.drawSprite(n, n2, n6, n12, -16777216, (byte)7);
                        LocDefinition.caches.drawSprite(n, n2 + n7 - n12, n6, n12, -16777216, (byte)7);
                    }
                    n2 += n12;
                    n7 -= n12 * 2;
                }
            }
            // Uses the height left after any bars are removed. Width and height are stored
            // narrowed to short.
            Client2.viewScale = n9 * n7 / 334;
            Client2.viewX = n;
            Client2.viewY = n2;
            Client2.viewWidth = (short)n6;
            Client2.viewHeight = (short)n7;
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
