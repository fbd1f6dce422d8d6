/*
 * Builds a RasterContext for a canvas only after two capability checks pass, and turns any failure
 * into a RuntimeException; the class itself cannot be instantiated.
 */
package unnamed;

import java.awt.Canvas;

public class AppletLauncher {

    /**
     * Native support is checked first, then a feature lookup. Other throwables become a
     * RuntimeException with an empty message, while runtime exceptions pass through unchanged.
     */
    public static final RasterContext createApplet(Canvas canvas, ModelLoader4 loader, ResourceCache3 store, int width) {
        try {
            if (!AbstractRenderer2.isNativeSupported()) {
                throw new RuntimeException("");
            } else if (!ObjectPlacement.getInstance(-765516167).supports(StringTable.instance.getString(2658), -1570923611)) {
                throw new RuntimeException("");
            } else {
                return Device.create(canvas, loader, store, Integer.valueOf(width));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException("");
        }
    }

    AppletLauncher() {
        throw new Error();
    }
}
